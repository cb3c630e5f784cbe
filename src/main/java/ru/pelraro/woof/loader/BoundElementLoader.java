/*
 * Provides one shared ElementLoader for the app and wires its file cache, connection monitor,
 * media cache and thumbnail loader from their own singletons. getInstance builds and wires the
 * instance. afterInject_ then initialises those dependencies, registers for network events and
 * starts the workers. getInstance never calls afterInject_, so the queues are not served until
 * some caller runs it.
 */
package ru.pelraro.woof.loader;

import android.content.Context;

import ru.pelraro.woof.controller.network.DownloadQueue;
import ru.pelraro.woof.media2.MediaCache;

public final class BoundElementLoader extends ElementLoader {
    private static BoundElementLoader instance;
    /**
     * Cleared on the first afterInject_ call, so any later call skips everything, including
     * submitting another set of workers.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private BoundElementLoader(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static BoundElementLoader getInstance(Context context) {
        BoundElementLoader result;
        if (instance != null) {
            result = instance;
        } else {
            // The notifier is set to null while the instance is built. It is put back on both
            // exits, including the early return when another thread created the instance first.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            synchronized (BoundElementLoader.class) {
                // Second check under the class lock: two threads can both see null in the
                // unsynchronised check, and only the first one to get here builds the instance.
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // The application context is kept rather than the caller's, so the long-lived
                // singleton does not hold on to an activity.
                BoundElementLoader boundElementLoader = new BoundElementLoader(context.getApplicationContext());
                instance = boundElementLoader;
                boundElementLoader.fileCache = ImageLoaders.createInstance(boundElementLoader.context_);
                boundElementLoader.connectionMonitor = DownloadQueue.getInstance(boundElementLoader.context_);
                boundElementLoader.thumbnailCache = MediaCache.getInstance(boundElementLoader.context_);
                boundElementLoader.thumbnailLoader = ThumbnailLoader2.getInstance(boundElementLoader.context_);
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    /**
     * Runs once, guarded by the flag. It injects the dependencies, registers for connectivity
     * changes, which drive onConnectivityChanged, and starts the workers.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((ImageLoaders) fileCache).afterInject_();
            ((DownloadQueue) connectionMonitor).afterInject_();
            ((MediaCache) thumbnailCache).afterInject_();
            ((ThumbnailLoader2) thumbnailLoader).afterInject_();
            connectionMonitor.addListener(this);
            // one worker per thread of its executor takes the queued items
            for (int i = 0; i < 3; i++) {
                executor.execute(new ElementLoaderWorker(this));
            }
        }
    }
}
