/*
 * Draws a bitmap through the PathBitmapView base, clipped to a rounded rectangle with four corner
 * radii, and draws an optional foreground drawable on top. While the dirty flag is set, onDraw
 * rebuilds the path from the current size and radii and passes it to the base before it draws. The
 * foreground is read from the ForegroundView styleable in the constructor. It is then kept in step
 * with the view's size, drawable state and touch hotspot, and drawn after the rest of the view.
 */
package ru.pelraro.woof.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import ru.pelraro.woof.ResourceIds;

/**
 * Image with round corners
 */
public class RoundedBitmapView extends PathBitmapView {

    /**
     * Static and shared by every instance, these are scratch buffers. Each onDraw rebuild
     * overwrites them fully before use, so nothing is carried between views.
     */
    private static final float[] cornerRadii = new float[8];
    private static final RectF bounds = new RectF();

    private final Path path = new Path();
    /**
     * Starts true so the first draw builds the path.
     */
    private boolean dirty = true;

    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    private Drawable foregroundDrawable;

    public RoundedBitmapView(Context context) {
        this(context, null);
    }

    public RoundedBitmapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public RoundedBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ForegroundView);
        // Index 0 is the first attribute in the ForegroundView styleable array. A missing
        // attribute gives null, and the foreground is then left unset.
        Drawable fg = a.getDrawable(0);
        if (fg != null) {
            setForeground(fg);
        }
        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (dirty) {
            path.rewind();
            // The path covers the whole view from (0,0) to the current width and height.
            bounds.set(0, 0, getWidth(), getHeight());
            // addRoundRect takes eight values, an x and y radius for each corner, clockwise from
            // top-left. Equal pairs give circular corners. A radius of 12 on every corner yields
            // all eight entries as 12.
            cornerRadii[0] = cornerRadii[1] = leftTopRadius;
            cornerRadii[2] = cornerRadii[3] = rightTopRadius;
            cornerRadii[4] = cornerRadii[5] = rightBottomRadius;
            cornerRadii[6] = cornerRadii[7] = leftBottomRadius;

            path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
            // This runs while drawing, so the path is set through the variant that does not
            // request another invalidate.
            setPathNoInvalidate(path);
        }
        super.onDraw(canvas);
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * All four corners get the same radius. The dirty flag is only raised when at least one corner
     * differs from r, but invalidate runs on every call.
     */
    public void setCornerRadius(int r) {
        boolean dirty = this.dirty;

        if (leftTopRadius != r
                || rightTopRadius != r
                || rightBottomRadius != r
                || leftBottomRadius != r) {
            dirty = true;
            leftTopRadius = r;
            rightTopRadius = r;
            rightBottomRadius = r;
            leftBottomRadius = r;
        }

        this.dirty = dirty;
        invalidate();
    }

    public int getLeftTopRadius() {
        return leftTopRadius;
    }

    public int getRightTopRadius() {
        return rightTopRadius;
    }

    public int getRightBottomRadius() {
        return rightBottomRadius;
    }

    public int getLeftBottomRadius() {
        return leftBottomRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // setForeground sizes the drawable from the view's size at that moment, which is 0x0
        // before layout. This keeps the bounds matching the view from then on.
        if(foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        // A foreground painted over the image means overlapping content, so the view reports it.
        // Alpha is then applied to the combined result rather than to each layer.
        return super.hasOverlappingRendering() || foregroundDrawable != null;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// Foreground Overrides ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here lets its invalidation requests redraw this view.
        return super.verifyDrawable(who) || who == foregroundDrawable;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundDrawable != null) foregroundDrawable.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables, such as a pressed-state selector, get the new state.
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foregroundDrawable;
    }

    /**
     * The old drawable is detached first so it can no longer invalidate or schedule on this view.
     * The view keeps drawing either way, since the image itself is drawn in onDraw.
     */
    @Override
    @SuppressLint("NewApi")
    public void setForeground(Drawable foreground) {
        if (foregroundDrawable != foreground) {
            if (foregroundDrawable != null) {
                foregroundDrawable.setCallback(null);
                unscheduleDrawable(foregroundDrawable);
            }

            foregroundDrawable = foreground;

            if (foregroundDrawable != null) {
                foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
                setWillNotDraw(false);
                foregroundDrawable.setCallback(this);
                if (foregroundDrawable.isStateful()) {
                    foregroundDrawable.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(false);
            }
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw so the foreground sits above everything else the view painted.
        super.draw(canvas);
        if (foregroundDrawable != null) {
            foregroundDrawable.draw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        // The hotspot, available from API 21, tells the foreground where a touch landed, for
        // example as the origin of a ripple.
        super.drawableHotspotChanged(x, y);
        if (foregroundDrawable != null) {
            foregroundDrawable.setHotspot(x, y);
        }
    }
}
