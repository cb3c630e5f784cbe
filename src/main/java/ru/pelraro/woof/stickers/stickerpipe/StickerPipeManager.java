/*
 * Keeps one process-wide StickerPipeUpdater that takes its settings, cache and API client from
 * StickerPipePrefs and two singletons built on the application context. getInstance creates it
 * under a class lock, with a second null check inside the lock. It fills the inherited fields
 * through setDependencies right after construction. updateStickers either runs the inherited
 * update inline or wraps it in a Callable that returns null and hands that to a_2.a.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;

import java.util.concurrent.Callable;

public final class StickerPipeManager extends StickerPipeUpdater {

    private static StickerPipeManager instance;

    public boolean waitingForAfterInject_ = true;

    private Context context_;

    /**
     * Assigns the three inherited collaborators. It is called once, from getInstance, after the
     * constructor has stored the context they are built from.
     */
    void setDependencies() {
        settings = new StickerPipePrefs(context_);
        cache = StickerCacheSingleton.getInstance_(context_);
        api = StickerPipeApiSingleton.getInstance_(context_);
    }

    public static StickerPipeManager getInstance(Context context) {
        if (instance != null)
            return instance;

        // The current notifier is swapped for null while the instance is built, and the previous
        // one is put back on both exit paths below.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);

        synchronized (StickerPipeManager.class) {
            if (StickerPipeManager.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
                return StickerPipeManager.instance;
            }
            // Only the application context is stored, so the singleton does not hold on to the
            // caller's Activity or Service.
            StickerPipeManager manager = new StickerPipeManager(context.getApplicationContext());
            instance = manager;
            manager.setDependencies();
        }

        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);

        return instance;
    }

    private StickerPipeManager(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    @Override
    public void updateStickers() {
        // Run directly when already on the NETWORK serial, otherwise queue it there
        if (org.androidannotations.api.a_2.ai("", "NETWORK")) {
            super.updateStickers();
        } else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public Object call() {
                    StickerPipeManager.super.updateStickers();
                    return null;
                }
            }, "", 0, "", "NETWORK", true));
        }
    }
}
