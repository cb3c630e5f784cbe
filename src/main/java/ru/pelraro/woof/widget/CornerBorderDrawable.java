/*
 * Paints, in one color, the four corner areas that lie outside a rounded rectangle of the given
 * radius, leaving the rest of the bounds untouched. onBoundsChange rebuilds one path of four
 * closed shapes, each bounded by a quarter arc and the two edges meeting at a corner of the
 * bounds, and draw fills that path.
 */
package ru.pelraro.woof.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CornerBorderDrawable extends Drawable {

    private final int cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private RectF cornerRect = new RectF();

    public CornerBorderDrawable(int color, int radius) {
        this.cornerRadius = radius;
        paint.setColor(color);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // reset drops the shapes built for the previous size before the four corners are added
        // again.
        path.reset();
        final int width = bounds.width();
        final int height = bounds.height();
        //Верхний левый угол
        path.moveTo(0, 0);
        path.lineTo(cornerRadius, 0);
        cornerRect.set(0, 0, cornerRadius * 2, cornerRadius * 2);
        // addArc starts its own contour at the top point (r, 0) and turns counter-clockwise to (0,
        // r); the line to (0, 0) and close make it the corner wedge. With radius 8 the wedge fills
        // the 8x8 corner square minus the quarter disc.
        path.addArc(cornerRect, 270, -90);
        path.lineTo(0, 0);
        path.close();
        //Верхний правый угол
        path.moveTo(width - cornerRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, cornerRadius);
        cornerRect.set(width - cornerRadius * 2, 0, width, cornerRadius * 2);
        // Starts at the right point (width, r) and sweeps back to the top point (width - r, 0).
        path.addArc(cornerRect, 0, -90);
        path.lineTo(width - cornerRadius, 0);
        path.close();
        //Нижний левый угол
        path.moveTo(0, height - cornerRadius);
        path.lineTo(0, height);
        path.lineTo(cornerRadius, height);
        cornerRect.set(0, height - cornerRadius * 2, cornerRadius * 2, height);
        // Runs from the bottom point (r, height) on to the left point (0, height - r).
        path.addArc(cornerRect, 90, 90);
        path.lineTo(0, height - cornerRadius);
        path.close();
        //Нижний правый угол
        path.moveTo(width - cornerRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - cornerRadius);
        cornerRect.set(width - cornerRadius * 2, height - cornerRadius * 2, width, height);
        // Runs from the right point (width, height - r) on to the bottom point (width - r,
        // height).
        path.addArc(cornerRect, 0, 90);
        path.lineTo(width - cornerRadius, height);
        path.close();
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
