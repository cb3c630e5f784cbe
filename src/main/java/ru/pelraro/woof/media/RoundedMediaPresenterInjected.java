/*
 * RoundedMediaPresenter that keeps the Context passed to its public constructor and adds no other
 * behaviour.
 */
package ru.pelraro.woof.media;

import android.content.Context;

public final class RoundedMediaPresenterInjected extends RoundedMediaPresenter {
    public Context context_;

    public RoundedMediaPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context;
    }

}
