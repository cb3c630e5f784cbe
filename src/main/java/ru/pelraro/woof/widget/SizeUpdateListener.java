/*
 * Passes each animated value to setSizeFactor, which halves it and recenters the arc; the animator
 * must produce Float values or the cast fails.
 */
package ru.pelraro.woof.widget;

import android.animation.ValueAnimator;

final class SizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final CircularProgressDrawable drawable;

    SizeUpdateListener(CircularProgressDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        drawable.setSizeFactor((float) animation.getAnimatedValue());
    }
}
