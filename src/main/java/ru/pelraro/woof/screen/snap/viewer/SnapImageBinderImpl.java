/*
 * Creates a SnapImageBinder with an ImageLoaders image loader and an ImageMediaPresenterInjected
 * presenter for a Context. create runs newInstance then afterInject_, directly when a_2.Ay()
 * returns true and otherwise inside a Callable passed to f.e. Either way it returns the finished
 * instance.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.ImageMediaPresenterInjected;

public final class SnapImageBinderImpl extends SnapImageBinder {
    private Context context_;

    private SnapImageBinderImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static SnapImageBinderImpl create(Context context) {
        SnapImageBinderImpl instance;
        if (org.androidannotations.api.a_2.Ay()) {
            instance = newInstance(context);
            instance.afterInject_();
        } else {
            instance = org.androidannotations.api.f.e(new Callable<SnapImageBinderImpl>() {
                @Override
                public SnapImageBinderImpl call() {
                        SnapImageBinderImpl instance = newInstance(context);
                        instance.afterInject_();
                        return instance;
                }
                });
        }
        return instance;
    }

    /**
     * Only assigns the loader and presenter; afterInject_ must follow, as create does.
     */
    public static SnapImageBinderImpl newInstance(Context context) {
        SnapImageBinderImpl instance = new SnapImageBinderImpl(context);
        instance.imageLoader = ImageLoaders.createInstance(instance.context_);
        instance.mediaPlayer = ImageMediaPresenterInjected.create(instance.context_);
        return instance;
    }

    /**
     * The casts assume the fields still hold the objects newInstance created, or they throw
     * ClassCastException.
     */
    public void afterInject_() {
        ((ImageLoaders) imageLoader).afterInject_();
        ((ImageMediaPresenterInjected) mediaPlayer).afterInject_();
    }

}
