package ru.pelraro.woof;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A ContentLoader on the main thread; each list gets its own.
 */
public final class ContentLoaders<T> implements ContentLoader<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ContentLoaderListener<T>> listeners = new ArrayList<>();
    private boolean waitingForAfterInject_ = true;

    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            List<ContentLoaderListener<T>> current = new ArrayList<>(listeners);
            for (ContentLoaderListener<T> listener : current) {
                listener.onLoadStarted();
            }
            for (ContentLoaderListener<T> listener : current) {
                try {
                    listener.onLoadFinished();
                } catch (RuntimeException e) {
                    listener.onLoadFailed();
                }
            }
        }
    };

    private ContentLoaders() {
    }

    public static <T> ContentLoaders<T> getLoader(Context context) {
        return new ContentLoaders<>();
    }

    public void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
        }
    }

    @Override
    public void addListener(ContentLoaderListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void scheduleLoad(long delayMs) {
        handler.removeCallbacks(load);
        handler.postDelayed(load, delayMs);
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(load);
        listeners.clear();
    }
}
