package ru.pelraro.woof;

/**
 * Paces the reloads of a list: each scheduleLoad asks for one after a delay, and a newer request
 * replaces one still waiting, so a burst of changes gives one reload. The listeners do the loading.
 */
public interface ContentLoader<T> {
    interface ContentLoaderListener<T> {
        void onLoadStarted();

        void onLoadFinished();

        void onLoadFailed();
    }

    void addListener(ContentLoaderListener<T> listener);

    void scheduleLoad(long delayMs);

    /** Drops the waiting request and the listeners. */
    void destroy();
}
