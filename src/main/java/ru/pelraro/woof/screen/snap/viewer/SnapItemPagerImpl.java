/*
 * SnapItemPager whose create only constructs it, calling a_2.Az() and keeping the Context; no
 * collaborators need wiring.
 */
package ru.pelraro.woof.screen.snap.viewer;

import android.content.Context;

public final class SnapItemPagerImpl extends SnapItemPager {
    private Context context_;

    private SnapItemPagerImpl(Context context) {
        super();
        org.androidannotations.api.a_2.Az();
        context_ = context;
    }

    public static SnapItemPagerImpl create(Context context) {
        return new SnapItemPagerImpl(context);
    }

}
