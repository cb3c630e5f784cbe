/*
 * Provides one process-wide ContactLookup. getInstance creates it once, bound to the application
 * context, and fills its contactStore with a new ContactsComponent. afterInject_ then finishes
 * that component's setup, running it at most once. Callers call afterInject_ after getInstance, as
 * MemberListScreenBuilder does.
 */
package ru.pelraro.woof.profile.groupchat;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.contacts.ContactsComponent;

public final class DefaultContactLookup extends ContactLookup {

    /**
     * Shared singleton; the fast path below reads it without taking the lock.
     */
    private static DefaultContactLookup instance;

    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private DefaultContactLookup(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static DefaultContactLookup getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // Clears the current view notifier while the instance is built; both return paths below
        // put the caller's notifier back.
        OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (DefaultContactLookup.class) {
            // Checks again under the lock, because another thread may have created the instance
            // after the first check.
            if (DefaultContactLookup.instance != null) {
                OnViewChangedNotifier.replaceNotifier(scope);
                return DefaultContactLookup.instance;
            }
            // Uses the application context so the long-lived singleton holds no shorter-lived
            // context.
            DefaultContactLookup instanceNotLazy = new DefaultContactLookup(context.getApplicationContext());
            instance = instanceNotLazy;
            instanceNotLazy.contactStore = ContactsComponent.createInstance(instanceNotLazy.context_);
        }
        OnViewChangedNotifier.replaceNotifier(scope);
        return instance;
    }

    public final void afterInject_() {
        // The flag makes every call after the first do nothing.
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((ContactsComponent) contactStore).afterInject_();
        }
    }

}
