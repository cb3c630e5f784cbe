/*
 * Layout that draws its own list of bitmap stickers and lets the user drag, pinch-scale and rotate
 * them. Each touch event goes to a scale detector, a rotation detector and a TouchHandler; the
 * handler tracks the current sticker that the other two act on, and calls back into
 * StickerTouchListener to move, reorder and clamp stickers. Every change updates a sticker's
 * scale, rotation or position and then invalidates only its bounds, and onDraw rebuilds each
 * sticker's matrix from those values, using list order as z-order. An optional DragListener is
 * told about selection, taps and moves.
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.woof.editor.sticker.BitmapSticker;
import ru.pelraro.woof.editor.sticker.Sticker2;
import ru.pelraro.woof.editor.sticker.StickerContainer;
import ru.pelraro.woof.editor.touch.RotationDetector;
import ru.pelraro.woof.editor.touch.TouchHandler;

public class DragContainer extends FrameLayout implements StickerContainer
{

  /**
   * May be null; every call site checks before use.
   */
  DragListener dragListener;
  private StickerListener stickerListener;
  /**
   * Its currentSticker is the sticker that the scale and rotation callbacks change.
   */
  TouchHandler touchHandler;
  
  
  /**
   * Size from the last onSizeChanged, used as the axis bounds and clamp limits; zero before the
   * first layout.
   */
  int height;
  int width;
  /**
   * Drawing order: index 0 is painted first, and the last sticker is on top.
   */
  protected final List<Sticker2> stickers;
  
  
  private ScaleGestureDetector scaleDetector;
  /**
   * Concatenated last in onDraw, so changing it moves every sticker at once.
   */
  protected final Matrix baseMatrix;
  private final Matrix drawMatrix;
  private final Paint paint;
  /**
   * When false, both touch methods return false and events pass through.
   */
  private boolean handleTouches = true;
  private RotationDetector rotationDetector;
  
  
  public DragContainer(Context context)
  {
    super(context);
    stickers = new ArrayList<Sticker2>();
    baseMatrix = new Matrix();
    drawMatrix = new Matrix();
    paint = new Paint(1);
    // Without this, FrameLayout skips onDraw and no sticker would appear.
    setWillNotDraw(false);
    
    touchHandler = TouchHandler.create(getContext(), this, new DragContainer.StickerTouchListener());
    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public final boolean onScale(ScaleGestureDetector detector)
      {
        boolean handled = true;
        // The factor is relative to the previous scale event, so successive factors multiply: 1.1
        // and then 1.1 turn scale 1.0 into 1.21.
        float f = detector.getScaleFactor();
        // ignore scale changes too small to matter
        if ((Math.abs(f - 1.0F) < 0.01D))
        {
          // Returning false makes the detector keep accumulating, so several tiny changes add up
          // until they pass the 1% threshold.
          handled = false;
          return handled;
        }
        Sticker2 sticker = DragContainer.this.touchHandler.currentSticker;
        // With no current sticker the gesture is consumed but changes nothing.
        if (sticker != null)
        {
          sticker.setScale(f * sticker.getScale());
          DragContainer.this.invalidateSticker(sticker);
        }
        return handled;
      }

      @Override
      public final boolean onScaleBegin(ScaleGestureDetector detector)
      {
        return super.onScaleBegin(detector);
      }
    });
    // Disables double-tap-and-drag scaling, so only a two-finger pinch scales.
    ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
    rotationDetector = new RotationDetector(getContext(), new RotationDetector.RotationListener()
    {
      // Sticker angle when the gesture began; it keeps its old value if no sticker was held at the
      // start.
      float startRotation;
      
      @Override
      public final boolean onRotateBegin(RotationDetector detector)
      {
        Sticker2 sticker = DragContainer.this.touchHandler.currentSticker;
        if (sticker != null)
          startRotation = sticker.getRotation();
        return super.onRotateBegin(detector);
      }
      
      @Override
      public final void onRotateEnd(RotationDetector detector)
      {
        super.onRotateEnd(detector);
        startRotation = 0.0F;
      }
      
      @Override
      public final boolean onRotate(RotationDetector detector)
      {
        Sticker2 sticker = DragContainer.this.touchHandler.currentSticker;
        if (sticker != null)
        {
          float f = detector.getRotation();
          Log.d("GESTURE", "getRotationDegreesDelta " + f + " rotation " + sticker.getRotation());
          // The new angle is the start angle minus the detector's value, e.g. start 30 and value
          // 50 give -20; Java's % keeps the sign, so results lie strictly between -360 and 360.
          sticker.setRotation((startRotation - f) % 360.0F);
          DragContainer.this.invalidateSticker(sticker);
        }
        return true;
      }
    });
    paint.setFilterBitmap(true);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (stickers.isEmpty())
      return;
    for (int i = 0; i < stickers.size(); i++)
    {
      Sticker2 sticker = stickers.get(i);
      // Per sticker, scale about the origin, translate to left/top, rotate about the sticker
      // centre, then apply baseMatrix; e.g. scale 2 and left 10 put bitmap x 5 at x 20 before
      // rotation.
      drawMatrix.reset();
      drawMatrix.setScale(sticker.getScale(), sticker.getScale());
      drawMatrix.postTranslate(sticker.getLeft(), sticker.getTop());
      drawMatrix.postRotate(sticker.getRotation(), sticker.getCenterX(), sticker.getCenterY());
      drawMatrix.postConcat(baseMatrix);
      // The paint is shared, so alpha must be set again for each sticker.
      paint.setAlpha(sticker.getAlpha());
      canvas.drawBitmap(sticker.getBitmap(), drawMatrix, paint);
    }
  }

  public final void addSticker(Bitmap bitmap, int x, int y)
  {
    BitmapSticker bitmapSticker = new BitmapSticker(bitmap, x, y, null);
    // Appended to the end, so a new sticker draws above all others.
    stickers.add(bitmapSticker);
    invalidateSticker(bitmapSticker);
  }

  public final void removeSticker(Sticker2 sticker)
  {
    // Redraws only if the sticker was actually in the list, clearing the area it covered.
    if (stickers.remove(sticker))
      invalidateSticker(sticker);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    height = h;
    width = w;
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // Lets the touch handler take gestures away from child views.
    return handleTouches && touchHandler.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = false;
    if (handleTouches)
    {
      // All three see every event in this order; the scale and rotation listeners act on whatever
      // currentSticker the handler holds at that point.
      scaleDetector.onTouchEvent(event);
      rotationDetector.onTouchEvent(event);
      touchHandler.onTouchEvent(event);
      // Consumed while a sticker is held; otherwise FrameLayout's own handling decides.
      if ((touchHandler.currentSticker != null) || (super.onTouchEvent(event)))
        handled = true;
    }
    return handled;
  }

  public void setHandleTouches(boolean handleTouches)
  {
    this.handleTouches = handleTouches;
  }

  @Override
  public int getStickerCount()
  {
    return stickers.size();
  }

  @Override
  public Sticker2 getSticker(int index)
  {
    return stickers.get(index);
  }

  void invalidateSticker(Sticker2 sticker)
  {
    Rect bounds = sticker.getBounds();
    // Schedules a redraw of only the sticker's current bounds on the next animation frame.
    postInvalidateOnAnimation(bounds.left, bounds.top, bounds.right, bounds.bottom);
  }

  public DragListener getDragListener()
  {
    return dragListener;
  }

  public void setDragListener(DragListener dragListener)
  {
    this.dragListener = dragListener;
  }

  public void setStickerListener(StickerListener stickerListener)
  {
    this.stickerListener = stickerListener;
  }

  /**
   * TouchHandler callbacks that apply moves and reordering to the sticker list and forward events
   * to dragListener.
   */
  final class StickerTouchListener extends TouchHandler.TouchHandlerListener
  {
    StickerTouchListener()
    {
    }

    @Override
    public final void onStickerSelected(Sticker2 sticker, int pointerId)
    {
      super.onStickerSelected(sticker, pointerId);
      // bring the touched sticker to the top of the drawing order
      if (sticker != stickers.get(stickers.size() - 1))
      {
        // Removing and re-adding moves the sticker to the end, which is the top of the drawing
        // order.
        stickers.remove(sticker);
        stickers.add(sticker);
      }
      // Called even when the sticker was already on top.
      if (dragListener != null)
        dragListener.onStickerBroughtToFront();
    }

    @Override
    public final void onStickerTap(Sticker2 sticker, int x, int y)
    {
      super.onStickerTap(sticker, x, y);
      // A tap is reported through onStickerDragged with the tap coordinates.
      if (dragListener != null)
        dragListener.onStickerDragged(sticker, x, y);
    }

    @Override
    public final void onStickerMoved(Sticker2 sticker, int left, int top, int dx, int dy, int width, int height)
    {
      super.onStickerMoved(sticker, left, top, dx, dy, width, height);
      // The position is set before invalidating, so the redraw covers the new bounds.
      sticker.setPosition(left, top);
      invalidateSticker(sticker);
      // Only the width and height reach the listener, not the new position.
      if (dragListener != null)
        dragListener.onStickerResized(width, height);
    }

    @Override
    public final int getYAxisBound()
    {
      return DragContainer.this.height;
    }

    @Override
    public final int clampY(Sticker2 sticker, int y)
    {
      // Keeps y between the negative sticker height plus top padding and the container height;
      // e.g. height 100, padding 0 and container 800 map -150 to -100, 900 to 800 and 300 to 300,
      // so a sticker can sit just outside either edge.
      return Math.min(Math.max(y, -sticker.getHeight() + getPaddingTop()), DragContainer.this.height);
    }

    @Override
    public final int getXAxisBound()
    {
      return DragContainer.this.width;
    }

    @Override
    public final int clampX(Sticker2 sticker, int x)
    {
      // The same rule horizontally, using the sticker width, left padding and container width.
      return Math.min(Math.max(x, -sticker.getWidth() + getPaddingLeft()), DragContainer.this.width);
    }
  }

  /**
   * onStickerResized receives a move's width and height, onStickerDragged receives a tap, and
   * onStickerBroughtToFront receives a selection.
   */
  public  static interface DragListener {

    public abstract void onStickerResized(int i, int j);

    public abstract void onStickerDragged(Sticker2 sticker, int i, int j);

    public abstract void onStickerBroughtToFront();
  }

  public static interface StickerListener {}


}
