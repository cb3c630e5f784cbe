package ru.pelraro.woof.editor.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.pelraro.woof.editor.sticker.BitmapSticker;
import ru.pelraro.woof.editor.sticker.Sticker2;
import ru.pelraro.woof.editor.sticker.StickerContainer;

/** Job 24: a sticker on the edited picture follows the finger and a release reports where it was dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchHandlerTest {
  private final int[] moved = new int[2];
  private final int[] dropped = new int[2];

  private static MotionEvent event(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    return MotionEvent.obtain(now, now, action, x, y, 0);
  }

  @Test public void dragMovesTheTouchedStickerAndReleaseReportsTheDropPoint() {
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    final BitmapSticker sticker = new BitmapSticker(bitmap, 150, 150, "s");
    StickerContainer container = new StickerContainer() {
      @Override public Sticker2 getSticker(int index) { return sticker; }
      @Override public int getStickerCount() { return 1; }
    };
    TouchHandler handler = TouchHandler.create(RuntimeEnvironment.getApplication(), container,
        new TouchHandler.TouchHandlerListener() {
          @Override public int getXAxisBound() { return 1000; }
          @Override public int getYAxisBound() { return 1000; }
          @Override public int clampX(Sticker2 s, int x) { return x; }
          @Override public int clampY(Sticker2 s, int y) { return y; }
          @Override public void onStickerMoved(Sticker2 s, int left, int top, int dl, int dt, int tx, int ty) {
            moved[0] = left;
            moved[1] = top;
          }
          @Override public void onStickerTap(Sticker2 s, int x, int y) {
            dropped[0] = x;
            dropped[1] = y;
          }
        });

    handler.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
    assertSame(sticker, handler.currentSticker);
    handler.onTouchEvent(event(MotionEvent.ACTION_MOVE, 180, 170));
    assertArrayEquals(new int[] {130, 120}, moved);
    handler.onTouchEvent(event(MotionEvent.ACTION_UP, 180, 170));
    assertArrayEquals(new int[] {180, 170}, dropped);
    assertNull(handler.currentSticker);
  }

  @Test public void touchOutsideEveryStickerSelectsNothing() {
    Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.RED);
    final BitmapSticker sticker = new BitmapSticker(bitmap, 150, 150, "s");
    TouchHandler handler = TouchHandler.create(RuntimeEnvironment.getApplication(), new StickerContainer() {
      @Override public Sticker2 getSticker(int index) { return sticker; }
      @Override public int getStickerCount() { return 1; }
    }, new TouchHandler.TouchHandlerListener() { });
    handler.onTouchEvent(event(MotionEvent.ACTION_DOWN, 400, 400));
    assertNull(handler.currentSticker);
  }
}
