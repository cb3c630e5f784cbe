/*
 * GifMediaPresenter that stores the Context passed to its public constructor and adds no other
 * behaviour.
 */
package ru.pelraro.woof.media;

import android.content.Context;

public final class GifMediaPresenterInjected extends GifMediaPresenter {

    public Context context_;

    public GifMediaPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }
}
