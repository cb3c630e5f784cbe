/*
 * A view whose background is a DashedProgressDrawable. initProgressDrawable must run before
 * setContentProgess, because progressDrawable is null until then.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StrokeProgressView extends View {

    DashedProgressDrawable progressDrawable;

    public StrokeProgressView(Context context) {
        super(context);
    }

    public StrokeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call builds a new drawable and replaces the background, so earlier progress is dropped.
     * Both arguments are passed unchanged to the drawable.
     */
    public final void initProgressDrawable(int strokeWidthRes , int strokeGapResolution) {
        progressDrawable = new DashedProgressDrawable(getResources(), strokeWidthRes, strokeGapResolution);
        setBackground(progressDrawable);
    }

    public void setContentProgess(float progress) {
        progressDrawable.setProgress(progress);
    }
}
