/*
 * Turns IgnoredContactSync into a process-wide singleton, built by the first getInstance() call
 * from other singletons looked up on the application context. Two static fields split the build.
 * instance is set under the lock before the dependencies are assigned, and readyInstance, which
 * the unlocked fast path reads, only after them. Queue methods are overridden for "DAO" in the
 * same two styles as the hidden-contact service: dispatch through ai() and a(), or in-place
 * execution after checkExecutor("DAO").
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
import ru.pelraro.woof.dao.IgnoredContact;

/**
 * Singleton that runs database work on the "DAO" executor and listener calls on the main thread.
 */
public final class IgnoredContactSyncService extends IgnoredContactSync {
    /**
     * Non-volatile and written under the lock. This is the object a call made during the build
     * receives.
     */
    private static IgnoredContactSyncService instance;
    /**
     * Set only after all dependencies of the instance are assigned.
     */
    private static volatile IgnoredContactSyncService readyInstance;
    public boolean waitingForAfterInject_ = true;
    /**
     * Main-looper handler that notifyListeners() posts to when it is called off the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private IgnoredContactSyncService(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * The instance is checked again inside the lock, so racing first callers share one service.
     */
    public static IgnoredContactSyncService getInstance(Context context) {
        IgnoredContactSyncService result;
        if (IgnoredContactSyncService.readyInstance != null) {
            result = IgnoredContactSyncService.readyInstance;
        } else {
            // The notifier is cleared during the build and put back afterwards, even when the
            // instance already exists.
            OnViewChangedNotifier previousNotifier =
                    OnViewChangedNotifier.replaceNotifier(null);
            synchronized (IgnoredContactSyncService.class) {
              // Checked against instance rather than readyInstance. A dependency that calls
              // getInstance() back on the same thread gets past the re-entrant lock, and this
              // check stops it from building a second service.
              if (IgnoredContactSyncService.instance == null) {
                IgnoredContactSyncService service = new IgnoredContactSyncService(context.getApplicationContext());
                // Assigned before the dependency lookups, so a re-entrant call finds it.
                IgnoredContactSyncService.instance = service;
                service.connection = MainThreadNetworkMonitor.getInstance(service.context_);
                service.recents = RecentsDao.getInstance(service.context_);
                service.database = SynchronizedDaoManager.getInstance(service.context_);
                service.protoSender = WimController.createInstance(service.context_);
                // Published last. From here on, callers skip the lock.
                IgnoredContactSyncService.readyInstance = service;
              }
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            // A thread that waited on the lock sees the finished service. A re-entrant call made
            // during the build gets the object before all its fields are assigned.
            result = IgnoredContactSyncService.instance;
        }
        return result;
    }

    @Override
    public final void notifyListeners(final String contactKey) {
        // Listener callbacks end up on the main thread, whatever thread completes the send.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyListeners(contactKey);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    IgnoredContactSyncService.super.notifyListeners(contactKey);
                }
            });
        }
    }

    @Override
    public final void removeRecent(final IgnoredContact contact) {
        // When ai("", "DAO") returns true, the superclass body runs now. Otherwise it is wrapped
        // in a Callable and passed to a() under the "DAO" name.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.removeRecent(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.removeRecent(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void insertContact(IgnoredContact contact) {
        // In-place override: the superclass body runs on the current thread after the "DAO"
        // checks. Only schedule() calls it, for contacts with id 0.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.insertContact(contact);
    }

    @Override
    public final void deleteContact(IgnoredContact contact) {
        // Called only from complete(), which is itself dispatched.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.deleteContact(contact);
    }

    @Override
    public final List<IgnoredContact> loadContacts() {
        // Called only from restore().
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        return super.loadContacts();
    }

    @Override
    public final void restore() {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.restore();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.restore();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void sendNext() {
        // Entered from startSending(), complete(), the connectivity listener and
        // runWhenConnected(). All of them reach the superclass through this check.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.sendNext();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.sendNext();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void retryLater(final int generation) {
        // Receives the connection generation read when the failed send started.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.retryLater(generation);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.retryLater(generation);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void schedule(IgnoredContact contact) {
        // Called from ignore() and restore(), both dispatched, so it runs wherever they ran.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.schedule(contact);
    }

    @Override
    public final void startSending() {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.startSending();
    }

    @Override
    public final void complete(final IgnoredContact contact) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.complete(contact);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.complete(contact);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

    @Override
    public final void ignore(final String contactKey) {
        // Public entry point. It is dispatched so that schedule() and its pending-map access
        // follow the same rule as the other queue methods.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.ignore(contactKey);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    IgnoredContactSyncService.super.ignore(contactKey);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
