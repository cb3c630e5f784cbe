/*
 * Makes HiddenContactSync a lazily built, process-wide singleton whose dependencies come from
 * other singleton lookups on the application context. Its queue methods are overridden in two
 * styles. Dispatching ones run the superclass body at once when ai("", "DAO") returns true, and
 * otherwise wrap it in a Callable passed to a(). In-place ones run the body after the "DAO"
 * checks. The base class calls these methods virtually, so network callbacks such as onSuccess()
 * calling complete() also land in the overrides.
 */
package ru.pelraro.woof.controller.contactsync;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.proto.MainThreadNetworkMonitor;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.recents.RecentsDao;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.HiddenContact;

/**
 * Singleton that runs database work on the "DAO" executor and listener calls on the main thread.
 */
public final class HiddenContactSyncService extends HiddenContactSync {
    /**
     * Volatile, so the unlocked fast path sees a service whose fields were all assigned before it
     * was written.
     */
    private static volatile HiddenContactSyncService instance;
    /**
     * The service being built, seen only under the class lock.
     */
    private static HiddenContactSyncService building;
    public boolean waitingForAfterInject_ = true;
    /**
     * Handler on the main looper, used by notifyListeners() to reach the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    /**
     * getInstance() passes the application context, which every dependency lookup then receives.
     */
    private HiddenContactSyncService(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * The instance is checked again inside the lock, so racing first callers share one service.
     */
    public static HiddenContactSyncService getInstance(Context context) {
        HiddenContactSyncService result;
        if (HiddenContactSyncService.instance != null) {
            result = HiddenContactSyncService.instance;
        } else {
            // The current notifier is cleared while the service is built and restored afterwards,
            // even when the instance already existed.
            OnViewChangedNotifier previousNotifier =
                    OnViewChangedNotifier.replaceNotifier(null);
            synchronized (HiddenContactSyncService.class) {
              // The lock is held for the whole build, so only the building thread can see building
              // as non-null. That happens when a dependency calls back into getInstance(), and
              // such a call skips construction.
              if (HiddenContactSyncService.instance == null && building == null) {
                HiddenContactSyncService service = new HiddenContactSyncService(context.getApplicationContext());
                // The instance is published after its fields are set; dependencies that call back
                // into getInstance() meanwhile get this object from building.
                building = service;
                service.connection = MainThreadNetworkMonitor.getInstance(service.context_);
                service.recents = RecentsDao.getInstance(service.context_);
                service.protoSender = WimController.createInstance(service.context_);
                service.database = SynchronizedDaoManager.getInstance(service.context_);
                HiddenContactSyncService.instance = service;
                building = null;
              }
              // A re-entrant call made during the build gets building. A later call, or a second
              // thread that waited on the lock, gets instance.
              result = HiddenContactSyncService.instance != null ? HiddenContactSyncService.instance : building;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return result;
    }

    @Override
    public final void removeRecent(final HiddenContact contact) {
        // When ai("", "DAO") returns true, the superclass body runs now. Otherwise it is wrapped
        // in a Callable and handed to a() under the "DAO" name. complete(), retryLater(),
        // restore(), sendNext() and hide() follow this pattern too.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.removeRecent(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.removeRecent(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void notifyListeners(final String contactKey) {
        // Runs listeners inline on the main thread and posts them there from any other thread, so
        // onContactSynced() always runs on the main looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyListeners(contactKey);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    HiddenContactSyncService.super.notifyListeners(contactKey);
                }
            });
        }
    }

    @Override
    public final void startSending() {
        // In-place override, where the superclass body runs on the calling thread. Its only caller
        // is schedule(), which is reached from hide() and restore(), both dispatched.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.startSending();
    }

    @Override
    public final void schedule(HiddenContact contact) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.schedule(contact);
    }

    @Override
    public final void complete(final HiddenContact contact) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.complete(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.complete(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void deleteContact(HiddenContact contact) {
        // Called from hide() and complete(), both dispatched overrides.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.deleteContact(contact);
    }

    @Override
    public final List<HiddenContact> loadContacts() {
        // Called only from restore().
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.loadContacts();
    }

    @Override
    public final void insertContact(HiddenContact contact) {
        // Reached only through schedule(), for a contact whose id is 0.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.insertContact(contact);
    }

    @Override
    public final void retryLater(final int generation) {
        // retryLater() and complete() are called from the OperationCallback given to
        // sendRequest(), so these overrides decide where success or failure handling runs.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.retryLater(generation);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.retryLater(generation);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void restore() {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.restore();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.restore();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void sendNext() {
        // Also entered from the connectivity listener and from runWhenConnected(), both of which
        // pass through this override.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.sendNext();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.sendNext();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void hide(final String contactKey, final long lastProcessedMessageId) {
        // Public entry point. Its replace-or-skip decision reads and changes pending, so it uses
        // the same dispatch as the other pending-map users.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.hide(contactKey, lastProcessedMessageId);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    HiddenContactSyncService.super.hide(contactKey, lastProcessedMessageId);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
