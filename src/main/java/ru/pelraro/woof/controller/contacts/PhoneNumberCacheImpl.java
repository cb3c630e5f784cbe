/*
 * A singleton PhoneNumberCache whose store comes from SynchronizedDaoManager, with both
 * store-touching methods routed through the helper tagged "DAO". getInstance builds the instance
 * once under the class lock, with the application context and with the view-change notifier
 * swapped out meanwhile.
 */
package ru.pelraro.woof.controller.contacts;

import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.Contact;

public final class PhoneNumberCacheImpl extends PhoneNumberCache {
    /**
     * Returned by every getInstance call after the first build.
     */
    private static PhoneNumberCacheImpl sInstance;

    boolean waitingForAfterInject_ = true;

    private Context context_;

    private PhoneNumberCacheImpl(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static PhoneNumberCacheImpl getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (PhoneNumberCacheImpl.class) {
            context = context.getApplicationContext();
            sInstance = new PhoneNumberCacheImpl(context);
            sInstance.contactsStore = SynchronizedDaoManager.getInstance(sInstance.context_);
        }
        OnViewChangedNotifier.replaceNotifier(previousScope);
        return sInstance;
    }

    /**
     * Runs in place when the helper check on "DAO" passes, otherwise it is wrapped in a Callable
     * and handed off, so the cache may still be empty right after this returns.
     */
    @Override
    public final void loadPhoneNumbers() {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.loadPhoneNumbers();
        } else
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
                @Override
                public final Void call() {
                    PhoneNumberCacheImpl.super.loadPhoneNumbers();
                    return null;
                }
            }, "", 0, "", "DAO", true));
    }

    /**
     * There is no in-place branch here: the removal is always wrapped and handed off, so the cache
     * may still hold the contact's numbers right after this returns.
     */
    @Override
    public final void removeContactPhoneNumbers(final Contact contact) {
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public final Void call() {
                PhoneNumberCacheImpl.super.removeContactPhoneNumbers(contact);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }
}
