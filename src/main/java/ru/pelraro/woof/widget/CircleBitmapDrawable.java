/*
 * Draws a bitmap clipped to a circle or ellipse. The bitmap is cropped to a centered square
 * through a shader's local matrix, and each bounds change scales that square to cover the bounds
 * and re-anchors the shader at the oval's corner. Paint, bitmap and square size live in a
 * CircleBitmapState that also serves as the ConstantState. onBoundsChange swaps in a new state but
 * keeps the old paint's settings, and mutate gives a drawable its own paint copy once. A null
 * bitmap leaves a state without a paint, so drawing and the paint setters do nothing.
 */
package ru.pelraro.woof.widget;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class CircleBitmapDrawable extends Drawable {

    private static final class CircleBitmapState extends ConstantState {
        final Bitmap bitmap;
        final Paint paint;
        /**
         * Larger of the two bound sides. createState always passes equal sides, so this is the
         * cropped square's edge length, reported as both intrinsic width and height.
         */
        final int radius;
        final int boundsWidth;
        final int boundsHeight;

        CircleBitmapState(Bitmap bitmap, Paint paint, int boundsWidth, int boundsHeight) {
            this.bitmap = bitmap;
            this.paint = paint;
            this.boundsWidth = boundsWidth;
            this.boundsHeight = boundsHeight;
            this.radius = Math.max(this.boundsWidth, this.boundsHeight);
        }

        /**
         * Copy for mutate: it shares the bitmap but gets its own Paint, so later alpha or filter
         * changes stop reaching drawables still on the old state.
         */
        CircleBitmapState(CircleBitmapState other) {
            this(other.bitmap, new Paint(other.paint), other.boundsWidth, other.boundsHeight);
        }

        @Override
        public final Drawable newDrawable() {
            return new CircleBitmapDrawable(this);
        }

        @Override
        public final int getChangingConfigurations() {
            return 0;
        }
    }

    private final RectF ovalBounds = new RectF();

    private boolean mutated;
    private CircleBitmapState state;
    /**
     * Canvas scale set by onBoundsChange; draw works in unscaled square coordinates and multiplies
     * by this.
     */
    private float scale = 1.f;

    public CircleBitmapDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            state = new CircleBitmapState(null, null, 0, 0);
        } else {
            createState(bitmap, 0, 0);
        }
    }

    CircleBitmapDrawable(CircleBitmapState circleBitmapState) {
        this.state = circleBitmapState;
    }

    /**
     * Builds a clamped shader showing the centered square of the bitmap, shifted by (dx, dy), and
     * replaces state with a new one. For a 200x100 bitmap, width becomes 100 and the translation
     * is (-50 + dx, 0 + dy), so the middle 100x100 square starts at (dx, dy).
     */
    private void createState(Bitmap bitmap, int dx, int dy) {
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final Matrix matrix = new Matrix();
        if (width == height) {
            matrix.setTranslate(dx, dy);
        } else {
            width = Math.min(width, height);
            matrix.setTranslate(-(bitmap.getWidth() - width) / 2 + dx, -(bitmap.getHeight() - width) / 2 + dy);
        }
        shader.setLocalMatrix(matrix);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        state = new CircleBitmapState(bitmap, paint, width, width);
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        final float width = bounds.width();
        final float height = bounds.height();
        final float wScale = width / state.boundsWidth;
        final float hScale = height / state.boundsHeight;
        // The larger ratio makes the square cover the bounds. With a 100x100 state and bounds (10,
        // 20, 60, 70), both ratios are 0.5, so the oval becomes (20, 40, 120, 140) in scaled
        // space, which draw's 0.5 scale maps back to (10, 20, 60, 70).
        scale = (wScale > hScale ? wScale : hScale);
        final float left = bounds.left / scale;
        final float top = bounds.top / scale;
        final float ovalWidth = width / scale;
        final float ovalHeight = height / scale;
        // Rebuilding the shader moves the bitmap's cropped corner to the oval's scaled top-left,
        // truncated to whole units. The new paint then takes every attribute of the old one but
        // keeps the new shader, so earlier setAlpha or filter calls survive.
        if (state.bitmap != null) {
            final Paint oldPaint = state.paint;
            createState(state.bitmap, (int) left, (int) top);
            final Shader shader = state.paint.getShader();
            state.paint.set(oldPaint);
            state.paint.setShader(shader);
        }
        ovalBounds.set(left, top, left + ovalWidth, top + ovalHeight);
    }

    @Override
    public final int getIntrinsicWidth() {
        return state.radius;
    }

    @Override
    public final int getIntrinsicHeight() {
        return state.radius;
    }

    @Override
    public final void draw(Canvas canvas) {
        // A null paint only comes from a null bitmap; then nothing is drawn.
        if (state.paint != null) {
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawOval(ovalBounds, state.paint);
            canvas.restore();
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        if (state.paint != null) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public final int getAlpha() {
        return state.paint != null ? state.paint.getAlpha() : 0;
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (state.paint != null) {
            state.paint.setColorFilter(cf);
            invalidateSelf();
        }
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        if (state.paint != null) {
            state.paint.setFilterBitmap(filter);
            invalidateSelf();
        }
    }

    @Override
    public final void setDither(boolean dither) {
        if (state.paint != null) {
            state.paint.setDither(dither);
            invalidateSelf();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void getOutline(Outline outline) {
        outline.setOval((int) ovalBounds.left, (int) ovalBounds.top, (int) ovalBounds.right, (int) ovalBounds.bottom);
    }

    @Override
    public final ConstantState getConstantState() {
        return state;
    }

    @Override
    public final Drawable mutate() {
        // Drawable.mutate returns this, so the check passes; the flag makes the state copy happen
        // once, and later calls return this unchanged.
        if (!mutated && super.mutate() == this) {
            state = new CircleBitmapState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public final boolean equals(Object o) {
        // Two drawables are equal when their bitmaps are equal; a drawable without a bitmap equals
        // only itself.
        if (o == this) {
            return true;
        } else if (!(o instanceof CircleBitmapDrawable)) {
            return false;
        }
        final Bitmap bitmap = state.bitmap;
        final Bitmap otherBitmap = ((CircleBitmapDrawable) o).state.bitmap;
        return bitmap != null && bitmap.equals(otherBitmap);
    }
}
