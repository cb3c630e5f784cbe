/*
 * Builds a SnapGroupPager wired to a SnapDaoController and a SingletonProfileStore for a given
 * Context, and forces setItems onto the main thread. create runs newInstance and then
 * afterInject_, either directly or inside a Callable handed to f.e, depending on a_2.Ay().
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.snap.SnapDaoController;

public final class SnapGroupPagerImpl extends SnapGroupPager {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context_;

    private SnapGroupPagerImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static SnapGroupPagerImpl create(Context context) {
        SnapGroupPagerImpl instance;
        if (org.androidannotations.api.a_2.Ay()) {
            instance = newInstance(context);
            instance.afterInject_();
        } else {
            instance = org.androidannotations.api.f.e(new Callable<SnapGroupPagerImpl>() {
                @Override
                public SnapGroupPagerImpl call() {
                        SnapGroupPagerImpl instance = newInstance(context);
                        instance.afterInject_();
                        return instance;
                }
                });
        }
        return instance;
    }

    /**
     * Only assigns the collaborators; afterInject_ must still be called, which create does.
     */
    public static SnapGroupPagerImpl newInstance(Context context) {
        SnapGroupPagerImpl instance = new SnapGroupPagerImpl(context);
        instance.storyLoader = SnapDaoController.createInstance(instance.context_);
        instance.profileController = SingletonProfileStore.createInstance(instance.context_);
        return instance;
    }

    /**
     * The casts require the fields to still hold the types newInstance assigned; any other
     * implementation throws ClassCastException here.
     */
    public void afterInject_() {
        ((SnapDaoController) storyLoader).afterInject_();
        ((SingletonProfileStore) profileController).afterInject_();
    }

    @Override
    public void setItems(final List<SnapViewerItem> items) {
        // Loader callbacks can arrive off the main thread. In that case the list change and
        // notifyDataSetChanged run later on the main looper, so the call returns before the items
        // are replaced.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setItems(items);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SnapGroupPagerImpl.super.setItems(items);
                }
            });
        }
    }

}
