/*
 * Subclass that fills ColorPickerControls' layout fields from dimension resources during
 * construction. Once inflation finishes, it sets up the paint, loads the mask and palette bitmaps
 * and selects a color near the palette's top. Registering with its own OnViewChangedNotifier
 * during construction is what lets the first onFinishInflate reach onViewChanged.
 */
package ru.pelraro.woof.editor.control;

import android.view.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColorPickerControls_
        extends ColorPickerControls
        implements HasViews, OnViewChangedListener {


    /**
     * Makes sure setup runs only on the first onFinishInflate.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();


    public ColorPickerControls_(Context context) {
        super(context);
        init_();
    }

    public ColorPickerControls_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ColorPickerControls_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            notifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only for the registration and the previous one
        // restored after, so the listener lands on this view's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        Resources resources_ = this.getContext().getResources();
        // Dimensions arrive as whole pixels for the current density, so the superclass's touch and
        // drawing math stays in int.
        indicatorMargin = resources_.getDimensionPixelSize(R.dimen.indicator_margin);
        paletteTouchAreaWidth = resources_.getDimensionPixelSize(R.dimen.palette_touch_area_width);
        indicatorMarginTop = resources_.getDimensionPixelSize(R.dimen.indicator_margin_top);
        paletteMarginTop = resources_.getDimensionPixelSize(R.dimen.palette_margin_top);
        paletteBottomPadding = resources_.getDimensionPixelSize(R.dimen.palette_padding_bottom);
        palettePaddingTop = resources_.getDimensionPixelSize(R.dimen.palette_padding_top);
        indicatorSize = resources_.getDimensionPixelSize(R.dimen.indicator_size);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        rightToLeft = false;

        BitmapFactory.Options o = new BitmapFactory.Options();
        // inScaled false keeps the bitmaps at their stored pixel size, so getPixel coordinates and
        // the onMeasure scale refer to the image rather than a density-scaled copy.
        o.inScaled = false;
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_mask, o);
        paletteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_palette, o);

        int color = android.graphics.Color.BLACK;

        if (paletteBitmap != null) {
            // Reads the center column 2 dp below the top, converted to pixels for this display.
            // Color.BLACK is kept if the palette failed to decode.
            color = paletteBitmap.getPixel(paletteBitmap.getWidth() / 2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        }

        // Also reports the starting color to the listener set at this time.
        setSelectedColor(color);
    }
}
