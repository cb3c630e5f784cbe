/*
 * FixedDurationMediaPresenter with a public constructor that stores the given Context; timing
 * behaviour is inherited unchanged.
 */
package ru.pelraro.woof.media;

import android.content.Context;

public final class FixedDurationMediaPresenterInjected extends FixedDurationMediaPresenter {

    private Context context;

    public FixedDurationMediaPresenterInjected(Context context) {
        org.androidannotations.api.a_2.Az();
        this.context = context;
    }

}
