/*
 * Builds the concrete snap viewer presenter for a context. create runs the private constructor,
 * which stores the context and calls init_ to make the image loader and the video player.
 * afterInject_ must then be called once to finish setting up both.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

import ru.pelraro.woof.loader.ImageLoaders;
import ru.pelraro.woof.media.VideoPresenterInjected;

public final class SnapViewerComponent extends SnapViewerPresenter {
    private Context context_;

    private SnapViewerComponent(Context context) {
        org.androidannotations.api.a_2.Az();
        context_ = context;
        // init_ depends on context_, so it runs after the field is set.
        init_();
    }

    public static SnapViewerComponent create(Context context) {
        return new SnapViewerComponent(context);
    }

    /**
     * The casts hold only because init_ filled both fields with these types, so this must not run
     * before construction ends.
     */
    public final void afterInject_() {
        ((ImageLoaders) imageLoader).afterInject_();
        ((VideoPresenterInjected) player).afterInject_();
    }

    private void init_() {
        imageLoader = ImageLoaders.createInstance(context_);
        player = VideoPresenterInjected.create(context_);
    }

}
