/*
 * A small view whose background is a CircularProgressDrawable. Two flags decide whether that
 * drawable runs. animating is true whenever progress is below 100. visible is true when both the
 * view and its window are visible. setProgress updates animating. Attaching, detaching and
 * setVisibility call updateAnimationState, which updates visible. The drawable is started or
 * stopped only while both flags allow it.
 */
package ru.pelraro.woof.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import ru.pelraro.woof.ResourceIds;

public class SmallProgressIndicator extends View {

    public CircularProgressDrawable indicatorDrawable;

    private boolean animating = false;
    /**
     * Starts false, so the first update that finds the view visible counts as a change and starts
     * an animating drawable.
     */
    private boolean visible;

    public SmallProgressIndicator(Context context) {
        this(context, null);
    }

    public SmallProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorDrawable = new CircularProgressDrawable(getContext());
        setBackground(indicatorDrawable);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SmallProgressIndicator);
        setIndeterminate(a.getBoolean(0, false));
        int color = a.getColor(1, 0);
        if (color != 0) setColor(color);
        a.recycle();
    }

    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            // Indeterminate mode doubles the size factor and pins progress at 75, which keeps it
            // animating. Passing false sets progress to 0, which also counts as animating because
            // only 100 stops it.
            indicatorDrawable.setSizeFactor(2);
            setProgress(75);
        } else {
            setProgress(0);
        }
    }

    public void setProgress(int progress) {
        indicatorDrawable.setProgress(progress);

        // Only exactly 100 stops the animation. Values such as 99 or 0 keep it running.
        if (progress == 100) {
            if (animating) {
                animating = false;
                if (isVisible()) {
                    indicatorDrawable.stop();
                }
            }
            // Check if the animation is already running, start it if it's not
        } else if (!animating) {
            animating = true;
            if (isVisible()) {
                indicatorDrawable.start();
            }
        }
    }

    public void setColor(int color) {
        indicatorDrawable.color = color;
    }

    private boolean isVisible() {
        // The window must be visible as well, so a view in a hidden window counts as not visible.
        return getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimationState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateAnimationState();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimationState();
    }

    private void updateAnimationState() {
        boolean visible = isVisible();
        // Acts only when visibility actually flips, so repeated setVisibility(VISIBLE) calls do
        // not restart the drawable.
        if (visible != this.visible) {
            this.visible = visible;

            if (animating) {
                if (visible) {
                    indicatorDrawable.start();
                } else {
                    indicatorDrawable.stop();
                }
            }
        }
    }
}
