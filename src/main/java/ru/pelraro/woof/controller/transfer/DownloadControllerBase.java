package ru.pelraro.woof.controller.transfer;

import java.util.HashMap;
import java.util.Map;

import com.cyrevia.fileslib.Callback;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.model.ChatMessage2;
import ru.pelraro.woof.storage.MessageStorage;

abstract class DownloadControllerBase<H extends Callback, M> {

    DownloadManager controller;
    MessageStorage storage;

    private final Map<M, H> handlers = new HashMap<>();
    private final Broadcaster<DownloadEvents> listeners = new ListenerList<>(DownloadEvents.class);

    public Subscription addListener(DownloadEvents listener) {
        return listeners.subscribe(listener);
    }

    /**
     * Holding the lock over both lookup and insert guarantees at most one handler per message key,
     * even when called from several threads.
     */
    protected final H getOrCreateHandler(M message) {
        synchronized (handlers) {
            H handler = handlers.get(message);
            if (handler == null) {
                handler = createHandler(message);
                handlers.put(message, handler);
            }
            return handler;
        }
    }

    /**
     * Called with the handlers lock held, so it must not block or call back into this map.
     */
    protected abstract H createHandler(M message);

    public final boolean containsHandler(M message) {
        synchronized (handlers) {
            return handlers.containsKey(message);
        }
    }

    /**
     * Saves the message to storage and notifies listeners.
     * @param message the file message
     */
    void notifyChanged(ChatMessage2 message) {
        storage.update(message);
        listeners.getProxy();
    }

    void notifyUpdated(ChatMessage2 message) {
        storage.update(message);
        listeners.getProxy();
    }

    void notifyProgress(ChatMessage2 fileMessage, int progress) {
        notifyChanged(fileMessage);
    }

    void notifyAdded(ChatMessage2 message) {
        notifyUpdated(message);
    }

    /**
     * Only a message that was actually in the active task map gets saved and reported; removing an
     * unknown message has no effect.
     */
    void notifyRemoved(ChatMessage2 fileMessage) {

        boolean changed = false;
        changed |= (controller.activeTasks.remove(fileMessage) != null);

        if (changed) {
            notifyChanged(fileMessage);
        }
    }

}
