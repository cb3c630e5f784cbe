/*
 * Process-wide RecentSyncQueue that wires its parent's collaborators to the history controller,
 * the main-thread network monitor and the recents DAO, all built from the application context.
 * Each queue operation is re-routed before the parent logic runs: send always wraps the parent
 * send in a Callable handed to a_2.a, while enqueue, processNext and onSendResult first call
 * a_2.ai with "DAO" and run the parent method inline when it returns true, otherwise wrapping it
 * the same way.
 */
package ru.pelraro.woof.controller.proto;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;

public final class DaoRecentSyncQueue extends RecentSyncQueue {

    private static DaoRecentSyncQueue instance;
    boolean waitingForAfterInject_ = true;
    private Context context_;

    private DaoRecentSyncQueue(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * The unlocked first check may race; the locked re-check keeps the first instance created.
     */
    public static DaoRecentSyncQueue getInstance(Context context) {
        DaoRecentSyncQueue result;
        if (instance != null) {
            result = instance;
        } else {
            // The current view-change notifier is cleared while the instance is built and put back
            // on both exits from the lock, including the early return when another caller got
            // there first.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (DaoRecentSyncQueue.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // The application context is kept rather than the caller's, so the singleton does
                // not hold on to whichever component asked first.
                DaoRecentSyncQueue created = new DaoRecentSyncQueue(context.getApplicationContext());
                instance = created;
                // init_ fills requestSender, networkMonitor and recents, which the parent's send,
                // processNext and onSendResult all dereference.
                created.init_();
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    private void init_() {
        requestSender = HistoryController.getInstance(context_);
        networkMonitor = MainThreadNetworkMonitor.getInstance(context_);
        recents = RecentsDao.getInstance(context_);
    }

    @Override
    public final void send(final int generation, final UiRecent recent) {
        // Unlike the other overrides, send has no inline path: every call is wrapped and handed to
        // a_2.a.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
            @Override
            public Object call() {
                DaoRecentSyncQueue.super.send(generation, recent);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public final void onSendResult(final UiRecent recent, final String token) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.onSendResult(recent, token);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
                @Override
                public Object call() {
                    DaoRecentSyncQueue.super.onSendResult(recent, token);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void processNext() {
        // The parent's own calls to processNext (from enqueue, onSendResult and the failed-send
        // runnable) dispatch here too, because the method is overridden.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.processNext();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
                @Override
                public Object call() {
                    DaoRecentSyncQueue.super.processNext();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void enqueue(final UiRecent recent) {
        // Adding a recent equal to one already pending leaves a single entry; processNext then
        // starts a send only if none is in flight.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.enqueue(recent);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
                @Override
                public Object call() {
                    DaoRecentSyncQueue.super.enqueue(recent);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
