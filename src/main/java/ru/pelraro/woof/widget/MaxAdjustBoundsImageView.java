/*
 * An image view whose measure pass applies its own max width and height when sizing around the
 * drawable, keeping the drawable's aspect ratio. The setters store the limits next to the
 * platform's copies. onMeasure uses them, through resolveAdjustedSize, for any side the parent
 * does not fix exactly. Without a drawable, measuring falls back to the platform.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * <b>setMaxWidth</b> and <b>setMaxHeight</b> methods will actually limit image size.
 */
public class MaxAdjustBoundsImageView extends ImageView {

    /**
     * MAX_VALUE means no limit until a setter is called.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;

    public MaxAdjustBoundsImageView(Context context) {
        super(context);
    }

    public MaxAdjustBoundsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxAdjustBoundsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int dw = d.getIntrinsicWidth();
            final int dh = d.getIntrinsicHeight();

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Both AT_MOST and UNSPECIFIED count as wrap content here.
            final boolean widthWrapContent = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
            final boolean heightWrapContent = heightMode != MeasureSpec.EXACTLY;
            
            // Width over height of the drawable's intrinsic size; for example, 200x100 gives 2.0.
            float desiredAspect = (float) dw / dh;

            int pleft = getPaddingLeft();
            int pright = getPaddingRight();
            int ptop = getPaddingTop();
            int pbottom = getPaddingBottom();

            // When both modes are EXACTLY, these spec sizes are used unchanged.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthWrapContent || heightWrapContent) {
                // Each side starts at its limit, capped by the spec. For example, maxWidth 300
                // under AT_MOST 500 gives 300, and under UNSPECIFIED it also gives 300.
                widthSize = resolveAdjustedSize(maxWidth, widthMeasureSpec);
                heightSize = resolveAdjustedSize(maxHeight, heightMeasureSpec);
                    if (desiredAspect != 0.0f) {
                        // See what our actual aspect ratio is
                        final float actualAspect = (float) (widthSize - pleft - pright)/ (heightSize - ptop - pbottom);

                        // A side is shrunk only when the available inner box differs in shape from
                        // the drawable.
                        if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
                            boolean done = false;

                            // Try adjusting width to be proportional to height
                            if (widthWrapContent) {
                                // The width that matches the inner height. With aspect 2.0, an
                                // inner height of 150 and no padding, it is 300. It is accepted
                                // only if it fits within the width limit.
                                int newWidth = (int) (desiredAspect * (heightSize - ptop - pbottom)) + pleft + pright;
                                if (!heightWrapContent) {
                                    widthSize = resolveAdjustedSize(maxWidth, widthMeasureSpec);
                                }
                                // A result wider than the limit is refused, and the height is
                                // tried instead.
                                if (newWidth <= widthSize) {
                                    widthSize = newWidth;
                                    done = true;
                                }
                            }

                            // Try adjusting height to be proportional to width
                            if (!done && heightWrapContent) {
                                // The height that matches the inner width. With aspect 2.0 and an
                                // inner width of 300, it is 150 plus the vertical padding. It is
                                // taken only if it fits within the height limit.
                                int newHeight = (int) ((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom;
                                if (!widthWrapContent) {
                                    heightSize = resolveAdjustedSize(maxHeight, heightMeasureSpec);
                                }
                                if (newHeight <= heightSize) {
                                    heightSize = newHeight;
                                }
                            }
                        }
                    }
            }

            // If neither side could be adjusted, both stay at their limits and the shown aspect
            // may not match the drawable.
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Combines a wanted size with a measure spec. For example, desired 300 with AT_MOST 200 gives
     * 200.
     */
    private static int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and unknown modes take the spec size as is. Under UNSPECIFIED the spec size
        // is ignored and the desired size is used.
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST:
                // Don't be larger than the max size imposed on ourselves.
                result = Math.min(desiredSize, specSize);
                break;
        }

        return result;
    }
}
