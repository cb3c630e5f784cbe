/*
 * Holds one process-wide StickerContentStore tied to the application context. Calls to saveContent
 * and loadContent are routed through a_2 under the "SHORT_TASK" key. getInstance_ builds the
 * instance on first use and copies its context into the parent's field. Each override calls the
 * parent method directly when a_2.ai returns true. Otherwise it wraps the parent call in a
 * Callable and passes it to a_2.a. Callers should take load results only from the callback.
 */
package ru.pelraro.woof.stickers.basic;

import android.content.Context;

import java.util.concurrent.Callable;

public final class StickerContentStoreSingleton extends StickerContentStore
{
    private static StickerContentStoreSingleton instance_;
    private Context context_;
    boolean waitingForAfterInject_ = true;

    private StickerContentStoreSingleton(Context context)
    {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

    /**
     * Returns the stored instance at once if it exists; otherwise builds one under the class lock.
     */
    public static StickerContentStoreSingleton getInstance_(Context context)
    {
        if(instance_ != null)
            return instance_;
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
        synchronized(StickerContentStoreSingleton.class)
        {
            // Using the application context means the singleton never keeps a reference to the
            // caller's own context.
            StickerContentStoreSingleton instance_ = new StickerContentStoreSingleton(context.getApplicationContext());
            StickerContentStoreSingleton.instance_ = instance_;
            // The parent reads context when it opens the file, so this copy must happen before any
            // save or load.
            instance_.context = instance_.context_;
        }
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        return instance_;
    }

    @Override
    public final void saveContent(final String content)
    {
        // True here means the parent method runs on the calling thread and the method returns
        // right after.
        if(org.androidannotations.api.a_2.ai("", "SHORT_TASK"))
        {
            super.saveContent(content);
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                // Qualified super calls the parent method; an unqualified saveContent would
                // re-enter this override.
                StickerContentStoreSingleton.super.saveContent(content);
                return null;
            }
        }, "", 0, "", "SHORT_TASK", true));
    }

    @Override
    public final void loadContent(final ContentLoadCallback callback)
    {
        if(org.androidannotations.api.a_2.ai("", "SHORT_TASK"))
        {
            super.loadContent(callback);
            return;
        } 
        org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable<Object>() {

            @Override
            public Object call()
            {
                StickerContentStoreSingleton.super.loadContent(callback);
                return null;
            }
        }, "", 0, "", "SHORT_TASK", true));
    }

}
