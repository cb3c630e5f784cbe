/*
 * Moves, grows and fades one particle on each animator frame, then asks its view to redraw.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.animation.ValueAnimator;

public final class ParticleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final EmojiAnimationView view;
    final EmojiAnimationView.Particle particle;

    public ParticleUpdateListener(EmojiAnimationView view, EmojiAnimationView.Particle particle) {
        this.view = view;
        this.particle = particle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The fraction has already passed through CubicOutInInterpolator and runs from 0 to 1.
        float animatedFraction = animation.getAnimatedFraction();
        particle.currentX = (quadraticBezier(animatedFraction, particle.startX, particle.controlX, particle.endX));
        particle.currentY = (quadraticBezier(animatedFraction, particle.startY, particle.controlY, particle.endY));
        particle.size = lerp(animatedFraction, particle.startSize, particle.endSize);
        // Cubing the fraction keeps the emoji nearly opaque early and fades it late; at 0.5 alpha
        // is 255 - 255 * 0.125 = 223.
        particle.alpha = lerp(animatedFraction * animatedFraction * animatedFraction, 0xff, 0);
        view.invalidate();
    }

    private static int lerp(float v, int start, int end) {
        return (int) (start + (end - start) * v);
    }

    /**
     * Quadratic Bezier: t = 0.5 with 320, 160 and 280 gives 80 + 80 + 70 = 230. The cast truncates
     * toward zero.
     */
    private static int quadraticBezier(float t, int p0, int p1, int p2) {
        float oneMinusT = 1 - t;
        return (int) (oneMinusT * oneMinusT * p0 + 2 * oneMinusT * t * p1 + t * t * p2);
    }

}
