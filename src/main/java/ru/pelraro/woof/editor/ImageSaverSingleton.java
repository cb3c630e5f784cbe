/*
 * Keeps one ImageSaver for the whole process, bound to the application context, and calls a_2.g()
 * and a_2.checkExecutor() before each inherited file operation. getInstance either builds the
 * instance directly through createInstance, or checks under the lock and otherwise passes the same
 * build to f.e. createInstance does a double-checked creation under the class lock. While it works
 * it swaps the OnViewChangedNotifier scope to null and restores it on both return paths.
 * afterInject_ only clears a flag that is set once.
 */
package ru.pelraro.woof.editor;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Callable;

public final class ImageSaverSingleton extends ImageSaver
{
    private static ImageSaverSingleton instance;

    private Context context_;
    /**
     * Cleared by the first afterInject_ call, so later calls do nothing.
     */
    private boolean waitingForAfterInject_ = true;

    private ImageSaverSingleton(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static ImageSaverSingleton getInstance(final Context context) {
        // When a_2.Ay() is true, the build and afterInject_ run right here. Otherwise a locked
        // check returns any existing instance before falling back to f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            ImageSaverSingleton instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        } else {
            synchronized (ImageSaverSingleton.class) {
                if (instance != null) {
                    return instance;
                }
            }

            return org.androidannotations.api.f.e(new Callable<ImageSaverSingleton>() {
                @Override
                public ImageSaverSingleton call() {
                    ImageSaverSingleton instance_ = createInstance(context);
                    instance_.afterInject_();
                    return instance_;
                }
            });
        }
    }

    /**
     * The first check is outside the lock, so two racing callers could each reach the lock, where
     * the re-check lets only the first build an instance.
     */
    public static ImageSaverSingleton createInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        // The saved notifier must be put back on every exit. Both the early return inside the lock
        // and the normal path call replaceNotifier(savedScope).
        final org.androidannotations.api.view.OnViewChangedNotifier savedScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (ImageSaverSingleton.class) {
            if (ImageSaverSingleton.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(savedScope);
                return ImageSaverSingleton.instance;
            }
            // Uses the application context, not the one passed in, because the instance lives in a
            // static field for the life of the process.
            ImageSaverSingleton instance_ = new ImageSaverSingleton(context.getApplicationContext());
            instance = instance_;
            // Wires the inherited context field, which createOverlayFile needs for getFilesDir.
            instance_.context = instance_.context_;
        }

        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(savedScope);
        return instance;
    }

    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    @Override
    public final boolean compressJpeg(final android.graphics.Bitmap bitmap, final java.io.File savedImage) {
        // Each override makes these two calls first, then returns the parent's result unchanged.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        return super.compressJpeg(bitmap, savedImage);
    }

    @Override
    public final File createOverlayFile(final String name, final boolean png) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        return super.createOverlayFile(name, png);
    }

    @Override
    public final boolean compressPng(final android.graphics.Bitmap bitmap, final java.io.File savedImage) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        return super.compressPng(bitmap, savedImage);
    }
}
