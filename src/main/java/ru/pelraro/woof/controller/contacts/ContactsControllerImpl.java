/*
 * A singleton ContactsController that wires its collaborators and moves its operations onto
 * specific threads. buildInstance creates the one instance from the application context and fills
 * every dependency field. afterInject_ then runs the deferred setup of those dependencies once,
 * guarded by its flag; this includes the nested parts of the two sync services and their init and
 * restore. The add and remove hooks and addContact run their base logic on the main looper, and
 * the two recents and chat-store updates are routed through the helper tagged "DAO".
 */
package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.jproto.wim.dto.ContactAddInfo;
import ru.pelraro.woof.chat.AsyncChatDao;
import ru.pelraro.woof.controller.contactsync.HiddenContactSyncService;
import ru.pelraro.woof.controller.contactsync.IgnoredContactSyncService;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.profile.groupchat.GroupMember;

public final class ContactsControllerImpl extends ContactsController {
    /**
     * Set by buildInstance. Both getInstance and buildInstance return it once it exists.
     */
    private static ContactsControllerImpl sInstance;

    /**
     * getInstance's inline branch calls afterInject_ on every call, and this flag keeps the setup
     * from running again on the same instance.
     */
    private boolean waitingForAfterInject_ = true;

    /**
     * Main-looper handler used to post the listener hooks and addContact onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context_;

    private ContactsControllerImpl(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * In the first branch the instance is built and set up inline. Otherwise an existing instance
     * is returned at once, or building and setup are wrapped in a Callable passed to the helper,
     * and its result is returned.
     */
    public static ContactsControllerImpl getInstance(Context context) {
        ContactsControllerImpl instance;
        if (org.androidannotations.api.a_2.Ay()) {
            instance = buildInstance(context);
            instance.afterInject_();
        } else {
            synchronized (ContactsControllerImpl.class) {
                if (sInstance != null) {
                    return sInstance;
                }
            }
            instance = org.androidannotations.api.f.e(() -> {
                ContactsControllerImpl created = buildInstance(context);
                created.afterInject_();
                return created;
            });
        }
        return instance;
    }

    public static ContactsControllerImpl buildInstance(Context context) {

        // Returns the existing instance without touching the notifier or taking the lock.
        if (sInstance != null) {
            return sInstance;
        }
        // The current view-change notifier is swapped for null while the fields are built and put
        // back afterwards.
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (ContactsControllerImpl.class) {
            // The application context is stored, so the long-lived singleton keeps no
            // shorter-lived context that was passed in.
            context = context.getApplicationContext();
            sInstance = new ContactsControllerImpl(context);
            sInstance.contactsAccess = IgnoredContactSyncService.getInstance(sInstance.context_);
            sInstance.recentsController = RecentsDao.getInstance(sInstance.context_);
            sInstance.contactsStorage = HiddenContactSyncService.getInstance(sInstance.context_);
            sInstance.chatManager = AsyncChatDao.getInstance(sInstance.context_);
            sInstance.contactsManager = ContactsComponent.getInstance(sInstance.context_);
            sInstance.protocolController = WimController.createInstance(sInstance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousScope);
        return sInstance;
    }

    /**
     * For each sync service still marked waiting, its connection, recents, database and sender are
     * set up before init and then restore run; after that come the controller's own collaborators.
     * The services' own flags are checked and cleared here, so their setup runs only once across
     * calls.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            IgnoredContactSyncService contactAccess = (IgnoredContactSyncService) contactsAccess;
            if (contactAccess.waitingForAfterInject_) {
                contactAccess.waitingForAfterInject_ = false;
                ((MainThreadNetworkMonitor) contactAccess.connection).afterInject_();
                ((RecentsDao) contactAccess.recents).afterInject_();
                ((SynchronizedDaoManager) contactAccess.database).afterInject_();
                ((WimController) contactAccess.protoSender).afterInject_();
                contactAccess.init();
                contactAccess.restore();
            }
            ((RecentsDao) recentsController).afterInject_();
            HiddenContactSyncService storageSync = (HiddenContactSyncService) contactsStorage;
            if (storageSync.waitingForAfterInject_) {
                storageSync.waitingForAfterInject_ = false;
                ((MainThreadNetworkMonitor) storageSync.connection).afterInject_();
                ((RecentsDao) storageSync.recents).afterInject_();
                ((WimController) storageSync.protoSender).afterInject_();
                ((SynchronizedDaoManager) storageSync.database).afterInject_();
                storageSync.init();
                storageSync.restore();
            }
            ((AsyncChatDao) chatManager).afterInject_();
            ((ContactsComponent) contactsManager).afterInject_();
            ((WimController) protocolController).afterInject_();
        }
    }

    /**
     * Always posted, even from the main thread, so the base hook runs on a later main-looper turn
     * rather than inside the caller.
     */
    @Override
    public final void onContactRemoveFailed(final UiContact contact) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactsControllerImpl.super.onContactRemoveFailed(contact);
            }
        });
    }

    @Override
    public final void onContactAddFailed(final ContactAddInfo info) {
        // Runs at once on the main thread and is posted otherwise. Either way, addingContacts and
        // the add listeners are touched only on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onContactAddFailed(info);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsControllerImpl.super.onContactAddFailed(info);
                }
            });
        }
    }

    @Override
    public final void onContactAdded(final ContactAddInfo info) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onContactAdded(info);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsControllerImpl.super.onContactAdded(info);
                }
            });
        }
    }

    /**
     * Posted unconditionally like onContactRemoveFailed, so removingContacts and the remove
     * listeners change on the main thread.
     */
    @Override
    public final void onContactRemoved(final UiContact contact) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactsControllerImpl.super.onContactRemoved(contact);
            }
        });
    }

    /**
     * Moving off-main-thread calls onto the main looper keeps the write to addingContacts on the
     * same thread as the add hooks.
     */
    @Override
    public final void addContact(final ContactAddInfo info) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.addContact(info);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ContactsControllerImpl.super.addContact(info);
                }
            });
        }
    }

    @Override
    public final boolean isRemovingContact(UiContact contact) {
        org.androidannotations.api.a_2.Az();
        return super.isRemovingContact(contact);
    }

    /**
     * Unlike addContact, this is not moved to the main thread; after the helper call it delegates
     * on the caller's thread.
     */
    @Override
    public final Subscription addContactWithListener(ContactAddInfo info, ContactAddResultListener listener) {
        org.androidannotations.api.a_2.Az();
        return super.addContactWithListener(info, listener);
    }

    @Override
    public final void updateLastChatTime(final UiContact contact) {
        // The last message is read and the hide queued on the DAO executor, as the chat store asks.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.updateLastChatTime(contact);
        } else
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public final Void call() {
                    ContactsControllerImpl.super.updateLastChatTime(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
    }

    /**
     * Same routing as updateLastChatTime: it runs in place when the helper check on "DAO" passes,
     * and is otherwise wrapped in a Callable tagged "DAO" and handed off.
     */
    @Override
    public final void updateGroupChatContacts(final GroupMember member) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.updateGroupChatContacts(member);
        } else
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public final Void call() {
                    ContactsControllerImpl.super.updateGroupChatContacts(member);
                    return null;
                }
            }, "", 0, "", "DAO", true));
    }
}
