package ru.pelraro.woof.media2;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * The process-wide MediaStorage, on the application context.
 */
public final class MediaCache extends MediaStorage {

    private static MediaCache instance;

    private boolean waitingForAfterInject_ = true;

    private Context context_;

    private MediaCache(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static MediaCache getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            MediaCache tmpInstance = createInstance(context);
            tmpInstance.afterInject_();
            return tmpInstance;
        }
        synchronized (MediaCache.class) {
            if (instance != null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<MediaCache>() {
            @Override
            public MediaCache call() {
                MediaCache tmpInstance = createInstance(context);
                tmpInstance.afterInject_();
                return tmpInstance;
            }
        });
    }

    public static MediaCache getInstance_(Context context) {
        return getInstance(context);
    }

    /**
     * Wires the instance without afterInject_.
     */
    public static MediaCache createInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (MediaCache.class) {
            if (MediaCache.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
                return MediaCache.instance;
            }
            MediaCache newInstance = new MediaCache(context.getApplicationContext());
            instance = newInstance;
            newInstance.context = newInstance.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        return instance;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }
}
