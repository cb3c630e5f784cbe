/*
 * Builds one shared thumbnail loader from the application context, fills in every dependency the
 * base class reads, and wraps the base methods. When `deliver` is called off the main thread, it
 * posts the notification to the main looper, so loaded items always reach `dataStore` on that
 * thread. The three load and update methods each run the same two `a_2` calls before handing work
 * to the base class. `getInstance` builds the loader and assigns `instance` under the class lock,
 * and fills every dependency field before releasing it.
 */
package ru.pelraro.woof.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import life.o.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.media2.ThumbnailCache;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.MediaItem;

/**
 * Loads media thumbnails and metadata.
 */
public final class ThumbnailLoader extends ThumbnailLoaderBase {
    boolean waitingForAfterInject_ = true;

    /**
     * Application context passed in by `getInstance`; every injected dependency and the base
     * `context` field are built from it.
     */
    private Context context_;

    /**
     * Created with the instance and bound to the main looper; `deliver` uses it to move
     * notifications onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void deliver(final MediaItem item) {
        // On the main thread the base `deliver` runs at once, so listeners are notified before
        // this call returns; from any other thread the notification runs later, when the main
        // looper reaches the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.deliver(item);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified `super` reaches the base `deliver` from inside the anonymous
                    // class; calling `deliver` here would re-enter this override instead.
                    ThumbnailLoader.super.deliver(item);
                }
            });
        }
    }

    @Override
    public final void loadThumbnail(MediaItem item) throws IOException {
        // The same two calls come before the base method in `loadThumbnail`, `loadPreview` and
        // `updateDimensions`.
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.loadThumbnail(item);
    }

    @Override
    public final void loadPreview(MediaItem item) throws IOException {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.loadPreview(item);
    }

    @Override
    public final void updateDimensions(MediaItem item) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        super.updateDimensions(item);
    }

    /**
     * Assigned once, inside the class lock in `getInstance`.
     */
    private static ThumbnailLoader instance;

    /**
     * Lazy singleton built from the application context so no Activity is held. The unsynchronized
     * null check can let two threads each reach the lock, where only the first passes the re-check
     * and builds an instance.
     */
    public static ThumbnailLoader getInstance(Context context) {
        ThumbnailLoader result;
        if (instance != null) {
            result = instance;
        } else {
            // The current notifier is set aside while the loader is built and restored on both
            // exits: the early return for an existing instance, and the normal path after the
            // lock.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            synchronized (ThumbnailLoader.class) {
                if (ThumbnailLoader.instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return ThumbnailLoader.instance;
                }
                ThumbnailLoader loader = new ThumbnailLoader(context.getApplicationContext());
                instance = loader;
                // Format string that `loadTinyThumbnail` fills with an item's download id.
                loader.tinyUrlFormat = loader.context_.getResources().getString(R.string.files_preview_dlink);
                // `storage` and `fileCache` both come from `MediaCache.getInstance` with the same
                // context.
                loader.storage = MediaCache.getInstance(loader.context_);
                loader.snapDao = SnapDaoController.createInstance(loader.context_);
                loader.dataStore = ImageLoaders.createInstance(loader.context_);
                loader.httpClient = MaskStatsTracker.getInstance(loader.context_);
                loader.fileCache = MediaCache.getInstance(loader.context_);
                loader.profileLoader = ProfileLoader.getInstance(loader.context_);
                loader.dbStore = ThumbnailCache.getInstance(loader.context_);
                loader.context = loader.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    /**
     * Private, so instances come only from `getInstance`.
     */
    private ThumbnailLoader(Context context_){
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }
}
