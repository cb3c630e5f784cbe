/*
 * Gives MessageWatchSync one shared instance and routes its steps through executors. buildInstance
 * creates it lazily under a class lock and wires the DAO manager, proto client, profile store,
 * chat cache, recents and network monitor. afterInject_ then finishes each of these once and
 * registers a connectivity listener. getInstance either builds inline or passes a building
 * Callable to f.e, depending on a_2.Ay. Queue steps run inline or are wrapped as Callables keyed
 * "DAO", and sendWatched is always wrapped. addPending and startSync call checkExecutor with "DAO"
 * first.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;

public final class MessageWatchSyncBackground extends MessageWatchSync {
    private static MessageWatchSyncBackground instance;
    /**
     * Makes afterInject_ do its setup once, so the connectivity listener is not registered twice.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private MessageWatchSyncBackground(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static MessageWatchSyncBackground getInstance(final Context contextParam) {
        // When Ay returns true, the instance is built and finished right here. Repeat calls to
        // afterInject_ do nothing because of its flag.
        if (org.androidannotations.api.a_2.Ay()) {
            MessageWatchSyncBackground result = buildInstance(contextParam);
            result.afterInject_();
            return result;
        }
        // An existing instance is returned under the lock with no further setup.
        synchronized (MessageWatchSyncBackground.class) {
            if (instance != null) {
                return instance;
            }
        }
        // Otherwise building and afterInject_ are handed to f.e as one Callable, and its result is
        // returned.
        return org.androidannotations.api.f.e(new Callable<MessageWatchSyncBackground>() {
            @Override
            public final MessageWatchSyncBackground call() {
                MessageWatchSyncBackground result = buildInstance(contextParam);
                result.afterInject_();
                return result;
            }
        });
    }

    public static MessageWatchSyncBackground buildInstance(Context context) {
        // This check is outside the lock, so two threads arriving together can both reach the
        // lock, where the re-check lets only the first create an instance.
        if (MessageWatchSyncBackground.instance != null) {
            return MessageWatchSyncBackground.instance;
        }
        // The notifier is swapped to null for the build and restored on both exit paths.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (MessageWatchSyncBackground.class) {
            if (MessageWatchSyncBackground.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return MessageWatchSyncBackground.instance;
            }
            // The application context is kept, so the shared instance does not hold the caller's
            // context.
            MessageWatchSyncBackground created = new MessageWatchSyncBackground(context.getApplicationContext());
            MessageWatchSyncBackground.instance = created;
            created.daoHelper = SynchronizedDaoManager.getInstance(created.context_);
            created.protoClient = WimController.createInstance(created.context_);
            created.profileController = SingletonProfileStore.createInstance(created.context_);
            created.chatManager = AsyncChatDao.createInstance(created.context_);
            created.recentsController = RecentsDao.getInstance(created.context_);
            created.requestQueue = MainThreadNetworkMonitor.getInstance(created.context_);
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return MessageWatchSyncBackground.instance;
    }

    /**
     * Finishes each collaborator in the order they were wired, then listens for connection
     * changes.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SynchronizedDaoManager)daoHelper).afterInject_();
            ((WimController)protoClient).afterInject_();
            ((SingletonProfileStore)profileController).afterInject_();
            ((AsyncChatDao)chatManager).afterInject_();
            ((RecentsDao)recentsController).afterInject_();
            ((MainThreadNetworkMonitor)requestQueue).afterInject_();
            // The listener calls syncNext on every connection change, which restarts draining of
            // any queued marks.
            requestQueue.addListener(new MessageWatchSyncConnectivityListener(this));
        }
    }

    @Override
    public final void sendWatched(final ChatMessage message) {
        // Always wrapped in a Callable, with no inline branch and no "DAO" key, unlike the queue
        // steps.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MessageWatchSyncBackground.super.sendWatched(message);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public final void addPending(ChatMessage msg) {
        // Runs inline after the two checks. It then calls startSync, which repeats the same
        // checks.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.addPending(msg);
    }

    @Override
    public final void startSync() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.startSync();
    }

    @Override
    public final void restore() {
        // Runs inline when the "DAO" check passes. Otherwise the superclass call is wrapped in a
        // Callable keyed "DAO".
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.restore();
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MessageWatchSyncBackground.super.restore();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void markPendingWatch(final ChatMessage message) {
        // Same routing as restore, so the DAO update and queueing happen under the "DAO" key.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.markPendingWatch(message);
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MessageWatchSyncBackground.super.markPendingWatch(message);
                return null;
            }

        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void syncNext() {
        // Reached from retries, the connectivity listener, startSync and markWatched, so every
        // path back into the queue goes through this routing.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.syncNext();
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MessageWatchSyncBackground.super.syncNext();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void markWatched(final ChatMessage message) {
        // Same routing, so clearing the flag and removing from the queue happen under the "DAO"
        // key.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.markWatched(message);
            return;
        }
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public final Object call() {
                MessageWatchSyncBackground.super.markWatched(message);
                return null;
            }

        }, "", 0, "", "DAO", true));
    }
}
