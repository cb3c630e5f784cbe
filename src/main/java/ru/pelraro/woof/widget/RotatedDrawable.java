/*
 * Wraps another drawable and draws it turned by a multiple of 90 degrees. onBoundsChange rotates
 * the outer bounds backwards to find the inner drawable's size, swapping width and height for
 * quarter turns, and draw rotates the canvas forward and shifts it so the inner drawable lands
 * back on the outer area. Padding is the inner padding turned the same way. rotation is read on
 * each call, so after changing it the bounds must be set again and updatePadding called.
 */
package ru.pelraro.woof.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RotatedDrawable extends Drawable {

    public enum Rotation {
        ANGLE_0(0),
        CLOCKWISE_90(90),
        ANGLE_180(180),
        CLOCKWISE_270(270);

        private final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Matrix matrix = new Matrix();
    private final RectF rotatedBounds = new RectF();
    private final RectF sourceBounds = new RectF();
    private final Rect padding = new Rect();
    private final Drawable drawable;

    public Rotation rotation = Rotation.ANGLE_0;

    private RotatedDrawable(Drawable drawable) {
        this.drawable = drawable;
        updatePadding();
    }

    @Override
    public final void draw(Canvas canvas) {
        final int checkpoint = canvas.save();
        canvas.rotate(rotation.degrees);
        // For 100x40 bounds at 90 degrees, rotating and then translating by (0, -100) carries the
        // inner 40x100 area back onto (0, 0, 100, 40).
        canvas.translate(rotatedBounds.left, rotatedBounds.top);
        drawable.draw(canvas);
        canvas.restoreToCount(checkpoint);
    }

    @Override
    public final void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect padding) {
        padding.set(this.padding);
        return true;
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        //Сначала создаем прямоугольник, который достаточно большой, чтобы вместить наш повернутый Drawable
        sourceBounds.left = sourceBounds.top = 0;
        sourceBounds.right = bounds.width();
        sourceBounds.bottom = bounds.height();
        //Применяем трансформацию к Matrix для отображения прямоугольника
        matrix.setRotate(-rotation.degrees);
        // With bounds 100x40 and CLOCKWISE_90, rotating by -90 maps (0, 0, 100, 40) to (0, -100,
        // 40, 0), so the inner drawable gets 40x100.
        matrix.mapRect(rotatedBounds, sourceBounds);
        drawable.setBounds(0, 0, (int) rotatedBounds.width(), (int) rotatedBounds.height());
    }

    public final void updatePadding() {
        drawable.getPadding(padding);
        RectF rectF = new RectF(padding);
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.reset();
        rotationMatrix.setRotate(rotation.degrees);
        // The padding Rect is treated as a rectangle whose corners are rotated, then absolute
        // values are taken; at 0 degrees, as in the constructor, it stays the inner padding.
        rotationMatrix.mapRect(rectF);
        padding.left = (int) rectF.left;
        padding.right = (int) rectF.right;
        padding.top = (int) rectF.top;
        padding.bottom = (int) rectF.bottom;
        padding.left = Math.abs(padding.left);
        padding.right = Math.abs(padding.right);
        padding.top = Math.abs(padding.top);
        padding.bottom = Math.abs(padding.bottom);
    }

    public static RotatedDrawable wrap(Drawable drawable) {
        return new RotatedDrawable(drawable);
    }
}
