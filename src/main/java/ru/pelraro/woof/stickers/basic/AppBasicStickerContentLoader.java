/*
 * Provides one process-wide BasicStickerContentLoader and decides how its network load is run.
 * getInstance creates it under the class lock from the application context, attaching a
 * MaskStatsTracker as the HTTP client provider and a SingletonProfileRequestSigner as the URL
 * signer without running their afterInject_ steps; AppBasicStickerController.afterInject_ does
 * that later. loadContent runs the blocking parent load in place when a_2.ai returns true for the
 * NETWORK tag, and otherwise hands it over in a Callable carrying that tag.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;

public final class AppBasicStickerContentLoader extends BasicStickerContentLoader {

    private static AppBasicStickerContentLoader instance;

    /**
     * Package-private so that AppBasicStickerController.afterInject_ can test and clear it; it
     * stays true until this loader's dependencies have been finished.
     */
    boolean waitingForAfterInject_ = true;

    private Context context_;

    private AppBasicStickerContentLoader(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AppBasicStickerContentLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AppBasicStickerContentLoader.class) {
            if (AppBasicStickerContentLoader.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
                return AppBasicStickerContentLoader.instance;
            }
            AppBasicStickerContentLoader newInstance = new AppBasicStickerContentLoader(context.getApplicationContext());
            instance = newInstance;
            // createWithoutAfterInject leaves the client unfinished;
            // AppBasicStickerController.afterInject_ later calls afterInject_ on it.
            newInstance.networkClient = MaskStatsTracker.createWithoutAfterInject(newInstance.context_);
            newInstance.urlResolver = SingletonProfileRequestSigner.getInstance(newInstance.context_);
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
        return instance;
    }

    @Override
    public final void loadContent(final String size, final ContentLoadCallback callback) {
        if (org.androidannotations.api.a_2.ai("", "NETWORK")) {
            super.loadContent(size, callback);
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

                @Override
                public Object call()
                    throws Exception {
                    // The qualified super call reaches the parent's HTTP load rather than this
                    // override, which would otherwise call itself again.
                    AppBasicStickerContentLoader.super.loadContent(size, callback);
                    // Callable must return a value; the result is not needed because the parent
                    // reports through the callback.
                    return null;
                }
            }, "", 0, "", "NETWORK", true));
        }
    }
}
