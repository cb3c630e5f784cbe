/*
 * A layout listener that calls showLabel on its button when a global layout pass reaches it, after
 * the base listener's own handling in super.onGlobalLayout().
 */
package ru.pelraro.woof.screen.snap;

import android.view.View;

import ru.pelraro.woof.util.SelfRemovingLayoutListener;

public final class ResnapButton$2 extends SelfRemovingLayoutListener {
    final ResnapButton button;

    public ResnapButton$2(ResnapButton resnapButton, View view) {
        super(view);
        this.button = resnapButton;
    }

    @Override
    public void onGlobalLayout() {
        super.onGlobalLayout();
        this.button.showLabel();
    }
}
