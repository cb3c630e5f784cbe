/*
 * FixedDurationPresenter that keeps a Context; its constructor is private, so instances come only
 * from create.
 */
package ru.pelraro.woof.media;

import android.content.Context;

public final class FixedDurationPresenterInjected extends FixedDurationPresenter {

    private Context context;

    private FixedDurationPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

    /**
     * Builds the presenter and returns it without setting anything beyond the Context.
     */
    public static FixedDurationPresenterInjected create(Context context) {
        FixedDurationPresenterInjected presenter = new FixedDurationPresenterInjected(context);
        return presenter;
    }
}
