/*
 * Holds one process-wide StickerCache tied to the application context. On first use getInstance_
 * builds it, takes database from SynchronizedDaoManager, and copies the context into the parent's
 * field. init, beginUpdate, updatePack and finishUpdate are each routed through a_2 under the
 * "DAO" key. A method calls the parent directly when a_2.ai returns true. Otherwise it wraps the
 * parent call in a Callable and passes it to a_2.a.
 */
package ru.pelraro.woof.stickers.stickerpipe;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.stickers.stickerpipe.dto.StickerPipePackDto;

public final class StickerCacheSingleton extends StickerCache
{
    private static StickerCacheSingleton instance_;
    private Context context_;
    public boolean waitingForAfterInject_ = true;

    private StickerCacheSingleton(Context context)
    {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * Returns the existing instance if one is stored; otherwise builds one under the class lock.
     */
    public static StickerCacheSingleton getInstance_(Context context)
    {
        if(instance_ != null)
            return instance_;
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized(StickerCacheSingleton.class)
        {
            StickerCacheSingleton instance_ = new StickerCacheSingleton(context.getApplicationContext());
            StickerCacheSingleton.instance_ = instance_;
            // The parent's methods all use database, so it is assigned before the instance is
            // returned to any caller.
            instance_.database = SynchronizedDaoManager.getInstance(instance_.context_);
            instance_.context = instance_.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance_;
    }

    @Override
    public final void init()
    {
        // Every override below uses this same check-then-wrap pattern with the "DAO" key; only the
        // parent method called differs.
        if(org.androidannotations.api.a_2.ai("", "DAO"))
        {
            super.init();
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                // Qualified super reaches the parent method; an unqualified call would re-enter
                // this override.
                StickerCacheSingleton.super.init();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void updatePack(final StickerPipePackDto pack)
    {
        if(org.androidannotations.api.a_2.ai("", "DAO"))
        {
            super.updatePack(pack);
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                StickerCacheSingleton.super.updatePack(pack);
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void finishUpdate()
    {
        if(org.androidannotations.api.a_2.ai("", "DAO"))
        {
            super.finishUpdate();
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                StickerCacheSingleton.super.finishUpdate();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

    @Override
    public final void beginUpdate()
    {
        if(org.androidannotations.api.a_2.ai("", "DAO"))
        {
            super.beginUpdate();
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                StickerCacheSingleton.super.beginUpdate();
                return null;
            }
        }, "", 0, "", "DAO", true));
    }

}
