package ru.pelraro.woof.screen.snap.emoji;

import android.view.animation.Interpolator;

public final class EmojiAnimationView$2 implements Interpolator {

    final EmojiAnimationView view;

    public EmojiAnimationView$2(EmojiAnimationView view) {
        this.view = view;
    }

    @Override
    public final float getInterpolation(float input) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1; fast at both ends, flat at the midpoint.
        return (float) (1 - Math.pow(1 - 2 * input, 3)) / 2;
    }

}
