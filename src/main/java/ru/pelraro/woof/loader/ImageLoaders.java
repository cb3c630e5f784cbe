/*
 * Process-wide ImageLoader that plugs in the media cache and the bound element preloader and runs
 * every invalidate, dispatch and notifyTargets on the main thread, posting there when called from
 * elsewhere, as the loader thread does. createInstance builds the single instance from the
 * application context and fills the base class fields; getInstance returns it or builds it, and
 * afterInject_ runs the collaborators' own afterInject_ once.
 */
package ru.pelraro.woof.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaItem;

public final class ImageLoaders extends ImageLoader {
    private static ImageLoaders instance;
    /**
     * Makes the body of afterInject_ run once per instance.
     */
    private boolean waitingForAfterInject_ = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private ImageLoaders(Context context_) {
        super(context_);
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    /**
     * When Ay() returns true the instance comes from createInstance, which reuses any existing
     * one; otherwise an existing instance is returned under the class lock, or a new one is built
     * inside the callable passed to e.
     */
    public static ImageLoaders getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            ImageLoaders i = createInstance(context);
            i.afterInject_();
            return i;
        }

        synchronized (ImageLoaders.class) {
            if (instance != null) {
                return instance;
            }
        }

        return org.androidannotations.api.f.e(new Callable<ImageLoaders>() {
			public ImageLoaders call() throws Exception {
                ImageLoaders i = ImageLoaders.createInstance(context);
                i.afterInject_();
                return i;
			}
        });
    }

    /**
     * The check before the lock is not synchronized; the lock covers building the instance and
     * setting its fields. The application context is used so the singleton does not hold an
     * activity.
     */
    public static ImageLoaders createInstance(Context context) {
        if(instance != null) {
            return instance;
        }

    	// The notifier is swapped for null during construction and the previous one restored
    	// afterwards.
    	org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier)null);
    	synchronized(ImageLoaders.class) {
    		instance = new ImageLoaders(context.getApplicationContext());
            instance.imageSource = MediaCache.getInstance(instance.context_);
            instance.preloader = BoundElementLoader.getInstance(instance.context_);
            instance.context = instance.context_;
    	}

    	org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);

        return instance;
    }

    /**
     * The casts rely on createInstance having set both fields to these types.
     */
    public final void afterInject_() {
        if(waitingForAfterInject_) {
        	waitingForAfterInject_ = false;
            ((MediaCache)imageSource).afterInject_();
            ((BoundElementLoader)preloader).afterInject_();
        }
    }

    /**
     * On the main thread the base method runs at once; elsewhere it is posted and runs later.
     */
    @Override
    public final void invalidate(final MediaItem key, final ImageQuality type) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate(key, type);
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    ImageLoaders.super.invalidate(key, type);
                }
            });
        }
    }

    /**
     * A posted dispatch looks up callbacks when it runs, so only those still bound then receive
     * the result.
     */
    @Override
    public final void dispatch(final MediaItem key, final ImageQuality type, final ImageRequest request) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dispatch(key, type, request);
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    ImageLoaders.super.dispatch(key, type, request);
                }
            });
        }
    }

    @Override
    public final void notifyTargets(final MediaItem key) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.notifyTargets(key);
        } else {
            mainHandler.post(new Runnable() {
                public void run() {
                    ImageLoaders.super.notifyTargets(key);
                }
            });
        }
    }

    @Override
    public final void unbind(ImageCallback<?> target) {
        org.androidannotations.api.a_2.Az();
        super.unbind(target);
    }

    @Override
    public final void bind(MediaItem key, ImageCallback<?> target) {
        org.androidannotations.api.a_2.Az();
        super.bind(key, target);
    }

}
