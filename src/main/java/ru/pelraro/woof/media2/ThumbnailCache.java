/*
 * Lazily created, process-wide MediaStoreBase whose controller is the SynchronizedDaoManager
 * singleton. getInstance builds it once under a class lock and runs init_ to wire the controller;
 * afterInject_ then forwards setup to that manager. save either persists directly or hands the
 * same persist to a_2.a, depending on what a_2.ai returns for the "DAO" tag.
 */
package ru.pelraro.woof.media2;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;

public final class ThumbnailCache extends MediaStoreBase {

    private static ThumbnailCache instance;
    /**
     * Cleared on the first afterInject_ call, so later calls do nothing.
     */
    private boolean waitingForAfterInject_ = true;
    private Context context_;

    private ThumbnailCache(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static ThumbnailCache getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        org.androidannotations.api.view.OnViewChangedNotifier old$ = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
        synchronized (ThumbnailCache.class) {
            // Re-checked inside the lock because another thread may have created the instance
            // after the first check; the saved notifier is restored on this exit too.
            if (ThumbnailCache.instance != null) {
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(old$);
                return ThumbnailCache.instance;
            }
            // The application context is stored so the singleton does not hold on to a
            // shorter-lived context.
            instance = new ThumbnailCache(context.getApplicationContext());
            instance.init_();
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(old$);
        return instance;
    }

    private void init_() {
        controller = SynchronizedDaoManager.getInstance(context_);
    }

    public final void afterInject_() {
        if (waitingForAfterInject_) {
            waitingForAfterInject_ = false;
            ((SynchronizedDaoManager) controller).afterInject_();
        }
    }

    @Override
    public final void save(final MediaItem mediaItem) {
        if (org.androidannotations.api.a_2.ai("", "DAO")) {
            super.save(mediaItem);
        }
        else {
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {
                @Override
                public Object call() {
                    // The qualified super call reaches MediaStoreBase.save rather than this
                    // override, so the deferred work does not wrap itself again.
                    ThumbnailCache.super.save(mediaItem);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }

}
