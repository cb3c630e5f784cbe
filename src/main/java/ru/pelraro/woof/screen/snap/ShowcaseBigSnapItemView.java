/*
 * A larger snap item whose height is derived from its width, at a fixed ratio of width divided by
 * 0.6.
 */
package ru.pelraro.woof.screen.snap;

import android.content.Context;
import android.util.AttributeSet;

public class ShowcaseBigSnapItemView extends ShowcaseSnapItemView {

    public ShowcaseBigSnapItemView(final Context context) {
        super(context);
    }

    public ShowcaseBigSnapItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 300 gives height 500. The int cast truncates fractional results.
        final int height = (int) (width / 0.6);
        setMeasuredDimension(width, height);
        // The width spec passes through unchanged, while the height is forced to EXACTLY the
        // derived value, so children measure against it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
