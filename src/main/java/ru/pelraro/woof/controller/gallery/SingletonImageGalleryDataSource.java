/*
 * Provides one application-wide ImageGalleryDataSource, built on the application context, so it
 * lists images only. It works like the full gallery singleton. getInstance returns the stored
 * instance or creates one and runs afterInject_ once, update hands the base query to a_2.a, and
 * publish posts the result to the main thread. Its static instance is separate from the full
 * gallery singleton's.
 */
package ru.pelraro.woof.controller.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.androidannotations.api.a_2;
import org.androidannotations.api.a_2.b_2;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.f;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.ContentLoaders;
import ru.pelraro.woof.controller.PermissionManagerInstance;

public final class SingletonImageGalleryDataSource extends ImageGalleryDataSource {
    private static SingletonImageGalleryDataSource instance;

    /**
     * Both branches end in createInstance followed by afterInject_; a_2.Ay() decides which branch
     * is taken.
     */
    public static SingletonImageGalleryDataSource getInstance(Context context) {
        SingletonImageGalleryDataSource instance_;
        if (a_2.Ay()) {
            instance_ = createInstance(context);
            instance_.afterInject_();
        } else {
            synchronized (SingletonImageGalleryDataSource.class) {
                // Once an instance exists, it is returned here with no further setup.
                if (instance != null) {
                    return instance;
                }
            }
            instance_ = f.e(new Callable<SingletonImageGalleryDataSource>() {
                public SingletonImageGalleryDataSource call() {
                    SingletonImageGalleryDataSource instance_ = SingletonImageGalleryDataSource.createInstance(context);
                    instance_.afterInject_();
                    return instance_;
                }
            });
        }
        return instance_;
    }

    /**
     * static synchronized already holds the class lock, and the inner block takes the same lock
     * again. Java monitors are re-entrant, so the inner block does not block.
     */
    public static synchronized SingletonImageGalleryDataSource createInstance(Context context) {
        SingletonImageGalleryDataSource result;
        // The check, creation and field setup all run under the class lock.
        if (instance != null) {
            result = instance;
        } else {
            // Clears the current view notifier while the instance is built and restores it on both
            // exit paths.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (SingletonImageGalleryDataSource.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // Built on the application context. The permission manager is set before the
                // loader here, and afterInject_ follows the same order.
                instance = new SingletonImageGalleryDataSource(context.getApplicationContext());
                instance.permissionManager = PermissionManagerInstance.buildInstance(instance.context_);
                instance.loader = ContentLoaders.getLoader(instance.context_);
                instance.context = instance.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    /**
     * Makes afterInject_ run its setup once, even when getInstance calls it again for an existing
     * instance.
     */
    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private SingletonImageGalleryDataSource(Context context) {
        a_2.Az();
        this.context_ = context;
    }

    public void afterInject_() {
        if (this.waitingForAfterInject_) {
            this.waitingForAfterInject_ = false;
            ((PermissionManagerInstance) this.permissionManager).afterInject_();
            ((ContentLoaders) this.loader).afterInject_();
        }
    }

    @Override
    public final void publish(final LoadResult<GalleryItem> loads) {
        // The result is posted to the main looper, so setAll runs on the main thread whatever
        // thread update finished on.
        this.mainHandler.post(new Runnable() {
            public void run() {
                SingletonImageGalleryDataSource.super.publish(loads);
            }
        });
    }

    @Override
    public final void update() {
        // The base update runs inside the Callable given to a_2.a, under the same
        // GalleryDataSource name as the full gallery singleton.
        a_2.a(new b_2(new Callable<Void>() {
            public Void call() {
                SingletonImageGalleryDataSource.super.update();
                return null;
            }
        }, "", 0, "GalleryDataSource", "", true));
    }
}
