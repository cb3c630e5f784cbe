/*
 * Adapts the zoomable image view to a crop frame inset from the view edges by cropPadding.
 * computeScale makes the base fit cover that inset frame and records in fitScale how far it
 * differs from the plain fit. After resetMatrix, the next onLayout zooms the user matrix to
 * fitScale. clampOffset pulls image edges back to the inset frame without centering, and parent
 * interception is turned off.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CropImageView extends ZoomableImageView {

    public static final class Padding {

        public int left;
        public int top;
        public int right;
        public int bottom;

        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public final Matrix matrix = new Matrix();
    public final RectF bounds = new RectF();

    public CropImageView.Padding cropPadding = new CropImageView.Padding( 0, 0, 0, 0 );
    /**
     * Set by resetMatrix and cleared by the next onLayout, so the fit zoom is applied once per
     * reset and not on every layout pass.
     */
    private boolean cropPending;
    private float fitScale = 1f;

    public CropImageView( Context context ) {
        super( context );
    }

    public CropImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public void setCropPadding( Padding padding ) {
        // A padding equal to the current one, field by field, is ignored. Otherwise the given
        // object itself is stored, and the reset plus layout request make the next onLayout
        // recompute the base scale and the fit zoom.
        if ( !( cropPadding.left == padding.left &&
            cropPadding.top == padding.top &&
            cropPadding.right == padding.right &&
            cropPadding.bottom == padding.bottom ) ) {
            cropPadding = padding;
            resetMatrix();
            requestLayout();
        }
    }

    @Override
    protected final void resetMatrix() {
        cropPending = true;
        super.resetMatrix();
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
        // super.onLayout must run first, because it calls computeScale, which refreshes fitScale.
        // Dividing by the current zoom makes zoomAt land on fitScale, clamped by zoomAt to 1
        // through 4.
        if ( cropPending ) {
            cropPending = false;
            final float fitScale = this.fitScale;
            final float centerX  = viewRect.centerX();
            final float centerY  = viewRect.centerY();
            super.zoomAt( fitScale / this.userMatrix.mapRadius( 1f ), centerX, centerY );
        }
    }

    @Override
    protected final boolean allowParentIntercept() {
        return false;
    }

    @Override
    protected final void clampOffset( PointF out, RectF r ) {
        // Uses the parent's edge rules against the view rect shrunk by cropPadding, with no
        // centering step. For a view spanning 0 to 1000 with 100 padding on each side, an image
        // spanning -300 to 800 gives dx = 1000 - 800 - 100 = 100.
        float dx = 0f, dy = 0f;
        if ( r.left < viewRect.left + cropPadding.left &&
            r.right < viewRect.right - cropPadding.right ) {
            dx = viewRect.right - r.right - cropPadding.right;
        }
        if ( r.right > viewRect.right - cropPadding.right &&
            r.left > viewRect.left + cropPadding.left ) {
            dx = viewRect.left - r.left + cropPadding.left;
        }
        if ( r.top < viewRect.top + cropPadding.top &&
            r.bottom < viewRect.bottom - cropPadding.bottom ) {
            dy = viewRect.bottom - r.bottom - cropPadding.bottom;
        }
        if ( r.bottom > viewRect.bottom - cropPadding.bottom &&
            r.top > viewRect.top + cropPadding.top ) {
            dy = viewRect.top - r.top + cropPadding.top;
        }
        out.x = dx;
        out.y = dy;
    }

    @Override
    protected final float computeScale( Rect bounds, Rect mappedBounds ) {
        final int width = bounds.width(), height = bounds.height();
        final int mappedWidth = mappedBounds.width(), mappedHeight = mappedBounds.height();
        // The smaller ratio makes the image cover the padded frame. A 1000 by 1000 view with 300
        // padding on every side leaves 400 by 400. A 1000 by 1000 image then gives 2.5 against a
        // plain fit of 1, so fitScale is 2.5.
        final float scale = Math
            .min( (float)mappedWidth / ( width - cropPadding.left - cropPadding.right ),
                (float)mappedHeight / ( height - cropPadding.top - cropPadding.bottom ) );
        fitScale = Math.max( scale / super.computeScale( bounds, mappedBounds ), 1f );
        return scale;
    }

}
