package ru.pelraro.woof.controller.contacts;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.proto.WimController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.PhoneBookEntity;

/**
 * PhoneBookSync whose steps are re-dispatched: database steps run on "DAO" (inline when already
 * there), requests are tagged "PhoneBookControllerSerial", and retries are delayed.
 */
public final class SerialPhoneBookSync extends PhoneBookSync
{
    private static SerialPhoneBookSync instance;
    public boolean waitingForAfterInject_;
    private Context context_;

    private SerialPhoneBookSync(final Context context) {
        this.waitingForAfterInject_ = true;
        a_2.Az();
        this.context_ = context;
    }

    /**
     * Unlike the other singletons, no after-injection step runs. The base class context field is
     * set here because PhoneBookSync reads context, not context_.
     */
    public static SerialPhoneBookSync getInstance_(final Context context) {
        if (SerialPhoneBookSync.instance != null) {
            return SerialPhoneBookSync.instance;
        }
        final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (SerialPhoneBookSync.class) {
            if (SerialPhoneBookSync.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previous);
                return SerialPhoneBookSync.instance;
            }
            final SerialPhoneBookSync serialPhoneBookSync = new SerialPhoneBookSync(context.getApplicationContext());
            SerialPhoneBookSync.instance = serialPhoneBookSync;
            serialPhoneBookSync.protoClient = WimController.createInstance(serialPhoneBookSync.context_);
            serialPhoneBookSync.profileController = SingletonProfileStore.createInstance(serialPhoneBookSync.context_);
            serialPhoneBookSync.contactDatabase = SynchronizedDaoManager.getInstance(serialPhoneBookSync.context_);
            serialPhoneBookSync.context = serialPhoneBookSync.context_;
        }
        OnViewChangedNotifier.replaceNotifier(previous);
        return SerialPhoneBookSync.instance;
    }

    @Override
    public void uploadEntities(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SerialPhoneBookSync.super.uploadEntities(entities, firstUpload);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public void requestSync(final boolean rescan) {
        // Every sync request, from the observer, the session listener or a retry, goes through
        // this same tagged task, so the flag checks in the base class are not interleaved.
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SerialPhoneBookSync.super.requestSync(rescan);
                return null;
            }
        }, "", 0, "PhoneBookControllerSerial", "", true));
    }

    @Override
    public void performSync(final boolean rescan) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SerialPhoneBookSync.super.performSync(rescan);
                return null;
            }
        }, "", 0, "", "", true));
    }

    @Override
    public void retryUpload(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SerialPhoneBookSync.super.retryUpload(entities, firstUpload);
                return null;
            }
        }, "", 3000, "", "", true));
    }

    @Override
    public void retrySync() {
        a_2.a(new a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                SerialPhoneBookSync.super.retrySync();
                return null;
            }
        }, "", 3000, "", "", true));
    }

    @Override
    public void start() {
        // Already on "DAO": start inline. Otherwise queue it there and return before the entries
        // are loaded.
        if (!a_2.ai("", "DAO")) {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SerialPhoneBookSync.super.start();
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.start();
    }

    @Override
    public void applyChanges(final List<PhoneBookEntity> inserted, final List<PhoneBookEntity> updated, final List<PhoneBookEntity> changed, final boolean firstUpload) {
        if (!a_2.ai("", "DAO")) {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SerialPhoneBookSync.super.applyChanges(inserted, updated, changed, firstUpload);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.applyChanges(inserted, updated, changed, firstUpload);
    }

    @Override
    public void markSynced(final List<PhoneBookEntity> entities) {
        if (!a_2.ai("", "DAO")) {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SerialPhoneBookSync.super.markSynced(entities);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.markSynced(entities);
    }

    @Override
    public void sendChanges(final List<PhoneBookEntity> entities, final boolean firstUpload) {
        if (!a_2.ai("", "DAO")) {
            a_2.a(new a_2.b_2(new Callable<Void>() {
                @Override
                public Void call() {
                    SerialPhoneBookSync.super.sendChanges(entities, firstUpload);
                    return null;
                }
            }, "", 0, "", "DAO", true));
            return;
        }
        super.sendChanges(entities, firstUpload);
    }
}
