/*
 * Shows a drawable through two matrices. baseMatrix is rebuilt on each layout to center the image
 * and scale it by 1 / computeScale. userMatrix holds pinch, double-tap and drag changes and is
 * applied before baseMatrix. Touch events feed a scale detector and a gesture detector, and
 * dispatchTouchEvent handles one-finger drags. Zooms and drags both go through applyTransform,
 * which converts the view-space change into userMatrix space, clamps the result with clampOffset
 * and pushes baseMatrix × userMatrix to the ImageView.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;

/**
 * A view that supports scale and drag gestures. Used as a base class for {@link CropImageView}.
 */
public class ZoomableImageView extends ImageView {

    /**
     * Double tap listener; while one is set, double tap does not zoom.
     */
    public interface DoubleTapListener {
    }

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public final boolean onScale( ScaleGestureDetector detector ) {
            // The detector's per-event factor multiplies the current zoom, about the pinch focus.
            zoomAt( detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY() );
            return true;
        }

    };

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public final boolean onDown( MotionEvent e ) {
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed( MotionEvent e ) {
            // The listener stored by the overridden setOnClickListener runs only once a single tap
            // is confirmed not to be part of a double tap.
            if ( clickListener != null ) {
                playSoundEffect( SoundEffectConstants.CLICK );
                clickListener.onClick( ZoomableImageView.this );
            }
            return true;
        }

        @Override
        public final boolean onDoubleTap( MotionEvent e ) {

            // When a double tap listener is set, or zoomInOnDoubleTap is false, the gesture is
            // consumed without zooming.
            if ( doubleTapListener != null || !zoomInOnDoubleTap){
                return true;
            }

            // Zooms in by 2.01 unless the result would reach 4; otherwise it zooms out by the same
            // factor. From level 1 it goes to 2.01. From 2.01 the product would be 4.0401, so it
            // returns to 1.
            float maxZoomLevel = 2.01f;
            if ( !( userMatrix.mapRadius( 1f ) * maxZoomLevel < 4f ) ) {
                maxZoomLevel = 1f / maxZoomLevel;
            }
            zoomAt( maxZoomLevel, e.getX(), e.getY() );
            return true;
        }

    };

    /**
     * userMatrix holds the user's zoom and pan and is applied before baseMatrix, the layout fit.
     * drawMatrix is their product, handed to the ImageView. userMatrix is package-visible so the
     * crop subclass can read the zoom.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix inverseBaseMatrix = new Matrix();
    final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    protected final RectF viewRect = new RectF();
    private final RectF imageRect = new RectF();

    /**
     * Scratch objects reused on every gesture step, so touch handling does not allocate.
     */
    private final Matrix deltaMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    private final Matrix transformMatrix = new Matrix();
    private final Matrix translateMatrix = new Matrix();
    private final Matrix correctionMatrix = new Matrix();

    private final Rect viewBounds = new Rect();
    private final Rect imageBounds = new Rect();
    private final RectF mappedRect = new RectF();
    private final PointF delta = new PointF();
    private final PointF correction = new PointF();

    /**
     * The pointer whose movement drives drags. It is reset on up or cancel and handed over when
     * that finger lifts.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private View.OnClickListener clickListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetectorCompat gestureDetector;

    private DoubleTapListener doubleTapListener;

    private boolean dragging = false;
    private float lastX;
    private float lastY;

    private boolean zoomInOnDoubleTap;

    public ZoomableImageView( Context context ) {
        this( context, null );
    }

    public ZoomableImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        scaleDetector = new ScaleGestureDetector( context, scaleListener );
        gestureDetector = new GestureDetectorCompat( context, gestureListener );
        setScaleType( ImageView.ScaleType.MATRIX );
    }

    public void setZoomInOnDoubleTap( boolean zoomInOnDoubleTap ) {
        this.zoomInOnDoubleTap = zoomInOnDoubleTap;
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );

        // Nothing is rebuilt without a drawable. A 2000 by 1000 image in a 1000 by 1000 view gives
        // scale 2. The image is centered in the view and then shrunk by half about the view center
        // to 1000 by 500.
        if ( getDrawable() != null ) {
            final Rect viewBounds = this.viewBounds;
            viewBounds.set( 0, 0, right - left, bottom - top );

            final Rect imageBounds = this.imageBounds;
            imageBounds.set( getDrawable().getBounds() );

            final Matrix baseMatrix = this.baseMatrix;
            final float scale = computeScale( viewBounds, imageBounds );
            final float cvx = viewBounds.exactCenterX();
            final float cvy = viewBounds.exactCenterY();

            baseMatrix.setTranslate( cvx - imageBounds.exactCenterX(), cvy - imageBounds
                .exactCenterY() );
            baseMatrix.postScale( 1f / scale, 1f / scale, cvx, cvy );
            // The inverse is kept for combineMatrix. viewRect and imageRect record the bounds used
            // when clamping.
            baseMatrix.invert( inverseBaseMatrix );

            viewRect.set( viewBounds );
            imageRect.set( imageBounds );

            updateImageMatrix();
        }

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        // Both detectors see every event first, so pinch and tap handling run alongside the drag
        // logic below, which skips moves while a pinch is in progress.
        scaleDetector.onTouchEvent( event );
        gestureDetector.onTouchEvent( event );

        switch ( event.getAction() & MotionEvent.ACTION_MASK ) {

        case MotionEvent.ACTION_DOWN:
            final float tx = event.getX();
            final float ty = event.getY();
            lastX = tx;
            lastY = ty;
            activePointerId = event.getPointerId( 0 );
            // Each touch down claims the gesture from the parent; the move branch can hand it
            // back.
            getParent().requestDisallowInterceptTouchEvent( true );
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            break;

        case MotionEvent.ACTION_MOVE:
            if ( !scaleDetector.isInProgress() ) {

                // With parent interception allowed and the zoom within 0.1 of 1, the move goes to
                // the parent and this view stops consuming it.
                if ( allowParentIntercept() &&
                    userMatrix.mapRadius( 1f ) - 1 < 0.1 ) {
                    getParent().requestDisallowInterceptTouchEvent( false );
                    return false;
                }

                // Drag steps come from the tracked pointer only, measured against its position at
                // the previous move.
                final int pointerIndex = event.findPointerIndex( activePointerId );
                final float x = event.getX( pointerIndex );
                final float y = event.getY( pointerIndex );
                final float dx = x - lastX;
                final float dy = y - lastY;

                final PointF delta = this.delta;
                delta.set( 0, 0 );

                dragging = true;
                final Matrix deltaMatrix = this.deltaMatrix;
                deltaMatrix.setTranslate( dx, dy );
                applyTransform( deltaMatrix, delta );

                lastX = x;
                lastY = y;

                // applyTransform puts the negated horizontal clamp correction in delta. Below a
                // thousandth of a pixel, the drag was not held back at a side edge.
                if ( Math.abs( delta.x ) < 1f / 1000f ) {
                    break;
                }

                // the image hit a horizontal edge, so let the parent take over
                getParent().requestDisallowInterceptTouchEvent( false );
                return false;
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // When the tracked pointer lifts, tracking moves to pointer 0, or to pointer 1 if
            // pointer 0 is the one lifting. lastX and lastY restart at that pointer so the next
            // move does not jump.
            final int pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if ( event.getPointerId( pointerIndex ) == activePointerId ) {
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastX = event.getX( newPointerIndex );
                lastY = event.getY( newPointerIndex );
                activePointerId = event.getPointerId( newPointerIndex );
            }
            break;

        default:
            break;
        }

        return true;
    }

    protected boolean allowParentIntercept() {
        return true;
    }

    @Override
    public void setImageDrawable( Drawable drawable ) {
        // Field initializers run after the ImageView constructor, so a call made from that
        // constructor sees a null userMatrix and skips the matrix work.
        final boolean initialized = userMatrix != null;
        if ( initialized ) {
            resetMatrix();
        }
        super.setImageDrawable( drawable );
        if ( initialized ) {
            updateImageMatrix();
        }
    }

    @Override
    public void setImageResource( int resId ) {
        resetMatrix();
        super.setImageResource( resId );
        updateImageMatrix();
    }

    @Override
    public void setOnClickListener( View.OnClickListener l ) {
        clickListener = l;
    }

    public void setOnDoubleTapListener( DoubleTapListener l ) {
        doubleTapListener = l;
    }

    protected void resetMatrix() {
        userMatrix.reset();
    }

    /**
     * The zoom level is the radius that a unit circle maps to through userMatrix. The factor is
     * cut back so the level stays within 1 to 4: at level 3, a factor of 2 would give 6, so 4/3 is
     * used instead.
     */
    final void zoomAt( float scale, float x, float y ) {
        final float zoomLevel = userMatrix.mapRadius( 1 );

        float targetScale = zoomLevel * scale;
        if ( targetScale > 4 ) {
            scale = 4 / zoomLevel;
        }
        if ( targetScale < 1 ) {
            scale = 1 / zoomLevel;
        }

        final Matrix deltaMatrix = this.deltaMatrix;
        deltaMatrix.setScale( scale, scale, x, y );

        applyTransform( deltaMatrix, null );
    }

    /**
     * The transform is in view coordinates. combineMatrix rewrites it so that, after postConcat,
     * the shown matrix equals the transform applied on top of baseMatrix × userMatrix. The image
     * rect is then mapped through the new matrix and clamped, and the correction is applied the
     * same way.
     */
    private void applyTransform( final Matrix transform, final PointF delta ) {
        final Matrix tempMatrix = this.tempMatrix;
        combineMatrix( transform, tempMatrix );

        final Matrix userMatrix = this.userMatrix;
        userMatrix.postConcat( tempMatrix );

        final RectF mappedRect = this.mappedRect;
        mappedRect.set( imageRect );

        final Matrix transformMatrix = this.transformMatrix;
        transformMatrix.setConcat( baseMatrix, userMatrix );
        transformMatrix.mapRect( mappedRect );

        // correction is a shared field. delta receives its negation, which tells the caller how
        // far the move was held back.
        clampOffset( correction, mappedRect );
        if ( delta != null ) {
            delta.x = -correction.x;
            delta.y = -correction.y;
        }

        final Matrix translateMatrix = this.translateMatrix;
        translateMatrix.setTranslate( correction.x, correction.y );

        final Matrix correctionMatrix = this.correctionMatrix;
        combineMatrix( translateMatrix, correctionMatrix );

        userMatrix.postConcat( correctionMatrix );

        updateImageMatrix();
    }

    /**
     * An edge inside the view whose opposite edge lies outside is pulled to the view edge, so no
     * gap shows while the image still overflows. With a view from 0 to 1000, an image from -300 to
     * 900 gives dx = 100.
     */
    protected void clampOffset( PointF out, RectF r ) {
        float dx = 0f, dy = 0f;

        if ( r.left < viewRect.left &&
            r.right < viewRect.right ) {
            dx = viewRect.right - r.right;
        }
        if ( r.right > viewRect.right &&
            r.left > viewRect.left ) {
            dx = viewRect.left - r.left;
        }

        if ( r.top < viewRect.top &&
            r.bottom < viewRect.bottom ) {
            dy = viewRect.bottom - r.bottom;
        }
        if ( r.bottom > viewRect.bottom &&
            r.top > viewRect.top ) {
            dy = viewRect.top - r.top;
        }

        // Along an axis where the image fits within the view, it is centered, and the offset is
        // added to any edge correction already set.
        if ( r.left >= viewRect.left && r.right <= viewRect.right ) {
            dx += viewRect.centerX() - r.centerX();
        }

        if ( r.top >= viewRect.top && r.bottom <= viewRect.bottom ) {
            dy += viewRect.centerY() - r.centerY();
        }

        out.x = dx;
        out.y = dy;
    }

    private void updateImageMatrix() {
        final Matrix drawMatrix = this.drawMatrix;
        drawMatrix.setConcat( baseMatrix, userMatrix );
        setImageMatrix( drawMatrix );
    }

    /**
     * Builds inverseBase × transform × base. With base × user as the draw matrix, base ×
     * (inverseBase × T × base) × user reduces to T × base × user.
     */
    private void combineMatrix( Matrix transform, Matrix out ) {
        out.set( transform );
        out.postConcat( inverseBaseMatrix );
        out.preConcat( baseMatrix );
    }

    protected float computeScale( Rect bounds, Rect mappedBounds ) {
        final int width = bounds.width(), height = bounds.height();
        final int mappedWidth = mappedBounds.width(), mappedHeight = mappedBounds.height();

        // The larger ratio makes the whole image fit inside the view. A 2000 by 1000 image in a
        // 1000 by 1000 view gives 2.
        final float scale = Math.max( (float)mappedWidth / width, (float)mappedHeight / height );
        return scale;
    }


}
