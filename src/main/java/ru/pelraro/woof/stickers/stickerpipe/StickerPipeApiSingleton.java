/*
 * Holds one process-wide StickerPipeApi tied to the application context. On first use getInstance_
 * builds it, takes apiComponent from MaskStatsTracker, and copies the context. loadStickers calls
 * the parent directly when a_2.ai("", "NETWORK") returns true. Otherwise it wraps the parent call
 * in a Callable and passes it to a_2.a.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.network.MaskStatsTracker;

public final class StickerPipeApiSingleton extends StickerPipeApi
{
    private static StickerPipeApiSingleton instance_;
    private Context context_;
    public boolean waitingForAfterInject_ = true;

    private StickerPipeApiSingleton(Context context)
    {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    public static StickerPipeApiSingleton getInstance_(Context context)
    {
        if(instance_ != null)
            return instance_;
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized(StickerPipeApiSingleton.class)
        {
            StickerPipeApiSingleton instance_ = new StickerPipeApiSingleton(context.getApplicationContext());
            StickerPipeApiSingleton.instance_ = instance_;
            // loadStickers reads apiComponent.client for every request, so this must be set before
            // the instance is used.
            instance_.apiComponent = MaskStatsTracker.getInstance(instance_.context_);
            instance_.context = instance_.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance_;
    }

    @Override
    public final void loadStickers(final String userId, final StickerPipeApi.StickerPipeListener listener)
    {
        if(org.androidannotations.api.a_2.ai("", "NETWORK"))
        {
            super.loadStickers(userId, listener);
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                // Qualified super runs the parent method instead of re-entering this override.
                StickerPipeApiSingleton.super.loadStickers(userId, listener);
                return null;
            }
        }, "", 0, "", "NETWORK", true));
    }

}
