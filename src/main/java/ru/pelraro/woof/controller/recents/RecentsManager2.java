/*
 * Application-wide FilteredRecentsLoader singleton. getInstance builds it once under a class lock
 * with the application context, and sets the store, list, sorter and both filters. publish always
 * runs the superclass publish on the main thread, posting to a Handler for the main looper when it
 * is called from another thread. refresh calls the superclass directly, or wraps that call in a
 * Callable submitted with the key "recents_update", depending on a boolean call given the same
 * key.
 */
package ru.pelraro.woof.controller.recents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.controller.contacts.ContactsComponent;
import ru.pelraro.woof.util.ContactsProvider;

public final class RecentsManager2 extends FilteredRecentsLoader {
    /**
     * The fast path reads it without the lock; the second check inside the lock means only one
     * instance is built.
     */
    private static RecentsManager2 instance;
    public boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private RecentsManager2(final Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static RecentsManager2 getInstance(final Context context) {
        final RecentsManager2 result;
        if (instance != null) {
            result = instance;
        } else {
            // A null notifier is installed while the collaborators are built, so their
            // construction does not register with the notifier of a view being set up on this
            // thread. Every exit restores the previous notifier, including the early return.
            final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (RecentsManager2.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // Using the application context keeps the singleton from holding an Activity.
                final RecentsManager2 manager = new RecentsManager2(context.getApplicationContext());
                // Assigned before the collaborators, so a getInstance call that re-enters on this
                // thread during wiring gets this object back instead of building another one.
                instance = manager;
                manager.recentsStore = RecentsDao.getInstance(manager.context_);
                manager.recentsList = ContactsProvider.getInstance(manager.context_);
                manager.sorter = MainThreadRecentsSorter.getInstance(manager.context_);
                manager.filter = UnmutedContactFilterInjected.create(manager.context_);
                // Built inline because its constructor is package-private and it has no create
                // method; contacts must be set before the filter is used.
                final NonAgentRecentFilterInjected filter = new NonAgentRecentFilterInjected(manager.context_);
                filter.contacts = ContactsComponent.getInstance(filter.context_);
                manager.filter2 = filter;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    @Override
    public final void publish(final LoadResult<UiRecent> newRecents) {
        // Example: when a background loader calls publish, the superclass call is only queued
        // here, and it runs later on the main thread after the work the looper is already
        // handling.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.publish(newRecents);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RecentsManager2.super.publish(newRecents);
                }
            });
        }
    }

    @Override
    public final void refresh() {
        if (org.androidannotations.api.a_2.ai("recents_update", "")) {
            super.refresh();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    RecentsManager2.super.refresh();
                    return null;
                }
            }, "", 0, "recents_update", "", true));
        }
    }

}
