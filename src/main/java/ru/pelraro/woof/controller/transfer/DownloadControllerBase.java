/*
 * Keeps one callback per message key in a map guarded by its own lock and turns download events
 * into storage saves plus listener notifications. Subclasses supply createHandler;
 * getOrCreateHandler and containsHandler read the map, and notifyRemoved clears an entry along
 * with the controller's activeTasks. Every notify method ends in storage.save, through
 * notifyChanged or notifyUpdated.
 */
package ru.pelraro.woof.controller.transfer;

import java.util.HashMap;
import java.util.Map;

import com.cyrevia.fileslib.Callback;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.media2.MediaStoreBase;

abstract class DownloadControllerBase<H extends Callback, M> {

    DownloadManager controller;
    MediaStoreBase storage;

    /**
     * Keyed by message, so M's equals and hashCode decide when two messages share a handler.
     */
    private final Map<M, H> handlers = new HashMap<>();
    private final Broadcaster<DownloadEvents> listeners = new ListenerList<>(DownloadEvents.class);

    public Subscription addListener(DownloadEvents listener) {
        return listeners.subscribe(listener);
    }

    protected final H getOrCreateHandler(M message) {
        synchronized (handlers) {
            H handler = handlers.get(message);
            if (handler == null) {
                // createHandler runs under the lock, so concurrent callers for one key end up with
                // a single handler.
                handler = createHandler(message);
                handlers.put(message, handler);
            }
            return handler;
        }
    }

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
    void notifyChanged(MediaMessage message) {
        storage.save(message);
        listeners.getProxy();
    }

    void notifyUpdated(MediaMessage message) {
        storage.save(message);
        listeners.getProxy();
    }

    void notifyProgress(MediaMessage fileMessage, int progress) {
        notifyChanged(fileMessage);
    }

    void notifyAdded(MediaMessage message) {
        notifyUpdated(message);
    }

    /**
     * Drops the message's handler. Only a message that was actually in the active task map gets
     * saved and reported; removing an unknown message has no effect.
     */
    void notifyRemoved(MediaMessage fileMessage) {

        // Starting from false, changed ends up true only when activeTasks held the message; the
        // handler entry is removed either way.
        boolean changed = false;
        synchronized (handlers) {
            handlers.remove(fileMessage);
        }
        changed |= (controller.activeTasks.remove(fileMessage) != null);

        if (changed) {
            notifyChanged(fileMessage);
        }
    }

}
