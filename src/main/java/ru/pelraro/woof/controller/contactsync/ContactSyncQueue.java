/*
 * Keeps a per-key queue of contacts that subclasses store and send to the server, with one request
 * in flight per chain. schedule() adds a contact, stores it if unsaved and starts the chain;
 * sendNext() sends one pending contact, and its callback either calls complete(), which deletes
 * the stored row, notifies listeners, drops the matching recent and continues, or retryLater(),
 * which waits for the connection before calling sendNext() again. The sending flag and the pending
 * map are the shared state. restore() re-queues stored contacts, and init() lets a connectivity
 * change resume a running chain.
 */
package ru.pelraro.woof.controller.contactsync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.proto.NetworkMonitor;
import ru.pelraro.woof.controller.proto.ProtoClient;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.util.Logger;

/**
 * Base queue of contacts that are stored in the database and sent to the server one at a time.
 */
public abstract class ContactSyncQueue<T extends SyncableContact> {
    public NetworkMonitor connection;
    public RecentsController recents;

    /**
     * Built from the runtime class name with underscores removed, so a class named Foo_Bar logs
     * with the prefix "[FooBar] ".
     */
    private final String logTag = "[" + getClass().getSimpleName().replace("_", "") + "] ";
    private final Broadcaster<ContactSyncListener> listeners
            = new ListenerList<>(ContactSyncListener.class);

    /**
     * Holds at most one contact per contact key, and subclasses can replace an entry. HashMap
     * order, not insertion order, decides which contact is sent next.
     */
    final Map<String, T> pending = new HashMap<>();
    /**
     * startSending() starts a chain only while this is false. It goes back to false when
     * sendNext() or complete() finds the queue empty.
     */
    private boolean sending;

    /**
     * Requires connection to be assigned first. The listener calls sendNext(), which does nothing
     * unless sending is true, so a connectivity change cannot start an idle queue.
     */
    public final void init() {
        connection.addListener(new NetworkMonitor.ConnectivityListener() {
            @Override
            public final void onConnectionChanged() {
                log("onPingConnection");
                sendNext();
            }
        });
    }

    public final Subscription addListener(ContactSyncListener listener) {
        return listeners.subscribe(listener);
    }

    public void restore() {
        log("restore");
        for (T contact : loadContacts()) {
            log("restore contact {}", contact);
            schedule(contact);
        }
    }

    void schedule(final T contact) {
        // A second contact with a key already in pending is dropped, and the queued one is kept.
        if (pending.containsKey(contact.getContactKey())) {
            log("contact {} already scheduled", contact.getContactKey());
        } else {
            pending.put(contact.getContactKey(), contact);
            // An id of 0 marks a contact not yet in the table. Any other id counts as already
            // stored.
            if (contact.getId() == 0) {
                insertContact(contact);
            }
            log("contact {} scheduled for sending", contact);
            startSending();
        }
    }

    void startSending() {
        if (!sending) {
            sending = true;
            sendNext();
        }
    }

    void sendNext() {
        if (sending) {
            if (!pending.isEmpty()) {
                final T contact = pending.entrySet().iterator().next().getValue();
                // Read before the request, so a failure waits on the generation that was current
                // when this send began.
                final int generation = connection.generation.get();
                log("send request for contact {}", contact);
                sendRequest(contact, new ProtoClient.OperationCallback() {
                    @Override
                    public final void onSuccess() {
                        log("send success for contact {}", contact);
                        complete(contact);
                    }

                    @Override
                    public final void onFailure() {
                        log("send fail for contact {}", contact);
                        retryLater(generation);
                    }
                });
            } else {
                // The chain ends here, and the next schedule() restarts it through startSending().
                sending = false;
            }
        }
    }

    /**
     * Removal from pending comes first so a retrying sendNext() cannot resend this contact. A
     * newer contact queued under the same key meanwhile stays queued.
     */
    void complete(T contact) {
        if (pending.get(contact.getContactKey()) == contact) {
            pending.remove(contact.getContactKey());
        }

        deleteContact(contact);
        notifyListeners(contact.getContactKey());
        removeRecent(contact);
        if (pending.isEmpty()) {
            // Sending stops only when the whole queue is empty
            sending = false;
        } else {
            sendNext();
        }
    }

    void retryLater(int generation) {
        connection.runWhenConnected(generation, new Runnable() {
            @Override
            public final void run() {
                sendNext();
            }
        });
    }

    void removeRecent(T contact) {
        final UiRecent recent = recents.getRecent(contact.getContactKey());
        if (recent != null) {
            recents.removeRecent(recent);
        } else {
            // Reported instead of thrown, because complete() must still reach its final step;
            // otherwise sending would stay true with no send running.
            ErrorReporter.report(new NullPointerException());
        }
    }

    void notifyListeners(String contactKey) {
        listeners.getProxy().onContactSynced(contactKey);
    }

    /**
     * Prefixed logger
     */
    final void log(String message, Object... args) {
        Logger.logMisc(logTag + message, args);
    }

    abstract List<T> loadContacts();

    protected abstract void insertContact(T contact);

    abstract void sendRequest(T contact, ProtoClient.OperationCallback callback);

    protected abstract void deleteContact(T contact);
}
