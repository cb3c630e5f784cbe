/*
 * Draws a round camera button whose look depends on the current ButtonState. In the idle and
 * animated states it draws the snap icon as a square of side 2*currentRadius. In the recording and
 * paused states it draws a filled disc and a clockwise progress arc with a shadow. setState
 * switches state and recomputes the icon bounds and the arc rectangle through updateBounds;
 * entering the animated state runs a 500 ms animator that moves the radius from buttonRadius
 * toward mainRadius along SnapInterpolator. setProgress only stores the arc fraction, so a redraw
 * has to be requested separately.
 */
package ru.pelraro.woof.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.view.animation.Interpolator;

import life.o.R;

public final class CameraButtonDrawable extends Drawable {

    private final int backgroundColor;
    private final int progressColor;
    private final int shadowColor;

    private final int progressWidth;

    private final int shadowWidth;

    private final int buttonRadius;
    private final int mainRadius;

    /**
     * Inset from currentRadius used for both the recording disc and the progress ring, so the arc
     * runs along the disc's edge.
     */
    private int snapOffset;

    private final Paint paint;

    private final Drawable snapIcon;

    @ButtonState
    private int state;

    private float progress;

    private final RectF progressRect;

    /**
     * Written only by the grow animator; updateBounds reads it only in the animated state.
     */
    private int animatedRadius;
    /**
     * Chosen from state by updateBounds; both draw branches size themselves from it.
     */
    private int currentRadius;

    private ValueAnimator animator;

    public CameraButtonDrawable(final Context context) {
        state = ButtonState.STATE_IDLE;
        progress = 0; // x in [0, 1]
        progressRect = new RectF();
        backgroundColor = ContextCompat.getColor(context, R.color.ptt_btn_background);
        progressColor = ContextCompat.getColor(context, R.color.background_white);
        shadowColor = ContextCompat.getColor(context, R.color.ptt_progress_shadow_color);
        progressWidth = context.getResources().getDimensionPixelSize(R.dimen.camera_progress_width);
        shadowWidth = context.getResources().getDimensionPixelSize(R.dimen.camera_progress_shadow_width);
        buttonRadius = context.getResources().getDimensionPixelSize(R.dimen.camera_button_radius);
        mainRadius = context.getResources().getDimensionPixelSize(R.dimen.camera_button_main_radius);
        snapOffset = context.getResources().getDimensionPixelSize(R.dimen.snap_button_offset);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        snapIcon = ContextCompat.getDrawable(context, R.drawable.snap_button);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();

        paint.setStyle(Paint.Style.FILL);

        // Paused is drawn exactly like recording, so the arc stays visible at its last progress.
        final boolean recording = state == ButtonState.STATE_RECORDING || state == ButtonState.STATE_PAUSED;
        if (recording) {
            paint.setColor(backgroundColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), currentRadius - snapOffset, paint);

            paint.setColor(progressColor);
            paint.setStyle(Paint.Style.STROKE);

            paint.setShadowLayer(shadowWidth, 0, 0, shadowColor);
            paint.setStrokeWidth(progressWidth);
            final int saveCount = canvas.save();
            // drawArc measures angle 0 at three o'clock; rotating by -90 around the centre starts
            // the sweep at twelve o'clock. A progress of 0.5 sweeps 180 degrees, down to six
            // o'clock.
            canvas.rotate(-90, bounds.centerX(), bounds.centerY());
            canvas.drawArc(progressRect, 0, 360 * progress, false, paint);
            canvas.restoreToCount(saveCount);

            // The paint is shared, so the stroke width and shadow are reset here; otherwise the
            // next frame's filled disc would also get the shadow.
            paint.setStrokeWidth(0);
            paint.clearShadowLayer();
        } else {
            // updateBounds normally sets the icon bounds; this covers a draw that happens before
            // any bounds change or state change.
            if (snapIcon.getBounds().isEmpty()) {
                final Rect local = getBounds();
                snapIcon.setBounds(local.centerX() - currentRadius, local.centerY() - currentRadius,
                        local.centerX() + currentRadius, local.centerY() + currentRadius);
            }

            snapIcon.draw(canvas);
        }
    }

    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setState(@ButtonState final int state) {
        if (state == this.state) {
            return;
        }

        this.state = state;
        // The new state must be stored first, because updateBounds picks the radius from it.
        updateBounds(getBounds());
        if (this.state == ButtonState.STATE_ANIMATED) {
            // The animator is used only for timing: the listener reads the interpolated fraction
            // and ignores the animated value.
            animator = ValueAnimator.ofInt(0);
            animator.setDuration(500);
            animator.setInterpolator(new SnapInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // The fraction comes from SnapInterpolator and can exceed 1, so the radius
                    // briefly grows past mainRadius. With a linear progress of 0.3 the fraction is
                    // about 1.12, so the radius is about 12% of the gap past mainRadius.
                    animatedRadius = buttonRadius + (int) ((mainRadius - buttonRadius) * animation.getAnimatedFraction());
                    updateBounds(getBounds());
                    invalidateSelf();
                }
            });
            animator.start();
        } else {
            // Stops a running grow animation so its updates no longer recompute bounds and redraw
            // after the state has moved on.
            if (animator != null) {
                animator.cancel();
            }
            updateBounds(getBounds());
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        updateBounds(bounds);
    }

    /**
     * For example, 7250 gives 0.5, a half circle. Larger times are held at 1.
     */
    public void setProgress(final long recordingTime) {
        // the circle is full once recordingTime reaches 14500
        progress = recordingTime / 14500.0F;
        if (progress > 1) {
            progress = 1;
        }
    }

    /**
     * Idle uses buttonRadius, animated uses animatedRadius, and recording and paused use
     * mainRadius. With centre (100,100), radius 40 and offset 5, the icon gets (60,60,140,140) and
     * the arc rectangle gets (65,65,135,135).
     */
    private void updateBounds(final Rect bounds) {
        currentRadius = state == ButtonState.STATE_IDLE
                ? buttonRadius
                : state == ButtonState.STATE_ANIMATED ? animatedRadius : mainRadius;
        snapIcon.setBounds(bounds.centerX() - currentRadius, bounds.centerY() - currentRadius,
                bounds.centerX() + currentRadius, bounds.centerY() + currentRadius);

        progressRect.set(bounds.centerX() - currentRadius + snapOffset, bounds.centerY() - currentRadius + snapOffset,
                bounds.centerX() + currentRadius - snapOffset, bounds.centerY() + currentRadius - snapOffset);

    }

    /**
     * The polynomial gives 0 at 0 and 1 at 1, rises steeply (slope 20 at 0), overshoots to about
     * 1.12 near 0.3, dips to about 0.99 near 0.7, and ends with slope 0, which produces a springy
     * snap.
     */
    public static final class SnapInterpolator implements Interpolator {
        @Override
        public float getInterpolation(final float x) {
            return 56 * x * x * x * x * x - 175 * x * x * x * x + 200 * x * x * x - 100 * x * x + 20 * x;
        }
    }

    @IntDef({ButtonState.STATE_IDLE, ButtonState.STATE_ANIMATED, ButtonState.STATE_RECORDING, ButtonState.STATE_PAUSED})
    public static @interface ButtonState {
        public static final int STATE_IDLE      = 1;
        public static final int STATE_ANIMATED  = 2;
        public static final int STATE_RECORDING = 3;
        public static final int STATE_PAUSED    = 4;
    }
}
