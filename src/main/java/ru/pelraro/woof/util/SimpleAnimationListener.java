package ru.pelraro.woof.util;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that ignores every step; subclasses override what they follow.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
