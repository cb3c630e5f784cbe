/*
 * Fills its parent and draws a black dimming layer over its children, with a strength that follows
 * delta.
 */
package ru.pelraro.woof.screen;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

public class SwipeOverlayScreen extends Screen {
    private final Paint overlayPaint = new Paint();
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    private static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    private static final int DIM_COLOR = Color.parseColor("#80000000");

    private float delta;

    public SwipeOverlayScreen(final Context context) {
        super(context);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(TRANSPARENT_COLOR);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * delta is the fraction ArgbEvaluator uses between fully transparent and black at alpha 0x80;
     * for example, 0.5 gives alpha 0x40 with black color channels. Comparing with floatToIntBits
     * treats a repeated NaN as no change and tells 0.0 from -0.0, and a redraw is requested only
     * when the value changes.
     */
    public void setDelta(float delta) {
        if (Float.floatToIntBits(this.delta) != Float.floatToIntBits(delta)) {
            this.delta = delta;
            overlayPaint.setColor((Integer) colorEvaluator.evaluate(delta, TRANSPARENT_COLOR, DIM_COLOR));

            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the rectangle covers all children.
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
    }
}
