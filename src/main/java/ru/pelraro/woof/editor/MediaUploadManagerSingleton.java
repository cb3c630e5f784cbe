/*
 * Provides one MediaUploadManager for the whole process, bound to the application context. It is
 * wired with an AnnotatedMessageSharer as chatController and the ImageSaverSingleton as
 * imageSaver. Creation follows the image saver's singleton pattern: a double-checked build under
 * the class lock, with the OnViewChangedNotifier scope set to null meanwhile. Three inherited
 * steps are overridden. deliverResult always runs the parent logic on the main thread. saveBitmap
 * wraps the parent save in a Callable handed to a_2.a. registerListener calls a_2.Az() first.
 */
package ru.pelraro.woof.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.AnnotatedMessageSharer;

public final class MediaUploadManagerSingleton extends MediaUploadManager
{
    private static MediaUploadManagerSingleton instance;

    /**
     * Bound to the main looper when the instance is constructed. deliverResult posts through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;
    /**
     * Set once and cleared on the first call, so the dependencies' afterInject_ methods run only
     * once.
     */
    private boolean waitingForAfterInject_ = true;

    private MediaUploadManagerSingleton(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static MediaUploadManagerSingleton getInstance(final Context context) {
        // When a_2.Ay() is true, the build and afterInject_ run here. Otherwise a locked check
        // returns any existing instance, and only if none exists is the build passed to f.e.
        if (org.androidannotations.api.a_2.Ay()) {
            MediaUploadManagerSingleton instance_ = createInstance(context);
            instance_.afterInject_();
            return instance_;
        } else {
            synchronized (MediaUploadManagerSingleton.class) {
                if (instance != null) {
                    return instance;
                }
            }

            return org.androidannotations.api.f.e(new Callable<MediaUploadManagerSingleton>() {
                @Override
                public MediaUploadManagerSingleton call() {
                    MediaUploadManagerSingleton instance_ = createInstance(context);
                    instance_.afterInject_();
                    return instance_;
                }
            });
        }
    }

    /**
     * Dependencies are created inside the same lock, so they are wired before the instance is
     * used; the unlocked first check can still race, but the re-check inside the lock lets only
     * one caller build.
     */
    public static MediaUploadManagerSingleton createInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        final org.androidannotations.api.view.OnViewChangedNotifier savedScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (MediaUploadManagerSingleton.class) {
            if (MediaUploadManagerSingleton.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(savedScope);
                return MediaUploadManagerSingleton.instance;
            }
            MediaUploadManagerSingleton instance_ = new MediaUploadManagerSingleton(context.getApplicationContext());
            instance = instance_;
            // Both dependencies are built from the application context.
            // ImageSaverSingleton.createInstance returns the existing saver if one was already
            // made, so both singletons share it.
            instance_.chatController = AnnotatedMessageSharer.createInstance(instance_.context_);
            instance_.imageSaver = ImageSaverSingleton.createInstance(instance_.context_);
            instance_.context = instance_.context_;
        }

        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(savedScope);
        return instance;
    }

    /**
     * The casts rely on the concrete types createInstance assigned. Replacing chatController or
     * imageSaver with another type would throw ClassCastException here.
     */
    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((AnnotatedMessageSharer) chatController).afterInject_();
            ((ImageSaverSingleton) imageSaver).afterInject_();
        }
    }

    @Override
    public final void deliverResult(final MediaRequest request) {
        // On the main thread the parent runs inline. From any other thread it is posted to the
        // main thread, so deliverResult only touches listeners and pendingInfos there and
        // onUploaded is always called there. Example: a save callback on a worker thread posts the
        // delivery and returns at once.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliverResult(request);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaUploadManagerSingleton.super.deliverResult(request);
                }
            });
        }
    }

    @Override
    public final void saveBitmap(final android.graphics.Bitmap bitmap, final boolean isPng, final SaveCallback callback) {
        // The Callable returns null, so the outcome reaches the caller only through
        // callback.onSaved.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
            @Override
            public Object call() {
                MediaUploadManagerSingleton.super.saveBitmap(bitmap, isPng, callback);
                return null;
            }
        },"",0,"","",true));
    }

    @Override
    public final Subscription registerListener(final int id, final UploadListener listener) {
        // a_2.Az() is called before the parent registers the listener, which may hand over a
        // pending result at once.
        org.androidannotations.api.a_2.Az();
        return super.registerListener(id, listener);
    }
}
