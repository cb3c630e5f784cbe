/*
 * Provides one lazily created PhoneContactCache wired to the SynchronizedDaoManager instance. Both
 * queue methods make two guard calls, the second naming "DAO", before the inherited logic.
 * reloadContacts runs inline when the check on the "DAO" name passes, and otherwise hands the
 * inherited reload to a wrapped Callable.
 */
package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.jproto.wim.dto.response.events.Buddy;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;

public final class SingletonPhoneContactCache extends PhoneContactCache {
    private static SingletonPhoneContactCache instance;
    private Context context_;

    private SingletonPhoneContactCache(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    /**
     * The null check is not synchronized. Two first callers can each reach the lock, where the
     * re-check lets only the earlier one build an instance.
     */
    public static SingletonPhoneContactCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The view-change notifier is cleared while the instance is built and restored on both
        // return paths.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (SingletonPhoneContactCache.class) {
            if (SingletonPhoneContactCache.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return SingletonPhoneContactCache.instance;
            }
            // The instance keeps the application context, and its DAO manager comes from that
            // context.
            instance = new SingletonPhoneContactCache(context.getApplicationContext());
            instance.daoProvider = SynchronizedDaoManager.getInstance(instance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    public boolean waitingForAfterInject_ = true;

    @Override
    public final void queueRemove(PhoneContactTransaction transaction, Buddy item) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.queueRemove(transaction, item);
    }

    @Override
    public final void queueAdd(PhoneContactTransaction transaction, Buddy item) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor("DAO");
        super.queueAdd(transaction, item);
    }

    @Override
    public final void reloadContacts() {
        // The reload runs on the calling thread when the check passes; otherwise the inherited
        // reload is wrapped in a Callable along with that name.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.reloadContacts();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public Void call()
                        throws Exception {
                    SingletonPhoneContactCache.super.reloadContacts();
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
