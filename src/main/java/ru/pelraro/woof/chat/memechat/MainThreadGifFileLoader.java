/*
 * Loads a GIF the same way as GifFileLoader but makes sure the listener hears about the drawable
 * on the main thread. load() wraps the base load in a Callable and hands it on instead of running
 * it directly. notifyLoaded calls straight through when already on the main looper's thread and
 * otherwise posts the call to a main-looper Handler.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.woof.loader.ImageLoader;

public final class MainThreadGifFileLoader extends GifFileLoader {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    /**
     * Each call builds a new loader; unlike the height tracker, no instance is cached.
     */
    public static MainThreadGifFileLoader getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            return createInstance(context);
        }

        return org.androidannotations.api.f.e(new Callable<MainThreadGifFileLoader>() {
            @Override
            public MainThreadGifFileLoader call() {
                MainThreadGifFileLoader instance_ = createInstance(context);
                return instance_;
            }
        });
    }

    public static MainThreadGifFileLoader createInstance(Context context) {
        MainThreadGifFileLoader instance_ = new MainThreadGifFileLoader(context);
        return instance_;
    }

    @Override
    public final void notifyLoaded(final GifDrawable drawable) {
        // When the load finished on the main thread, the listener is called inline, with no extra
        // trip through the Handler.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
            super.notifyLoaded(drawable);
        else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadGifFileLoader.super.notifyLoaded(drawable);
                }
            });
        }
    }

    private MainThreadGifFileLoader(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    @Override
    public final void load(final ImageLoader.GifResult result) {
        // The base load is wrapped in a Callable instead of being run here; any drawable it
        // produces still reaches the listener through the notifyLoaded override above.
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Void>() {
            @Override
            public Void call() {
                MainThreadGifFileLoader.super.load(result);
                return null;
            }
        }, "", 0, "", "", true));
    }
}
