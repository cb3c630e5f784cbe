/*
 * Interpolator for the tutorial finger loop: it plays forward along one path curve and then back
 * along a second, so each cycle ends where it began.
 */
package ru.pelraro.woof.screen.tutorial;

import android.view.animation.Interpolator;

final class TutorialInterpolator implements Interpolator
{
    private Interpolator firstCurve;
    private Interpolator secondCurve;

    public TutorialInterpolator()
    {
        firstCurve = android.support.v4.view.animation.PathInterpolatorCompat.create(0.08F, 0.88F, 0.07F, 1F);
        secondCurve = android.support.v4.view.animation.PathInterpolatorCompat.create(0.47F, 0.00F, 0.33F, 1F);
    }

    /**
     * 1.3333334 stretches [0, 0.75) to [0, 1). At input 0.75 the second curve gets 4 × 0.25 = 1,
     * which matches the end of the first curve, and at input 1 it gets 0, so the value is back at
     * its start.
     */
    @Override
    public float getInterpolation(float input)
    {
        // first 3/4 of the cycle moves forward, the last 1/4 returns back
        return input < 0.75 ? firstCurve.getInterpolation(1.3333334F * input) : secondCurve.getInterpolation(4.0F * (1.0F - input));
    }
}
