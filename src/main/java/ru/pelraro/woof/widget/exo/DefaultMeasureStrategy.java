/*
 * Sizes the view only from the parent's measure specs and ignores the video: View.getDefaultSize
 * with a minimum of 0 gives the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
 */
package ru.pelraro.woof.widget.exo;

import android.view.View;

public final class DefaultMeasureStrategy implements MeasureStrategy {
    private int measuredWidth;
    private int measuredHeight;

    @Override
    public boolean setVideoSize(final int videoWidth, final int videoHeight) {
        // do nothing
        return false;
    }

    @Override
    public void measure(final int widthMeasureSpec, final int heightMeasureSpec) {
        measuredWidth = View.getDefaultSize(0, widthMeasureSpec);
        measuredHeight = View.getDefaultSize(0, heightMeasureSpec);
    }

    @Override
    public int getWidth() {
        return measuredWidth;
    }

    @Override
    public int getHeight() {
        return measuredHeight;
    }
}
