/*
 * Clears the drawable's pendingAnimator when the animator this listener is attached to ends, so
 * cancelPendingAnimator later finds nothing to cancel.
 */
package ru.pelraro.woof.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class PendingClearListener extends AnimatorListenerAdapter {

    final CircularProgressDrawable drawable;

    public PendingClearListener(CircularProgressDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        drawable.pendingAnimator = null;
    }
}
