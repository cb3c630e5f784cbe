/*
 * Draws a round-capped arc whose length follows a 0 to 100 progress value and whose start angle
 * spins while the drawable runs. A looping ValueAnimator built in the constructor turns the start
 * angle through 0 to 360 every 400 ms, and start and stop drive it. The arc's circle is centered
 * in the bounds with a diameter set by sizeFactor, which the size listeners update from animators.
 * pendingAnimator holds one outside animator that cancelPendingAnimator or the end listeners
 * clear.
 */
package ru.pelraro.woof.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import life.o.R;

public final class CircularProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Interpolator interpolator = new LinearInterpolator();
    private final int strokeWidth;
    private boolean running;
    private int startAngle;
    int progress;
    int color;
    private ValueAnimator sweepAnimator;
    /**
     * Set by outside code; cleared by cancelPendingAnimator or by the end listeners that take this
     * drawable.
     */
    public ValueAnimator pendingAnimator;
    /**
     * Stored already halved: 0.5 matches setSizeFactor(1).
     */
    float sizeFactor = 0.5f;

    CircularProgressDrawable(Context context) {
        color = ContextCompat.getColor(context, android.R.color.white);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.recent_progress_width);
        paint.setStyle(Paint.Style.STROKE);
        sweepAnimator = ValueAnimator.ofInt(0, 360);
        sweepAnimator.setInterpolator(interpolator);
        sweepAnimator.setDuration(400L);
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Only redraws when the whole-degree angle changes, since several frames can yield
                // the same value.
                final int newStartAngle = (int) animation.getAnimatedValue();
                if (startAngle != newStartAngle) {
                    startAngle = newStartAngle;
                    invalidateSelf();
                }
            }
        });
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Paint attributes are set on every draw, so writes to the color field show on the next
        // frame.
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Progress 50 gives a 180-degree sweep; anything below 10 degrees, such as progress 2
        // giving 7.2, is drawn as a 10-degree stub, so the spinner stays visible at zero.
        final float progressSweep = progress * 360.f / 100;
        canvas.drawArc(arcBounds, startAngle, progressSweep > 10 ? progressSweep : 10, false, paint);
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public final void start() {
        // The running flag keeps repeated start calls from restarting the animator, and stop from
        // cancelling an idle one.
        if (!isRunning()) {
            running = true;
            sweepAnimator.start();
            invalidateSelf();
        }
    }

    @Override
    public final void stop() {
        if (isRunning()) {
            running = false;
            sweepAnimator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    public final void cancelPendingAnimator() {
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
            pendingAnimator = null;
        }
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateArcBounds(bounds);
    }

    private void updateArcBounds(Rect bounds) {
        // The stroke width is subtracted before scaling; only the bounds width is used. Width 100,
        // stroke 4 and sizeFactor 0.5 give a 48-pixel circle centered in the bounds.
        final float diameter = (bounds.right - bounds.left - strokeWidth) * sizeFactor;
        arcBounds.set(bounds.centerX() - (diameter / 2), bounds.centerY() - (diameter / 2),
                bounds.centerX() + (diameter / 2), bounds.centerY() + (diameter / 2));
    }

    /** progress is 0 to 100. */
    public final void setProgress(int progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public final void setSizeFactor(float sizeFactor) {
        // The argument is halved, so 1 restores the default 0.5; the arc is recomputed from the
        // current bounds at once rather than waiting for a bounds change.
        this.sizeFactor = 0.5f * sizeFactor;
        updateArcBounds(getBounds());
        invalidateSelf();
    }
}
