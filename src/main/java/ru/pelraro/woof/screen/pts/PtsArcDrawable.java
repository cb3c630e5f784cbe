/*
 * Draws a round-capped stroke arc that grows clockwise from the top of its bounds as elapsed time
 * is pushed in, and draws nothing while hidden. Callers switch visibility with setMode, which
 * zeroes progress on any real change, then feed elapsed milliseconds through setElapsed. Neither
 * setter invalidates, so the caller must trigger redraws itself. The stroke width comes from a
 * dimension resource and also insets the arc rectangle that onBoundsChange computes.
 */
package ru.pelraro.woof.screen.pts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import life.o.R;

public final class PtsArcDrawable extends Drawable {

    /**
     * Int values for setMode; draw paints the arc for any mode other than MODE_HIDDEN.
     */
    public static final class ArcMode {

        public static final int MODE_HIDDEN = 1;
        public static final int MODE_VISIBLE = 2;

        private static final int[] MODES = {MODE_HIDDEN, MODE_VISIBLE};

        protected ArcMode() {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * Fraction of a full turn. It is not clamped, so elapsed time past duration gives values above
     * 1 and sweeps beyond 360 degrees.
     */
    private float progress;

    private int mode = ArcMode.MODE_HIDDEN;

    /**
     * Divisor in setElapsed. The division is in float, so a zero duration yields an infinite or
     * NaN progress instead of throwing.
     */
    public int duration = (int) PtsOverlay.RECORD_DURATION_MS;
    public int strokeWidth;
    public int color = Color.WHITE;

    public PtsArcDrawable(Context context) {
        Resources res = context.getResources();
        strokeWidth = res.getDimensionPixelSize(R.dimen.pts_progress_width);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mode != ArcMode.MODE_HIDDEN) {
            Rect bounds = getBounds();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);

            int saveCount = canvas.save();
            // Sweep angle 0 lies at three o'clock, so turning the canvas -90 degrees about the
            // centre starts the arc at twelve o'clock. The save and restore keep the rotation from
            // reaching later drawing on the same canvas.
            canvas.rotate(-90, bounds.centerX(), bounds.centerY());
            // For example, progress 0.25 gives a 90 degree sweep, a quarter circle from the top to
            // the right side.
            canvas.drawArc(arcBounds, 0, 360 * progress, false, paint);
            canvas.restoreToCount(saveCount);

            paint.setStrokeWidth(0);
        }
    }

    public void setMode(int mode) {
        // Calling again with the current mode leaves progress alone, so repeated calls do not
        // restart the arc.
        if (mode != this.mode) {
            progress = 0;
            this.mode = mode;
        }
    }

    public void setElapsed(long elapsed) {
        // With duration 10000 and elapsed 2500, progress is 2500 / 10000 = 0.25.
        progress = ((float) elapsed) / duration;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // bounds; a width of 8 insets by 4. Changing strokeWidth later has no effect on this inset
        // until the bounds change again.
        int hs = strokeWidth / 2;
        arcBounds.set(hs, hs, bounds.right - hs, bounds.bottom - hs);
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
}
