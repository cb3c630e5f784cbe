package ru.pelraro.woof.chat.memechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.c$2;

public class GifMediaView extends RoundedMediaView {
    private pl.droidsonroids.gif.b_2 gifDrawable;
    private Drawable frameDrawable;

    public GifMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifMediaView(Context context, SnipMeasureStrategy strategy) {
        super(context, strategy);
    }

    /**
     * Null clears the image and detaches the frame drawable, so it stops calling back into this
     * view.
     */
    public void setGifDrawable(pl.droidsonroids.gif.b_2 gifDrawable) {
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
            pl.droidsonroids.gif.c drawable = new pl.droidsonroids.gif.c(gifDrawable);
            // Nothing changes when the same underlying object is passed again.
            if (this.gifDrawable != drawable.bom) {
                this.gifDrawable = drawable.bom;

                setImageBitmap(this.gifDrawable.bnZ);
                c$2 frame = new c$2(drawable);
                drawable.Bb();
                // The list keeps only a WeakReference to the frame, so the frameDrawable field is
                // what keeps the frame alive.
                drawable.boo.add(new WeakReference(frame));
                frameDrawable = frame;
                // Callbacks from the frame reach invalidateDrawable below.
                frameDrawable.setCallback(this);
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The frame is not this view's own image drawable, so the whole view is redrawn directly.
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
    protected void onDraw(Canvas canvas) {
        // What appears on screen comes from super.onDraw. The GIF's own draw output goes to
        // noopCanvas and is discarded.
        super.onDraw(canvas);
        if (gifDrawable != null) {
            gifDrawable.draw(noopCanvas);
        }
    }
}
