/*
 * Fills its bounds with one colour and fades between a start colour and a cancel colour, both read
 * from colour resources, as the cancel button is entered or left. One ValueAnimator with an
 * ArgbEvaluator drives the fade: its update listener stores each value in animatedColor and
 * invalidates, and draw chooses animatedColor or a fixed colour from state, running and canceled.
 * showCancelButton and hideCancelButton end any running fade, set the direction flags and state,
 * then start the animator forward or reversed. The end listener clears running and returns state
 * to idle unless it is STATE_CANCELED.
 */
package ru.pelraro.woof.screen.pts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import life.o.R;

final class PtsStateDrawable extends Drawable implements Animatable {

    /**
     * Int constants describing what the drawable currently shows.
     */
    final static class DrawState {

        public static final int STATE_IDLE = 1;
        public static final int STATE_ANIMATING = 2;
        public static final int STATE_CANCELED = 3;

        private static final int[] STATES = {STATE_IDLE, STATE_ANIMATING, STATE_CANCELED};

        protected DrawState() {
        }
    }

    private final Paint paint = new Paint();

    private final int startColor;
    private final int canceledColor;
    private int currentColor;

    /**
     * Set when start launches the animator and cleared when it ends; it guards start and stop
     * against repeated calls.
     */
    boolean running = false;
    /**
     * Once no fade is running, this picks which fixed colour draw uses.
     */
    boolean canceled = false;
    int state = DrawState.STATE_IDLE;
    /**
     * Makes start call reverse() instead of start().
     */
    boolean reverse;

    private final ValueAnimator colorAnimator;
    private int animatedColor;

    public PtsStateDrawable(Context context) {
        startColor = android.support.v4.content.ContextCompat.getColor(context, R.color.pts_color);
        canceledColor = android.support.v4.content.ContextCompat.getColor(context, R.color.pts_canceled_color);

        currentColor = startColor;
        LinearInterpolator interpolator = new LinearInterpolator();

        // By default this is a 100 ms linear fade from the start colour to the cancel colour. The
        // ArgbEvaluator is needed because ofInt alone would interpolate the packed ARGB int as a
        // plain number, giving wrong colours in between.
        colorAnimator = ValueAnimator.ofInt(currentColor, canceledColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(100L);
        colorAnimator.setInterpolator(interpolator);

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedColor = (Integer) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This also runs when stop calls end(), so stop and the listener both clear
                // running.
                running = false;

                if (state != DrawState.STATE_CANCELED) {
                    state = DrawState.STATE_IDLE;
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // In the canceled state the animated colour is painted whether or not the animator is
        // still running.
        if (state == DrawState.STATE_CANCELED) {
            paint.setColor(animatedColor);
            canvas.drawRect(bounds, paint);

        } else if (running && state != DrawState.STATE_IDLE) {
            if (state == DrawState.STATE_ANIMATING) {
                paint.setColor(animatedColor);
                canvas.drawRect(bounds, paint);
            }
        } else {
            // At rest, the cancel colour shows after showCancelButton and the start colour after
            // hideCancelButton.
            paint.setColor(canceled ? canceledColor : currentColor);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The finger is over the cancel button: the background turns to the cancel colour.
     */
    public final void showCancelButton() {
        // Ending first makes a half-finished fade jump to its end value. Without it, start would
        // do nothing, because running would still be true.
        stop();
        canceled = true;
        reverse = false;
        state = DrawState.STATE_ANIMATING;
        start();
    }

    /**
     * The finger left the cancel button: the background turns back to its own colour.
     */
    public final void hideCancelButton() {
        stop();
        canceled = false;
        reverse = true;
        state = DrawState.STATE_ANIMATING;
        start();
    }

    @Override
    public void start() {
        if (!running) {
            if (state == DrawState.STATE_CANCELED) {
                // The canceled state retargets the animator to run from currentColor to the int
                // colour 0 over 300 ms. These values and this duration stay set on the animator
                // for any fade started afterwards.
                colorAnimator.setIntValues(currentColor, 0);
                colorAnimator.setDuration(300);
                colorAnimator.start();
            } else if (reverse) {
                // Plays the same fade backwards, from the cancel colour to the start colour.
                colorAnimator.reverse();
            } else {
                colorAnimator.start();
            }
            // Invalidates at once so the new state is drawn before the first update callback
            // arrives.
            invalidateSelf();
            running = true;
        }
    }

    @Override
    public void stop() {
        if (running) {
            // end() jumps to the final value and fires the end listener, which also resets running
            // and, unless canceled, state.
            colorAnimator.end();
            invalidateSelf();
            running = false;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

}
