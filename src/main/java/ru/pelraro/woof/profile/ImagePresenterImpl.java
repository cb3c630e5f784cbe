/*
 * Builds an ImagePresenter whose dependencies come from a Context. The constructor calls init_,
 * which creates the image loader and the image player; afterInject_ then runs each dependency's
 * own afterInject_. create does both steps: directly when a_2.Ay() returns true, otherwise inside
 * a Callable passed to f.e, whose result it returns. newInstance on its own skips afterInject_.
 */
package ru.pelraro.woof.profile;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.ImageMediaPresenterInjected;

public final class ImagePresenterImpl
    extends ImagePresenter
{

    private Context context_;

    /**
     * Private, so instances come only from create or newInstance, and loader and imagePlayer are
     * already assigned when the constructor returns.
     */
    private ImagePresenterImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
        init_();
    }

    public static ImagePresenterImpl create(Context context) {
        ImagePresenterImpl instance_;
        if (org.androidannotations.api.a_2.Ay()) {
            instance_ = ImagePresenterImpl.newInstance(context);
            instance_.afterInject_();
        } else {
            instance_ = org.androidannotations.api.f.e(new Callable<ImagePresenterImpl>() {

                @Override
                public ImagePresenterImpl call() {
                    ImagePresenterImpl instance_ = ImagePresenterImpl.newInstance(context);
                    instance_.afterInject_();
                    return instance_;
                }

            }
            );
        }
        return instance_;
    }

    public static ImagePresenterImpl newInstance(Context context) {
        return new ImagePresenterImpl(context);
    }

    private void init_() {
        loader = ImageLoaders.createInstance(context_);
        imagePlayer = ImageMediaPresenterInjected.create(context_);
    }

    /**
     * Must follow init_, because it casts loader and imagePlayer to the concrete types that init_
     * assigned; a field holding another type would throw ClassCastException.
     */
    public final void afterInject_() {
        ((ImageLoaders) loader).afterInject_();
        ((ImageMediaPresenterInjected) imagePlayer).afterInject_();
    }

}
