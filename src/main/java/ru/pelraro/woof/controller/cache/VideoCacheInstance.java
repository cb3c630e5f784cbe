/*
 * Supplies one VideoCacheInstance built from the application context, whose context field
 * VideoCache uses for its data sources and cache directory. getInstance builds on the calling
 * thread when a_2.Ay() returns true; otherwise it returns a stored instance or passes the
 * build-and-inject steps to f.e as a Callable.
 */
package ru.pelraro.woof.controller.cache;

import android.content.Context;

import java.util.concurrent.Callable;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

public final class VideoCacheInstance extends VideoCache {
    private Context context_;
    private static VideoCacheInstance INSTANCE;
    public static VideoCacheInstance getInstance(final Context context) {
        VideoCacheInstance localInstance;
        if (org.androidannotations.api.a_2.Ay()) {
            localInstance = buildInstance(context);
            localInstance.afterInject_();
        } else {
            // A stored instance is returned without calling afterInject_ again.
            synchronized (VideoCacheInstance.class) {
                if (INSTANCE != null) {
                    localInstance = INSTANCE;
                    return localInstance;
                }
            }
            localInstance = f.e(new Callable<VideoCacheInstance>() {
                @Override
                public final VideoCacheInstance call() {
                    VideoCacheInstance instance;
                    instance = VideoCacheInstance.buildInstance(context);
                    instance.afterInject_();
                    return instance;
                }
            });
        }
        return localInstance;
    }

    /**
     * The unlocked null check means concurrent first calls may each reach the lock, where the
     * re-check keeps INSTANCE as the first assigned.
     */
    public static VideoCacheInstance buildInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        OnViewChangedNotifier previous;
        previous = OnViewChangedNotifier.replaceNotifier(null);
        synchronized (VideoCacheInstance.class) {
            if (VideoCacheInstance.INSTANCE != null) {
                // Restores the cleared notifier on this early exit as well, matching the restore
                // after the block.
                OnViewChangedNotifier.replaceNotifier(previous);
                return VideoCacheInstance.INSTANCE;
            }
            VideoCacheInstance instance = new VideoCacheInstance(context.getApplicationContext());
            INSTANCE = instance;
            // Copies the application context into the inherited context field, which
            // createDataSource and openCache read.
            instance.context = instance.context_;
        }

        OnViewChangedNotifier.replaceNotifier(previous);
        return INSTANCE;
    }

    private VideoCacheInstance(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    private boolean waitingForAfterInject_ = true ;
    /**
     * Only the first call clears the flag; repeats from getInstance change nothing.
     */
    public final void afterInject_() {
        if ( waitingForAfterInject_ ) {
            waitingForAfterInject_ = false ;
        }
    }
}
