/*
 * Removes a finished particle from its view's list when the animator ends, so EmojiAnimationView
 * stops drawing it.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ParticleRemoveListener extends AnimatorListenerAdapter {

    final EmojiAnimationView view;
    final EmojiAnimationView.Particle particle;

    public ParticleRemoveListener(EmojiAnimationView view, EmojiAnimationView.Particle particle) {
        this.view = view;
        this.particle = particle;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Also runs after a cancel, since Animator reports the end after cancellation.
        view.particles.remove(particle);
    }

}
