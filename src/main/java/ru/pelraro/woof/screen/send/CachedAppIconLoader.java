/*
 * Keeps a single AppIconLoader in a static field, built from the application context so the stored
 * object holds no Activity. getInstance builds straight away when a_2.Ay() is true. Otherwise it
 * first checks the static instance under the class lock, then passes a building Callable to f.e.
 * Every build path goes through buildInstance and then afterInject_. buildInstance takes the
 * static view notifier out while constructing and puts it back afterwards.
 */
package ru.pelraro.woof.screen.send;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

public final class CachedAppIconLoader extends AppIconLoader {
    private static CachedAppIconLoader instance;
    private Context context_;
    private boolean waitingForAfterInject_ = true;

    private CachedAppIconLoader(final Context context) {
        super(context);
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static CachedAppIconLoader getInstance_(Context context) {
        return getInstance(context);
    }

    public static CachedAppIconLoader getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            final CachedAppIconLoader instance = buildInstance(context);
            instance.afterInject_();
            return instance;
        }
        synchronized (CachedAppIconLoader.class) {
            if (instance != null) return instance;
        }
        // The Callable repeats the build and afterInject_ steps of the branch above, and whatever
        // f.e returns goes back to the caller.
        return org.androidannotations.api.f.e(new Callable<CachedAppIconLoader>() {
            @Override
            public CachedAppIconLoader call() {
                final CachedAppIconLoader instance = buildInstance(context);
                instance.afterInject_();
                return instance;
            }
        });
    }

    public static CachedAppIconLoader buildInstance(final Context context) {
        // Returns the existing instance right away; only the re-check and assignment below are
        // synchronized, so two threads can each reach the lock but only one the constructor.
        if (instance != null) return instance;
        // The notifier is cleared while the constructor runs. The saved one is put back both on
        // the early return inside the lock and on the normal path.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (CachedAppIconLoader.class) {
            if (CachedAppIconLoader.instance != null) {
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return CachedAppIconLoader.instance;
            }
            instance = new CachedAppIconLoader(context.getApplicationContext());
        }
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance;
    }

    /**
     * Only the first call changes the flag; every later call does nothing.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

}
