/*
 * Builds and wires the single UnknownContactsManager instance and moves its work onto the right
 * thread. buildInstance creates the instance once and fills every dependency field. afterInject_
 * then initialises those dependencies, loads the unknown contacts and subscribes to later recents
 * loads. Publishing always goes through a Handler on the main looper, while syncing and listener
 * calls run inline on the main thread and are posted from any other thread. Loading and persisting
 * run the superclass code inline when the check on the "DAO" name passes, and otherwise wrap it in
 * a Callable tagged with that name.
 */
package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.recents.NonContactRecentsFilterImpl;
import ru.pelraro.woof.controller.recents.RecentsController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.UnknownContact;
import ru.pelraro.woof.chatjoin.AppStorage;
import ru.pelraro.woof.util.ContactsProvider;

public final class MainThreadUnknownContactsManager extends UnknownContactsManager {
    /**
     * Lazily created shared instance, assigned under the class lock in buildInstance.
     */
    private static MainThreadUnknownContactsManager instance;
    private Context context_;

    private MainThreadUnknownContactsManager(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static MainThreadUnknownContactsManager getInstance(Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            // This branch builds or reuses the instance and calls afterInject_ directly, which
            // does its work only on its first call.
            MainThreadUnknownContactsManager instance = buildInstance(context);
            instance.afterInject_();
            return instance;
        }
        synchronized (MainThreadUnknownContactsManager.class) {
            if (instance != null) {
                return instance;
            }
        }
        // With no instance yet, construction and injection are wrapped in a Callable, and its
        // result is returned to the caller.
        return org.androidannotations.api.f.e(new Callable<MainThreadUnknownContactsManager>() {
            public MainThreadUnknownContactsManager call()
                    throws Exception {
                MainThreadUnknownContactsManager instance = buildInstance(context);
                instance.afterInject_();
                return instance;
            }

        });
    }

    /**
     * The unsynchronized null check allows a racing caller to reach the lock, where the re-check
     * returns the existing instance. Every dependency is wired before the instance is returned.
     */
    public static MainThreadUnknownContactsManager buildInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current view-change notifier is swapped out while building and put back on both
        // return paths below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (MainThreadUnknownContactsManager.class) {
            if (MainThreadUnknownContactsManager.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return MainThreadUnknownContactsManager.instance;
            }
            // The application context is stored instead of the passed one, and every other
            // dependency is built from it.
            instance = new MainThreadUnknownContactsManager(context.getApplicationContext());
            instance.preferences = new UnknownContactsPreferences(instance.context_);
            instance.recentsLoader = RecentsDao.getInstance(instance.context_);
            // The filter gets its contacts and chats fields here before it is stored as
            // recentsStorage, and afterInject_ later casts it back to this type.
            NonContactRecentsFilterImpl recentsFilter = new NonContactRecentsFilterImpl(instance.context_);
            recentsFilter.contacts = ContactsComponent.getInstance(recentsFilter.context_);
            recentsFilter.chats = AppStorage.getInstance(recentsFilter.context_);
            instance.recentsStorage = recentsFilter;
            instance.daoProvider = SynchronizedDaoManager.getInstance(instance.context_);
            instance.resourcePool = ContactsProvider.getInstance(instance.context_);
            instance.contactsHelper = ContactsComponent.getInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Makes dependency initialisation and the first load happen once per instance.
     */
    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((RecentsDao) recentsLoader).afterInject_();
            NonContactRecentsFilterImpl recentsFilter = (NonContactRecentsFilterImpl) recentsStorage;
            ((ContactsComponent) recentsFilter.contacts).afterInject_();
            ((AppStorage) recentsFilter.chats).afterInject_();
            ((SynchronizedDaoManager) daoProvider).afterInject_();
            ((ContactsProvider) resourcePool).afterInject_();
            ((ContactsComponent) contactsHelper).afterInject_();
            // Once loaded, keep the unknown contacts in sync with the recents
            loadUnknownContacts(new Runnable() {
                @Override
                public void run() {
                    // Runs as the dataLoaded callback, after publishContacts has set the list and
                    // map on the main thread, so no sync works on the empty initial collections.
                    // The listener re-syncs on each later recents load, and the direct call syncs
                    // once right away.
                    recentsLoader.addListener(new RecentsController.RecentsLoaderListener() {
                        @Override
                        public void onRecentsLoaded() {
                            syncUnknownContacts();
                        }
                    });
                    syncUnknownContacts();
                }
            });
        }
    }

    @Override
    public final void publishContacts(final List<UnknownContact> contacts, final Map<String, UnknownContact> unknownByScreenName, final Runnable dataLoaded) {
        // Posted even from the main thread, so the fields are replaced and dataLoaded runs on a
        // later pass of the main looper, never inline.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainThreadUnknownContactsManager.super.publishContacts(contacts, unknownByScreenName, dataLoaded);
            }
        });
    }

    @Override
    public final void syncUnknownContacts() {
        // On the main looper's thread the sync runs at once; on any other thread it is queued on
        // mainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.syncUnknownContacts();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadUnknownContactsManager.super.syncUnknownContacts();
                }
            });
        }
    }

    @Override
    public final void notifyListeners(final boolean hasEvents) {
        // Same thread test as syncUnknownContacts, so listeners are only called on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyListeners(hasEvents);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadUnknownContactsManager.super.notifyListeners(hasEvents);
                }
            });
        }
    }

    @Override
    public final List<UiRecent> getRecentItems() {
        org.androidannotations.api.a_2.Az();
        return super.getRecentItems();
    }

    @Override
    public final void clearNewEvents() {
        org.androidannotations.api.a_2.Az();
        super.clearNewEvents();
    }

    @Override
    public final void loadUnknownContacts(final Runnable dataLoaded) {
        // When the check passes, the load runs on the calling thread; otherwise the superclass
        // call is wrapped in a Callable together with that name and the same dataLoaded runnable.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.loadUnknownContacts(dataLoaded);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call()
                        throws Exception {
                    MainThreadUnknownContactsManager.super.loadUnknownContacts(dataLoaded);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void persistChanges(final List<UnknownContact> added, final List<UnknownContact> updated, final List<UnknownContact> removed) {
        // Same routing as loadUnknownContacts, with the three change lists captured by the wrapped
        // Callable.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.persistChanges(added, updated, removed);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call()
                        throws Exception {
                    MainThreadUnknownContactsManager.super.persistChanges(added, updated, removed);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
