/*
 * An image view that draws an extra foreground drawable over its content, taken from a styled
 * attribute or set in code. The foreground covers the whole view. It follows the view's drawable
 * state, touch hotspot and state jumps, and is painted after the normal content in draw.
 * setForeground detaches the old drawable and makes this view the new one's callback, so the
 * drawable's animations invalidate this view.
 */
package ru.pelraro.woof.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.woof.ResourceIds;

public class ForegroundImageView extends ImageView{

    private Drawable foreground;

    public ForegroundImageView(Context context) {
        this(context, null);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ForegroundView);
        // Reads index 0 of the ForegroundView styleable; the TypedArray is recycled right after.
        Drawable foreground = a.getDrawable(0);
        if (foreground != null) {
            setForeground(foreground);
        }
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null) {
            // The bounds span the whole view, padding included.
            foreground.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Content drawn under a foreground overlaps it, so applying alpha to this view needs an
        // offscreen layer.
        return super.hasOverlappingRendering() || foreground != null;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the foreground invalidate and schedule through this view; without this, its
        // animations would not redraw.
        return super.verifyDrawable(who) || (who == foreground);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public void setForeground(Drawable foreground) {
        if (this.foreground != foreground) {
            if (this.foreground != null) {
                // The old drawable is detached first so it stops scheduling work on this view.
                this.foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }

            this.foreground = foreground;

            if (foreground != null) {
                foreground.setBounds(0, 0, getWidth(), getHeight());
                // Turns off the skip-drawing optimization so draw runs and paints the foreground.
                setWillNotDraw(false);
                foreground.setCallback(this);
                if (foreground.isStateful()) {
                    foreground.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(false);
            }
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super, so the foreground lies above the image and any background.
        super.draw(canvas);

        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            // Passes the touch hotspot on to the foreground, for example to center a ripple.
            foreground.setHotspot(x, y);
        }
    }
}
