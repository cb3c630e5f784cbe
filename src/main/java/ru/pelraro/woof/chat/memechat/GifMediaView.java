/*
 * Rounded media view that shows an animated GIF. Setting a GifDrawable shows its current frame as
 * the view's bitmap and registers the view as the drawable's callback. When that drawable asks to
 * be redrawn, the view invalidates itself, and each onDraw lets the drawable run its draw against
 * a canvas that discards bitmap draws. Passing null clears the image and detaches the callback.
 */
package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;


public class GifMediaView extends RoundedMediaView {
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private Drawable frameDrawable;

    public GifMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifMediaView(Context context, SnipMeasureStrategy strategy) {
        super(context, strategy);
    }

    public void setGifDrawable(pl.droidsonroids.gif.GifDrawable gifDrawable) {
        if (gifDrawable == null) {
            setImageBitmap(null);
            if (this.gifDrawable != null) {
                this.gifDrawable = null;
                if (frameDrawable != null) {
                    frameDrawable.setCallback(null);
                    frameDrawable = null;
                }
            }
        } else {
            // Passing the drawable already held does nothing, so repeated binds keep the current
            // frame.
            if (this.gifDrawable != gifDrawable) {
                this.gifDrawable = gifDrawable;

                setImageBitmap(this.gifDrawable.getCurrentFrame());
                Drawable frame = gifDrawable;
                frameDrawable = frame;
                frameDrawable.setCallback(this);
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Only the held drawable invalidates the whole view; any other drawable goes through the
        // normal handling.
        if (who == frameDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }

    // Canvas that ignores bitmap draws.
    private static final Canvas noopCanvas = new Canvas() {
        @Override
        public void drawBitmap(Bitmap bitmap, float v, float v2, Paint paint) {
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gifDrawable != null) {
            // The drawable runs its draw step without painting anything; what appears on screen is
            // the bitmap set earlier.
            gifDrawable.draw(noopCanvas);
        }
    }
}
