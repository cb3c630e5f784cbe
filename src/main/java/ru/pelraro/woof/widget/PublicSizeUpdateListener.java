/*
 * Passes each animated value to the drawable's setSizeFactor, which halves it and recenters the
 * arc; the animator must produce Float values or the cast fails.
 */
package ru.pelraro.woof.widget;

import android.animation.ValueAnimator;

public final class PublicSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final CircularProgressDrawable drawable;

    public PublicSizeUpdateListener(CircularProgressDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        drawable.setSizeFactor((float) animation.getAnimatedValue());
    }
}
