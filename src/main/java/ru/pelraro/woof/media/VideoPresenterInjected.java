/*
 * Builds VideoPresenter instances through create, which uses the private constructor. It fills
 * controller from VideoCacheInstance.getInstance and loader from ImageLoaders.getInstance, so
 * bindViews has a controller afterwards.
 */
package ru.pelraro.woof.media;

import android.content.Context;

import ru.pelraro.woof.controller.cache.VideoCacheInstance;
import ru.pelraro.woof.loader.ImageLoaders;

public final class VideoPresenterInjected extends VideoPresenter {

    private Context context;

    private VideoPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    public static VideoPresenterInjected create(Context context) {
        VideoPresenterInjected presenter = new VideoPresenterInjected(context);
        presenter.controller = VideoCacheInstance.getInstance(presenter.context);
        presenter.loader = ImageLoaders.getInstance(presenter.context);
        return presenter;
    }

    /**
     * Forwards afterInject_ to both dependencies; the casts need controller to be a
     * VideoCacheInstance and loader to be an ImageLoaders, and create does not call this method.
     */
    public final void afterInject_() {
        ((VideoCacheInstance) controller).afterInject_();
        ((ImageLoaders) loader).afterInject_();
    }
}
