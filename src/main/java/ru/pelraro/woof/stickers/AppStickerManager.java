/*
 * Holds one process-wide StickerManager and wires its dependencies. buildInstance creates it under
 * the class lock, attaches the StickerPipeManager and the AppBasicStickerController built from the
 * application context, and then puts back the previous OnViewChangedNotifier scope. afterInject_
 * then walks that object graph once, clearing the one-shot waitingForAfterInject_ flags of the
 * pipe manager, its cache and its API holder, calling afterInject_ on the database and API
 * component they hold, and finally on the basic sticker controller. getInstance either runs both
 * steps or returns an existing instance.
 */
package ru.pelraro.woof.stickers;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.stickers.basic.AppBasicStickerController;
import ru.pelraro.woof.stickers.stickerpipe.StickerCacheSingleton;
import ru.pelraro.woof.stickers.stickerpipe.StickerPipeApiSingleton;
import ru.pelraro.woof.stickers.stickerpipe.StickerPipeManager;

public final class AppStickerManager extends StickerManager {

    private static AppStickerManager instance;

    private boolean waitingForAfterInject_ = true;

    private Context context_;

    private AppStickerManager(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AppStickerManager getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            AppStickerManager tmpInstance = AppStickerManager.buildInstance(context);
            tmpInstance.afterInject_();
            return tmpInstance;
        }
        synchronized (AppStickerManager.class) {
            // An existing instance is returned as it is; afterInject_ is not run a second time.
            if (instance!= null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AppStickerManager>() {

            @Override
            public AppStickerManager call()
                throws Exception {
                AppStickerManager tmpInstance = AppStickerManager.buildInstance(context);
                tmpInstance.afterInject_();
                return tmpInstance;
            }
        });
    }

    public static AppStickerManager buildInstance(Context context) {
        if (instance!= null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AppStickerManager.class) {
            if (AppStickerManager.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
                return AppStickerManager.instance;
            }
            AppStickerManager newInstance = new AppStickerManager(context.getApplicationContext());
            instance = newInstance;
            // afterInject_ below casts stickerPipe back to StickerPipeManager, so only that type
            // may be assigned here.
            newInstance.stickerPipe = StickerPipeManager.getInstance(newInstance.context_);
            newInstance.basicStickerController = AppBasicStickerController.buildInstance(newInstance.context_);
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        return instance;
    }

    /**
     * Each flag is tested before it is cleared, so a dependency reached through several owners is
     * finished at most once.
     */
    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            // These casts assume the concrete types assigned in buildInstance; any other
            // implementation would throw ClassCastException here.
            StickerPipeManager stickerPipeManager = (StickerPipeManager) stickerPipe;
            if (stickerPipeManager.waitingForAfterInject_) {
                stickerPipeManager.waitingForAfterInject_ = false;
                StickerCacheSingleton cache = (StickerCacheSingleton) stickerPipeManager.cache;
                // The cache's database is finished only on the first pass that finds the cache
                // flag still set; later passes skip it.
                if (cache.waitingForAfterInject_) {
                    cache.waitingForAfterInject_ = false;
                    ((SynchronizedDaoManager) cache.database).afterInject_();
                }
                StickerPipeApiSingleton api = (StickerPipeApiSingleton) stickerPipeManager.api;
                // The API component is finished only while the API holder's flag is still set, in
                // the same way as the cache above.
                if (api.waitingForAfterInject_) {
                    api.waitingForAfterInject_ = false;
                    ((MaskStatsTracker) api.apiComponent).afterInject_();
                }
            }
            ((AppBasicStickerController) basicStickerController).afterInject_();
        }
    }
}
