/*
 * Provides one process-wide BasicStickerController built on the application context. buildInstance
 * creates it under the class lock, wires its preferences, the AppBasicStickerContentLoader, the
 * StickerContentStoreSingleton and the context, and then puts back the previous
 * OnViewChangedNotifier scope. afterInject_ then finishes the loader's network client and URL
 * signer and clears the store's flag, each once, guarded by their waitingForAfterInject_ flags.
 * getInstance either runs both steps or returns an existing instance, and parseContent makes two
 * a_2 calls before the inherited parsing.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;

public final class AppBasicStickerController extends BasicStickerController {

    private static AppBasicStickerController instance;

    private boolean waitingForAfterInject_ = true;

    private Context context_;

    private AppBasicStickerController(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AppBasicStickerController getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            AppBasicStickerController tmpInstance = AppBasicStickerController.buildInstance(context);
            tmpInstance.afterInject_();
            return tmpInstance;
        }
        synchronized (AppBasicStickerController.class) {
            if (instance!= null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AppBasicStickerController>() {

            @Override
            public AppBasicStickerController call()
                throws Exception {
                AppBasicStickerController tmpInstance = AppBasicStickerController.buildInstance(context);
                tmpInstance.afterInject_();
                return tmpInstance;
            }
        });
    }

    public static AppBasicStickerController buildInstance(Context context) {
        if (instance!= null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AppBasicStickerController.class) {
            if (AppBasicStickerController.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
                return AppBasicStickerController.instance;
            }
            AppBasicStickerController newInstance = new AppBasicStickerController(context.getApplicationContext());
            instance = newInstance;
            // This prefs object is the one StickerManager.init reads lastUpdated from and
            // ContentUpdateCallback writes to.
            newInstance.prefs = new BasicStickerPrefs(newInstance.context_);
            // The loader's own accessor does not run afterInject_ on its dependencies;
            // afterInject_ below does that step.
            newInstance.contentLoader = AppBasicStickerContentLoader.getInstance(newInstance.context_);
            newInstance.contentStore = StickerContentStoreSingleton.getInstance_(newInstance.context_);
            // StickerManager.init reads this context to get the display density, so it has to be
            // set before init runs.
            newInstance.context = newInstance.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        return instance;
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            // The cast requires contentLoader to be the AppBasicStickerContentLoader assigned in
            // buildInstance.
            AppBasicStickerContentLoader loader = (AppBasicStickerContentLoader) contentLoader;
            if (loader.waitingForAfterInject_) {
                loader.waitingForAfterInject_ = false;
                ((MaskStatsTracker) loader.networkClient).afterInject_();
                ((SingletonProfileRequestSigner) loader.urlResolver).afterInject_();
            }
            StickerContentStoreSingleton store = (StickerContentStoreSingleton) contentStore;
            // The store only has its flag cleared; nothing more is run for it here.
            if (store.waitingForAfterInject_) {
                store.waitingForAfterInject_ = false;
            }
        }
    }

    @Override
    public final boolean parseContent(final String content) {
        org.androidannotations.api.a_2.g();
        org.androidannotations.api.a_2.checkExecutor();
        // The Gson parsing and the rebuilding of the packs are left to the parent, after the two
        // calls above.
        return super.parseContent(content);
    }
}
