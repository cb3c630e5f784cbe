package ru.pelraro.woof.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable turned about its centre (a tooltip's tail pointing the other way, say).
 * Set angle, then refresh.
 */
public class AngledDrawable extends Drawable {
    public enum Angle {
        ANGLE_0(0), ANGLE_180(180);

        final int degrees;

        Angle(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Drawable drawable;
    public Angle angle = Angle.ANGLE_0;

    private AngledDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public static AngledDrawable create(Drawable drawable) {
        return new AngledDrawable(drawable);
    }

    /** Lays the wrapped drawable out again over the bounds. */
    public void refresh() {
        onBoundsChange(getBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.rotate(angle.degrees, bounds.exactCenterX(), bounds.exactCenterY());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
