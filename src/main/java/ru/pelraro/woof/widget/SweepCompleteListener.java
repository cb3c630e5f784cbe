/*
 * When its animator ends, sets the drawable's progress to 100 (a full circle) and clears
 * pendingAnimator; no invalidate is issued, so the arc shows it at its next draw.
 */
package ru.pelraro.woof.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SweepCompleteListener extends AnimatorListenerAdapter {

    final CircularProgressDrawable drawable;

    SweepCompleteListener(CircularProgressDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        drawable.progress = 100;
        drawable.pendingAnimator = null;
    }
}
