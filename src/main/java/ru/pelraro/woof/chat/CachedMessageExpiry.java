/*
 * Keeps one shared message-lifetime filter for the whole process, tied to the application context.
 * getInstance has three paths: it calls createInstance and then afterInject_, it returns the
 * stored instance, or it passes the same create-then-afterInject_ steps to f.e as a Callable.
 * createInstance uses a double-checked lock on the class object, so callers that race each other
 * all get the same object.
 */
package ru.pelraro.woof.chat;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedMessageExpiry extends MessageFilter {

    /**
     * The shared instance. It is set once under the class lock in createInstance and is never
     * cleared.
     */
    private static CachedMessageExpiry instance;
    /**
     * Lets the body of afterInject_ run at most once per instance, even if several paths call it.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private CachedMessageExpiry(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static CachedMessageExpiry getInstance(final Context context) {
        CachedMessageExpiry expiry;
        if (org.androidannotations.api.a_2.Ay()) {
            expiry = createInstance(context);
            expiry.afterInject_();
        } else {
            synchronized (CachedMessageExpiry.class) {
                // An instance that already exists is returned as it is, without running
                // afterInject_ again.
                if (instance != null) {
                    return instance;
                }
            }
            expiry = org.androidannotations.api.f.e(new Callable<CachedMessageExpiry>() {
                @Override
                public final CachedMessageExpiry call() {
                    CachedMessageExpiry created = CachedMessageExpiry.createInstance(context);
                    created.afterInject_();
                    return created;
                }
            });
        }
        return expiry;
    }

    public static CachedMessageExpiry createInstance(Context context) {
        CachedMessageExpiry result;
        if (instance != null) {
            result = instance;
        } else {
            // The notifier is set to null while the object is built and put back on both exits,
            // including the early return when another thread created the instance first.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (CachedMessageExpiry.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // The application context is stored, not the caller's, because this object lives
                // in a static field for the life of the process.
                instance = new CachedMessageExpiry(context.getApplicationContext());
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }
}
