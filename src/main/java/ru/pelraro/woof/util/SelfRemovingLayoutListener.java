/*
 * A global-layout listener that removes itself from its view's observer on the first layout pass,
 * so it runs once; the caller still has to register it.
 */
package ru.pelraro.woof.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class SelfRemovingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private View view;

    public SelfRemovingLayoutListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
