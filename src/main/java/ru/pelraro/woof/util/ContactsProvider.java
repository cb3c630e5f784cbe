/*
 * Keeps one process-wide ContactsProvider bound to the application context. createInstance creates
 * it at most once under a class lock and reuses it afterwards; getInstance either calls
 * createInstance directly or, when no instance exists yet, hands the creation to f.e as a
 * Callable. Both creation paths run afterInject_ on the result, which only clears a one-shot flag.
 */
package ru.pelraro.woof.util;

import android.content.Context;

import java.util.concurrent.Callable;

public final class ContactsProvider extends ContactsHelper {
    private Context context_;
    private boolean waitingForAfterInject_ = true;
    private static ContactsProvider instance;

    private ContactsProvider(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static ContactsProvider getInstance(Context context) {
        ContactsProvider contactsProvider;
        if (org.androidannotations.api.a_2.Ay()) {
            contactsProvider = createInstance(context);
            contactsProvider.afterInject_();
        } else {
            synchronized (ContactsProvider.class) {
                // An existing instance is returned without calling afterInject_ again.
                if (instance != null) {
                    return instance;
                }
            }
            contactsProvider = (ContactsProvider) org.androidannotations.api.f.e(new Callable() {
                @Override
                public final Object call() {
                    ContactsProvider provider = createInstance(context);
                    provider.afterInject_();
                    return provider;
                }
            });
        }
        return contactsProvider;
    }

    public static ContactsProvider createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The current view notifier is cleared while the instance is built and restored on both
        // exits, so construction runs without the caller's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (ContactsProvider.class) {
            if (ContactsProvider.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
                return ContactsProvider.instance;
            }
            // The application context is stored instead of the given one, so an Activity passed in
            // is not kept alive by the singleton.
            instance = new ContactsProvider(context.getApplicationContext());
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
        return instance;
    }

    public final void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
        }
    }
}
