/*
 * Draws a round indicator filled with the current color and a vertical palette strip, and turns
 * touches into colors. A touch on the strip takes the palette pixel at that row as the base color.
 * Dragging out of the strip then blends a mask image over that base. Each change calls
 * onColorChanged, and releasing a drag calls onColorSelected. onMeasure must run with both bitmaps
 * loaded before the indicator and palette rectangles and the touch-to-mask scale are set.
 */
package ru.pelraro.woof.editor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.woof.util.CallbackHolder;

public class ColorPickerControls extends View {

    /**
     * Ratio of mask bitmap size to measured view size, set in onMeasure, used to map view
     * coordinates to mask pixels.
     */
    private float scaleX;
    private float scaleY;

    int indicatorMargin;
    int indicatorMarginTop;
    int indicatorSize;
    int paletteMarginTop;
    int paletteTouchAreaWidth;
    int palettePaddingTop;
    int paletteBottomPadding;
    boolean rightToLeft;
    private boolean indicatorVisible = true;

    public static interface ColorChangeListener {
        void onColorSelected(int color);
        void onColorChanged(int color);
    }

    public ColorPickerControls(Context context) {
        super(context);
    }


    public ColorPickerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * baseColor is the palette color a drag blends from. selectedColor is the shown result, which
     * equals baseColor until a drag blends over it.
     */
    private int baseColor = Color.BLACK;
    private int selectedColor = Color.BLACK;

    Bitmap maskBitmap;
    Bitmap paletteBitmap;
    private boolean dragging = false;

    private ColorPickerControls.ColorChangeListener colorChangeListener = CallbackHolder.getDefault(ColorChangeListener.class);

    public int getSelectedColor() {
        return this.selectedColor;
    }

    /**
     * Sets both colors, so a following drag blends from this color, and reports it through
     * onColorChanged.
     */
    public void setSelectedColor(int color) {
        baseColor = color;
        selectedColor = color;
        setIndicatorVisible(true);

        invalidate(indicatorRect);
        notifyColorChanged();
    }

    public final void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        invalidate(indicatorRect);
    }

    public void setColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    final Paint paint = new Paint();


    private final Rect indicatorRect = new Rect();
    private final Rect paletteRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(selectedColor);

        if (indicatorVisible) {
            canvas.drawCircle((float) indicatorRect.centerX(), indicatorRect.centerY(), indicatorSize / 2, paint);
        }

        // Centers the bitmap horizontally in the touch area, which may be wider than the strip.
        if (paletteBitmap != null) {
            canvas.drawBitmap(paletteBitmap, paletteRect.left +
                    paletteTouchAreaWidth / 2 -
                    paletteBitmap.getWidth() / 2, paletteRect.top, null
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without both bitmaps no touch is consumed, so the gesture goes to other views.
        if (paletteBitmap == null || maskBitmap == null) return false;

        // A release after a drag ends it and reports the final color once as selected. A release
        // without a drag falls through to the picking below.
        if (dragging && event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            invalidate(indicatorRect);
            colorChangeListener.onColorSelected(selectedColor);
            return true;
        } else {
            int scaledX = (int) event.getX();
            int scaledY = (int) event.getY();

            if (paletteRect.contains(scaledX, scaledY)) {
                int y = scaledY - paletteRect.top;
                int pixel = paletteColor(y);

                baseColor = pixel;
                selectedColor = pixel;

                notifyColorChanged();

                // Only a press inside the strip starts a drag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragging = true;
                }

                invalidate(indicatorRect);

                return true;
            } else {
                if (dragging) {
                    // Maps the touch to mask pixels, mirrored first in right-to-left layout and
                    // then scaled. For example, a 600-pixel-wide mask on a 300-pixel-wide view
                    // gives scaleX 2, so x 100 becomes 200. Mirrored, x 100 becomes 200 and then
                    // 400.
                    int x = rightToLeft ? (getMeasuredWidth() - scaledX) : scaledX;
                    int y = (int) (scaledY * scaleY);

                    x *= scaleX;

                    // A touch outside the mask leaves the color as it was, but the drag continues.
                    if (x >= 0 && x < maskBitmap.getWidth() && y >= 0 && y < maskBitmap.getHeight()) {

                        int pixel = maskBitmap.getPixel(x, y);
                        int base = baseColor;

                        // blend the mask pixel over the base color by the mask's alpha
                        float alpha = Color.alpha(pixel) / 256f;
                        // For example, base red 200 under a mask pixel with red 0 and alpha 128
                        // gives alpha 0.5, so red becomes 100.
                        int red = (int) (Color.red(base) * (1 - alpha) + Color.red(pixel) * alpha);
                        int green = (int) (Color.green(base) * (1 - alpha) + Color.green(pixel) * alpha);
                        int blue = (int) (Color.blue(base) * (1 - alpha) + Color.blue(pixel) * alpha);

                        selectedColor = Color.rgb(red, green, blue);
                        notifyColorChanged();

                        invalidate(indicatorRect);
                    }
                }
            }
        }

        return dragging;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as View does, then derives geometry from the measured size. With no mask
        // bitmap, the rectangles and scales keep their previous values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (maskBitmap != null) {
            scaleX = maskBitmap.getWidth() / (float) getMeasuredWidth();
            scaleY = maskBitmap.getHeight() / (float) getMeasuredHeight();

            if (rightToLeft) {
                indicatorRect.left = getLeft() + indicatorMargin;
                indicatorRect.right = getLeft() + indicatorMargin + indicatorSize;
            } else {
                // The indicator sits indicatorMargin from the right edge, or from the left in
                // right-to-left layout. The palette strip is centered under it.
                indicatorRect.left = getMeasuredWidth() - indicatorMargin - indicatorSize;
                indicatorRect.right = getMeasuredWidth() - indicatorMargin;
            }

            indicatorRect.top = indicatorMarginTop;
            indicatorRect.bottom = indicatorMarginTop + indicatorSize;

            if (paletteBitmap != null) {
                paletteRect.left = indicatorRect.centerX() - paletteTouchAreaWidth / 2;
                paletteRect.right = paletteRect.left + paletteTouchAreaWidth;
                paletteRect.top = paletteMarginTop;
                paletteRect.bottom = paletteMarginTop + paletteBitmap.getHeight();
            }
        }
    }

    private int paletteColor(int y) {
        if (paletteBitmap == null) {
            return 0;
        }
        // Clamps the row into the padded part of the strip and reads the center column. With
        // padding top 10, height 300 and bottom padding 20, row 3 reads 10 and row 290 reads 280.
        y = Math.max(y, palettePaddingTop);
        y = Math.min(y, paletteBitmap.getHeight() - paletteBottomPadding);
        return paletteBitmap.getPixel(paletteBitmap.getWidth() / 2, y);
    }

    private void notifyColorChanged() {
        colorChangeListener.onColorChanged(selectedColor);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus mid-drag drops the drag, so no ACTION_UP is awaited and onColorSelected is
        // not called.
        if (dragging && !hasWindowFocus) {
            this.dragging = false;
        }
    }

}
