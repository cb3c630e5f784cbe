/*
 * Holds one process-wide StickerImageLoader built on the application context. buildInstance
 * creates it under the class lock with a repeated null check, sets the inherited public context
 * field from the stored context, and puts back the previous OnViewChangedNotifier scope on both of
 * its exit paths. getInstance either builds and finishes the instance itself, returns one that
 * already exists, or hands the same two steps to a Callable. afterInject_ here only clears a
 * one-shot flag.
 */
package ru.pelraro.woof.stickers;

import android.content.Context;

import java.util.concurrent.Callable;

public final class AppStickerImageLoader extends StickerImageLoader {

    /**
     * Single shared instance; it is set only inside buildInstance under the class lock and is
     * never cleared in this class.
     */
    private static AppStickerImageLoader instance;

    /**
     * True until afterInject_ first runs, which makes that method act at most once.
     */
    private boolean waitingForAfterInject_ = true;

    private Context context_;

    private AppStickerImageLoader(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static AppStickerImageLoader getInstance(final Context context) {
        if (org.androidannotations.api.a_2.Ay()) {
            AppStickerImageLoader tmpInstance = AppStickerImageLoader.buildInstance(context);
            tmpInstance.afterInject_();
            return tmpInstance;
        }
        synchronized (AppStickerImageLoader.class) {
            // An instance that was already built is returned without running afterInject_ again.
            if (instance!= null) {
                return instance;
            }
        }
        return org.androidannotations.api.f.e(new Callable<AppStickerImageLoader>() {

            @Override
            public AppStickerImageLoader call()
                throws Exception {
                AppStickerImageLoader tmpInstance = AppStickerImageLoader.buildInstance(context);
                tmpInstance.afterInject_();
                return tmpInstance;
            }
        });
    }

    public static AppStickerImageLoader buildInstance(Context context) {
        // Unlocked first check; the same check is repeated under the class lock below so two
        // racing callers still create only one instance.
        if (instance!= null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier previousScope = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized (AppStickerImageLoader.class) {
            if (AppStickerImageLoader.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousScope);
                return AppStickerImageLoader.instance;
            }
            // The application context is stored, not the context the caller passed, so the
            // singleton does not hold on to a short-lived context such as an activity.
            AppStickerImageLoader newInstance = new AppStickerImageLoader(context.getApplicationContext());
            instance = newInstance;
            // Copies the stored context into the public field that loadImage hands to Glide.with;
            // without this step that field stays null.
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
