/*
 * Provides one shared ThumbnailLoader2, whose two storages load thumbnails for chat photos and for
 * other media items. getInstance builds it and wires both storages from their own singletons.
 * afterInject_ then initialises the storages' dependencies, including the nested ProfileLoader,
 * each set at most once. getInstanceAsync combines both steps, running them on the calling thread
 * or handing them over as a Callable depending on a check.
 */
package ru.pelraro.woof.loader;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.MediaMessageUpdaterImpl;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.controller.snap.SnapDaoController;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.media2.ThumbnailCache;

public final class ThumbnailLoader2 extends ThumbnailLoaderBase2 {
    private static ThumbnailLoader2 instance;
    /**
     * Cleared on the first afterInject_ call, so repeated calls return at once.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private ThumbnailLoader2(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static ThumbnailLoader2 getInstanceAsync(final Context context) {
        ThumbnailLoader2 result;
        if (org.androidannotations.api.a_2.Ay()) {
            // When the check returns true, the instance is built and initialised on the calling
            // thread; afterInject_ is guarded, so calling it on an existing instance does nothing.
            result = getInstance(context);
            result.afterInject_();
        } else {
            synchronized (ThumbnailLoader2.class) {
                // An instance that already exists is returned as is, without calling afterInject_
                // here.
                if (instance != null) {
                    return instance;
                }
            }
            // The build and initialisation are wrapped in a Callable, and the loader returned is
            // the result of passing it to f.e.
            result = org.androidannotations.api.f.e(new Callable<ThumbnailLoader2>() {
                @Override
                public ThumbnailLoader2 call() {
                    ThumbnailLoader2 loader2 = getInstance(context);
                    loader2.afterInject_();
                    return loader2;
                }
            });
        }
        return result;
    }

    public static ThumbnailLoader2 getInstance(Context context) {
        ThumbnailLoader2 result;
        if (instance != null) {
            result = instance;
        } else {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            // Same double-checked creation as the other singletons, with the notifier restored on
            // both exits.
            synchronized (ThumbnailLoader2.class) {
                if (instance != null) {
                    org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                ThumbnailLoader2 thumbnailLoader2 = new ThumbnailLoader2(context.getApplicationContext());
                instance = thumbnailLoader2;
                // chatStorage serves ChatPhotoMessage items and elementStorage serves all other
                // items, as loadThumbnail in ThumbnailLoaderBase2 dispatches them.
                thumbnailLoader2.chatStorage = UrlSnipLoader.getInstance(thumbnailLoader2.context_);
                thumbnailLoader2.elementStorage = ThumbnailLoader.getInstance(thumbnailLoader2.context_);
            }
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            // Each loader's flag is cleared before its dependencies are initialised, so each set
            // runs at most once however often afterInject_ is called.
            waitingForAfterInject_ = false;
            UrlSnipLoader chatLoader = (UrlSnipLoader) this.chatStorage;
            if (chatLoader.waitingForAfterInject_) {
                chatLoader.waitingForAfterInject_ = false;
                ((MediaCache) chatLoader.storage).afterInject_();
                ((SingletonProfileRequestSigner) chatLoader.profileProvider).afterInject_();
                ((MaskStatsTracker) chatLoader.httpClient).afterInject_();
                ((ImageLoaders) chatLoader.dataStore).afterInject_();
                ((SynchronizedDaoManager) chatLoader.chatHandler).afterInject_();
            }
            ThumbnailLoader elementLoader = (ThumbnailLoader) this.elementStorage;
            if (elementLoader.waitingForAfterInject_) {
                elementLoader.waitingForAfterInject_ = false;
                ((MediaCache) elementLoader.storage).afterInject_();
                ((SnapDaoController) elementLoader.snapDao).afterInject_();
                ((ImageLoaders) elementLoader.dataStore).afterInject_();
                ((MaskStatsTracker) elementLoader.httpClient).afterInject_();
                elementLoader.fileCache.afterInject_();
                // The ProfileLoader held by elementLoader is initialised here under its own flag,
                // since ProfileLoader has no afterInject_ method.
                ProfileLoader profileLoader = elementLoader.profileLoader;
                if (profileLoader.waitingForAfterInject_) {
                    profileLoader.waitingForAfterInject_ = false;
                    ((MediaMessageUpdaterImpl) profileLoader.session).afterInject_();
                    ((SingletonProfileRequestSigner) profileLoader.profileCache).afterInject_();
                    ((MaskStatsTracker) profileLoader.settings).afterInject_();
                }
                elementLoader.dbStore.afterInject_();
            }
        }
    }
}
