/*
 * Stands in for a vector drawable resource that is loaded off the UI thread. The constructor
 * queues a load on a static executor, and the result is installed on the UI thread with whatever
 * alpha, color filter and bounds were set in the meantime. Until then it draws nothing and keeps
 * those settings in its own fields; afterward each setter passes straight to the loaded drawable.
 * An id of 0 skips loading, so that instance stays empty for good.
 */
package ru.pelraro.woof.screen.snap.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.thread.ReleaseUtils;

public final class DeferredDrawable extends Drawable {
    // single loader thread; newest requests are queued first
    private static final Executor EXECUTOR = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>() {
        @Override
        public final boolean offerLast(final Runnable runnable) {
            return super.offerFirst(runnable);
        }
    });
    private ColorFilter colorFilter;
    private Drawable drawable;
    private int alpha = 255;

    public DeferredDrawable(final Context context, final int id) {
        if (id != 0) {
            // The background task keeps only the application context, not the caller's context.
            final Context appContext = context.getApplicationContext();
            EXECUTOR.execute(new Runnable() {
                @Override
                public final void run() {
                    final VectorDrawableCompat loaded = VectorDrawableCompat.create(appContext.getResources(), id, null);
                    ReleaseUtils.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Runs on the UI thread and copies settings recorded before the load;
                            // once drawable is set, the setters stop updating these fields.
                            loaded.setAlpha(alpha);
                            loaded.setColorFilter(colorFilter);
                            loaded.setBounds(getBounds());
                            // bounds evaluated into an unused argument array
                            (new Object[1])[0] = getBounds();
                            drawable = loaded;
                            invalidateSelf();
                        }
                    });
                }
            });
        }
    }

    public final void draw(final Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    public final void setAlpha(final int i) {
        if (drawable != null) {
            drawable.setAlpha(i);
        } else {
            alpha = i;
        }
    }

    public final void setColorFilter(final ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        } else {
            this.colorFilter = colorFilter;
        }
    }

    public final int getOpacity() {
        // -2 is PixelFormat.TRANSPARENT, which fits an empty drawable that draws nothing.
        return drawable != null ? drawable.getOpacity() : -2;
    }

    /**
     * After loading, bounds go only to the inner drawable, so this object's own getBounds() keeps
     * its earlier value.
     */
    public final void setBounds(final Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        } else {
            super.setBounds(bounds);
        }
    }

    public final void setBounds(final int left, final int top, final int right, final int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        } else {
            super.setBounds(left, top, right, bottom);
        }
    }
}
