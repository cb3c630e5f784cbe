/*
 * Records finger strokes as smoothed paths and paints them, keeping finished strokes in an
 * off-screen bitmap sized in onLayout. onTouchEvent starts a Curve on a down event and extends the
 * newest one on move and up, then invalidates only the area the new points cover. onDraw paints
 * curves from bitmapCurveIndex onward into the bitmap and copies it to the screen. Undo shrinks
 * the list below that index, which makes onDraw erase and rebuild the bitmap. Touches are ignored
 * until setHandleTouches(true).
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import ru.pelraro.woof.util.CallbackHolder;

public class FingerPaintingContainer extends View {

    public interface CurvePaintingListener {}

    private static final class Curve {

        final float width;
        final Path path = new Path();
        final int color;
        /**
         * A value of -1 means there is no previous point yet, so the first addPoint draws a
         * straight segment. A point with a negative coordinate is treated the same way, so the
         * segment after it is also straight.
         */
        float previousX = -1, previousY = -1;

        Curve(final float initX, final float initY, final int color, final float width) {
            this.color = color;
            this.width = width;
            this.path.moveTo(initX, initY);
        }

        /**
         * The control point is the midpoint between the previous and new point, and the curve ends
         * at the new point. For example, previous (10,10) and new (20,30) give control (15,20) and
         * end (20,30).
         */
        final void addPoint(final float x, final float y) {
            if (previousX >= 0 && previousY >= 0) {
                final float x2 = (previousX + x) / 2;
                final float y2 = (previousY + y) / 2;
                path.quadTo(x2, y2, x, y);
            } else path.lineTo(x, y);
            previousX = x;
            previousY = y;
        }

        /**
         * Sets color and width on the shared paint before each path, so curves drawn in sequence
         * each keep their own style.
         */
        final void draw(final Canvas canvas, final Paint paint) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Set to stroke style with round joins and caps in the constructor, and shared by every curve.
     */
    private final Paint paint = new Paint();
    /**
     * Reused on each touch event to hold the bounds of the newly added points.
     */
    private final RectF dirtyRect = new RectF();
    final List<Curve> curves = new ArrayList<Curve>();
    /**
     * Receives curves removed by removeLastCurve, and is emptied when a new stroke begins.
     */
    final Stack<Curve> undoneCurves = new Stack<Curve>();
    private int drawingColor = Color.BLACK;
    int strokeWidth;
    /**
     * Position of the previous handled event, used as one corner of the dirty rectangle.
     */
    private float lastX, lastY;
    private Bitmap bitmap;
    private final Canvas bitmapCanvas = new Canvas();
    /**
     * Number of curves already painted into the bitmap. A value above curves.size() means curves
     * were removed.
     */
    private int bitmapCurveIndex;

    private boolean handleTouches = false;

    /**
     * True from a down event until up or cancel, so onDraw keeps repainting the curve still being
     * drawn.
     */
    private boolean isDrawing = false;
    private CurvePaintingListener curvePaintingListener = CallbackHolder.getDefault(CurvePaintingListener.class);

    public FingerPaintingContainer(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    public void setCurvePaintingListener(final CurvePaintingListener listener) {
        curvePaintingListener = listener;
    }

    public final boolean hasCurves() {
        return !curves.isEmpty();
    }

    /**
     * Paints every curve straight onto the canvas. onDraw uses it when no bitmap exists yet,
     * before a non-empty layout.
     */
    public final void drawCurves(final Canvas canvas) {
        for (int i = 0; i < curves.size(); ++i)
            curves.get(i).draw(canvas, paint);
    }

    public void setDrawingColor(int drawingColor) {
        this.drawingColor = drawingColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        if (bitmap != null) {
            // An undo has removed a painted curve. For example, with 3 curves painted and 2 left,
            // 3 > 2, so the bitmap is cleared and curves 0 and 1 are repainted.
            if (bitmapCurveIndex > curves.size()) {
                bitmapCurveIndex = 0;
                bitmap.eraseColor(0);
            }
            // Paints only curves not yet in the bitmap, leaving the index equal to the curve
            // count.
            for (; bitmapCurveIndex < curves.size(); ++bitmapCurveIndex) {
                curves.get(bitmapCurveIndex).draw(bitmapCanvas, paint);
            }
            // the curve still being drawn is redrawn on the next pass
            if (isDrawing) --bitmapCurveIndex;

            canvas.drawBitmap(bitmap, 0, 0, null);
        } else drawCurves(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = right - left, height = bottom - top;
        // A new bitmap is made only for a non-zero size that differs from the current one. The
        // index reset makes onDraw repaint all curves into it.
        if (width != 0 && height != 0 && (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCanvas.setBitmap(bitmap);
            bitmapCurveIndex = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed by this view.
        if (!handleTouches)
            return false;

        final float x = ev.getX(), y = ev.getY();
        Curve curve = null;

        // The action is not masked, so pointer-specific actions match no case and only update
        // lastX and lastY below.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The curve takes the color and width in effect when the stroke starts. Later
                // setter calls do not change it.
                curves.add(new Curve(x, y, drawingColor, strokeWidth));
                undoneCurves.clear();
                lastX = x;
                lastY = y;
                isDrawing = true;
                return true;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:

                // Covers move or up events that arrive without a preceding down, such as when
                // touch handling is switched on mid-gesture.
                if (curves.isEmpty()) return true;

                curve = curves.get(curves.size() - 1);
                dirtyRect.left = Math.min(lastX, x);
                dirtyRect.right = Math.max(lastX, x);
                dirtyRect.top = Math.min(lastY, y);
                dirtyRect.bottom = Math.max(lastY, y);
                // Batched samples since the last event are added in order, so the path follows
                // every sample and not just the latest one.
                final int size = ev.getHistorySize();
                for (int i = 0; i < size; ++i) {
                    final float historicalX = ev.getHistoricalX(i), historicalY = ev.getHistoricalY(i);
                    if (historicalX < dirtyRect.left) dirtyRect.left = historicalX;
                    else if (historicalX > dirtyRect.right) dirtyRect.right = historicalX;
                    if (historicalY < dirtyRect.top) dirtyRect.top = historicalY;
                    else if (historicalY > dirtyRect.bottom) dirtyRect.bottom = historicalY;
                    curve.addPoint(historicalX, historicalY);
                }
                curve.addPoint(x, y);

                if (ev.getAction() == MotionEvent.ACTION_UP)
                    isDrawing = false;
            break;

            case MotionEvent.ACTION_CANCEL:
                isDrawing = false;
            break;
        }

        if (curve != null) {
            // The stroke extends half its width past the path. For example, width 8 and x from 100
            // to 120 invalidate 96 to 124.
            final int left = (int) (dirtyRect.left - curve.width / 2), top = (int) (dirtyRect.top - curve.width / 2), right = (int) (dirtyRect.right + curve.width / 2), bottom = (int) (dirtyRect.bottom + curve.width / 2);
            invalidate(left, top, right, bottom);
        }

        // Updated after every handled action, so the next dirty rectangle starts where this event
        // ended.
        lastX = x;
        lastY = y;

        return true;
    }

    public void setHandleTouches(boolean handleTouches) {
        this.handleTouches = handleTouches;
    }

    public int getCurveCount() {
        return curves.size();
    }

    /**
     * Undoes the newest curve; it goes onto undoneCurves until the next stroke clears them. The
     * bitmap cache is repainted in onDraw, since it then holds more curves than the list.
     */
    public final void removeLastCurve() {
        if (!curves.isEmpty()) {
            // Leaves bitmapCurveIndex above the new size, which makes onDraw rebuild the bitmap.
            undoneCurves.push(curves.remove(curves.size() - 1));
            invalidate();
        }
    }
}
