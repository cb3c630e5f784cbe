/*
 * Draws a horizontal row of count equal segments spaced by offset, each shown as a narrow dash
 * over a wider track-colored dash, and marks progress inside segment index. All earlier segments
 * and the current one up to the progress point get a translucent white dash; the rest of the
 * current segment and all later ones get opaque white. onBoundsChange rebuilds the two dash
 * patterns from segmentLength, which depends on the bounds width, and draw lays out every line
 * from the same arithmetic.
 */
package ru.pelraro.woof.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import life.o.R;

public final class DashedProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float strokeSize;
    private final float interval;
    private final float step;
    /**
     * Gap between segments and at both ends; with pixel-sized dimensions it equals step.
     */
    private final int offset;
    private int count;
    private int index;
    private DashPathEffect filledEffect;
    private DashPathEffect gapEffect;
    private int trackColor;

    float progress;

    public DashedProgressDrawable(Resources res, int segmentIndex, int segmentsCount) {
        this.count = segmentsCount;
        this.index = segmentIndex;
        // Only an index at or past the count is rejected.
        if (segmentIndex >= segmentsCount) {
            throw new IndexOutOfBoundsException("index = " + segmentIndex + ", count " + segmentsCount);
        }
        strokeSize = res.getDimensionPixelSize(R.dimen.progress_stroke_size);
        interval = res.getDimensionPixelSize(R.dimen.progress_interval);
        step = strokeSize + interval;
        offset = Math.round(interval + strokeSize);
        paint.setStrokeWidth(strokeSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        trackColor = res.getColor(R.color.transparent_black);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // One segment length on, one offset off, from phase 0; lines begin at x = offset, so the
        // dashes land exactly on the segments.
        float[] intervals = new float[] {
                segmentLength(),
                offset
        };
        filledEffect = new DashPathEffect(intervals, 0);
        // Same layout with step as the gap. Drawn with the wider step stroke and round caps, these
        // dashes reach half a stroke past each segment end and frame the narrow dashes.
        intervals = new float[] {
                segmentLength(),
                step
        };
        gapEffect = new DashPathEffect(intervals, 0);
    }

    @Override
    public final void draw(Canvas canvas) {
        //Background
        paint.setColor(trackColor);
        paint.setStrokeWidth(step);
        paint.setPathEffect(gapEffect);
        int rightX;
        // The last segment runs to the canvas edge minus offset, which absorbs the remainder of
        // segmentLength's integer division. Width 401, offset 10 and count 3 give length 120, so
        // the last segment ends at 391 rather than 390.
        if (index == count - 1) {
            rightX = canvas.getWidth() - offset;
        } else {
            // Otherwise the run stops at the end of the current segment: index 1 with length 120
            // and offset 10 ends at 10*2 + 120*2 = 260.
            rightX = offset * (index + 1) + segmentLength() * (index + 1);
        }
        path.rewind();
        path.moveTo(offset, strokeSize);
        path.lineTo(rightX, strokeSize);
        canvas.drawPath(path, paint);
        //Filled
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(strokeSize);
        paint.setPathEffect(filledEffect);
        path.rewind();
        path.moveTo(offset, strokeSize);
        path.lineTo(rightX, strokeSize);
        canvas.drawPath(path, paint);

        if (index != count - 1) {
            //Next background
            paint.setColor(0x1A000000);
            paint.setStrokeWidth(step);
            paint.setPathEffect(gapEffect);
            // Later segments start one offset after the current one ends and run to the right edge
            // minus offset.
            final int nextLeftX = offset * (index + 2) + segmentLength() * (index + 1);
            final int nextRightX = canvas.getWidth() - offset;
            path.rewind();
            path.moveTo(nextLeftX, strokeSize);
            path.lineTo(nextRightX, strokeSize);
            canvas.drawPath(path, paint);
            //Next filled
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(strokeSize);
            paint.setPathEffect(filledEffect);
            path.rewind();
            path.moveTo(nextLeftX, strokeSize);
            path.lineTo(nextRightX, strokeSize);
            canvas.drawPath(path, paint);
        }

        // This pass redraws the current segment from the progress point to its end, wide track
        // then opaque white, with no dash effect so the line keeps its exact ends.
        paint.setColor(trackColor);
        paint.setStrokeWidth(step);
        paint.setPathEffect(null);
        path.rewind();
        final int leftX = offset * (index + 1) + segmentLength() * index;
        // progress is a fraction of one segment: length 120, progress 0.25 and leftX 140 put the
        // split at 170.
        final int splitter = (int) (segmentLength() * progress) + leftX;
        if (index == count - 1) {
            rightX = canvas.getWidth() - offset;
        } else {
            rightX = leftX + segmentLength();
        }
        path.moveTo(splitter, strokeSize);
        path.lineTo(rightX, strokeSize);
        canvas.drawPath(path, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(strokeSize);
        path.rewind();
        path.moveTo(splitter, strokeSize);
        path.lineTo(rightX, strokeSize);
        canvas.drawPath(path, paint);
    }

    public final void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    private int segmentLength() {
        // Bounds width minus count + 1 gaps, split evenly; results of 1 or less become 1, which
        // also covers bounds narrower than the gaps.
        final int result = (getBounds().width() - (offset * (count + 1))) / count;
        if (result <= 1) {
            return 1;
        }
        return result;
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
    public final int getIntrinsicHeight() {
        // The cast binds before the multiplication, so this is twice the whole-number step.
        return (int) (interval + strokeSize) * 2;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
