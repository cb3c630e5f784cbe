/*
 * Eases animation progress so it starts fast, slows in the middle and speeds up again.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.view.animation.Interpolator;

public final class CubicOutInInterpolator implements Interpolator {

    final EmojiAnimationView view;

    public CubicOutInInterpolator(EmojiAnimationView view) {
        this.view = view;
    }

    @Override
    public final float getInterpolation(float input) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1; the slope 3(1-2x)^2 is zero at the midpoint.
        return (float) (1 - Math.pow(1 - 2 * input, 3)) / 2;
    }

}
