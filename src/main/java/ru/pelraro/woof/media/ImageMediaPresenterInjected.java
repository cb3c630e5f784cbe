/*
 * Builds ImageMediaPresenter instances: the constructor is private, and create sets loader from
 * ImageLoaders.getInstance with the stored Context.
 */
package ru.pelraro.woof.media;

import android.content.Context;

import ru.pelraro.woof.loader.ImageLoaders;

public final class ImageMediaPresenterInjected extends ImageMediaPresenter {

    private Context context;

    private ImageMediaPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * Forwards afterInject_ to the loader, which must be an ImageLoaders or the cast throws;
     * create does not call this itself.
     */
    public final void afterInject_() {
        ((ImageLoaders) loader).afterInject_();
    }

    public static ImageMediaPresenterInjected create(Context context) {
        ImageMediaPresenterInjected presenter = new ImageMediaPresenterInjected(context);
        presenter.loader = ImageLoaders.getInstance(presenter.context);
        return presenter;
    }
}
