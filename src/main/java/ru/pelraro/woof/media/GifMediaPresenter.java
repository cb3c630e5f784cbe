/*
 * Plays an animated GIF inside a GifMediaView and reports progress and completion through
 * MediaPresenter. The caller sets the public fields, including gifView, which start, stop and
 * pause require. loadListener receives ImageLoader results: an original-quality GIF result goes to
 * mediaCache, whose GifLoadListener (for example GifLoadCallback) later sets gifDrawable and
 * attaches gifListener, while any other result is shown as a still bitmap. Once a drawable exists,
 * start plays it and posts progressTicker every 50 ms. pause, stop and a finished loop remove that
 * ticker.
 */
package ru.pelraro.woof.media;

import android.graphics.Bitmap;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.chat.memechat.GifFileLoader;
import ru.pelraro.woof.chat.memechat.GifMediaView;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStoreBase;

public class GifMediaPresenter extends MediaPresenter {

    public GifMediaView gifView;

    public GifFileLoader mediaCache;

    public ImageLoader loader;

    /**
     * Stays null until a GIF has been loaded; start, stop and the ticker do nothing with the
     * drawable while it is null.
     */
    public pl.droidsonroids.gif.GifDrawable gifDrawable;

    public ChatPhotoMessage photoMessage;

    /**
     * Used only to save photoMessage after a still-bitmap result.
     */
    public MediaStoreBase itemUpdater;

    /**
     * Requests ORIGINAL quality, which is the only quality that takes the GIF branch in onResult.
     */
    public final ImageLoader.ImageCallback<ImageLoader.ImageRequest> loadListener = new ImageLoader.ImageCallback<ImageLoader.ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.ORIGINAL;
        }

        @Override
        public final void onStart() {
            // Clears the previous image so a reused view does not show stale content while
            // loading.
            gifView.setImageBitmap(null);
        }

        @Override
        public final void onFailure() {

        }

        @Override
        public final void onResult(ImageLoader.ImageRequest request, ImageQuality loadedQuality) {
            // Only an ORIGINAL-quality GifResult is treated as animation; lower qualities or
            // bitmap results fall through to the still-image branch.
            if (loadedQuality == ImageQuality.ORIGINAL && request instanceof ImageLoader.GifResult) {
                mediaCache.load((ImageLoader.GifResult) request);
                resizeToItem();
                // start does nothing until gifDrawable is set; the GIF load listener starts an
                // active presenter itself once the drawable arrives.
                if (active) {
                    start();
                }
            } else {
                // Any result that is not an original GIF is assumed to be a BitmapImageRequest;
                // another type would throw ClassCastException here.
                ImageLoader.BitmapImageRequest gifRequest = (ImageLoader.BitmapImageRequest) request;
                Bitmap bitmap = gifRequest.bitmap;

                gifView.setImageBitmap(bitmap);
                // Sizes the view to the decoded bitmap, which can differ from the message's stored
                // dimensions used by resizeToItem.
                adjustSize(bitmap.getWidth(), bitmap.getHeight());
                if (photoMessage != null) {
                    // Runs only while a message is bound, and itemUpdater must be set in that
                    // case.
                    itemUpdater.save(photoMessage);
                }
            }
        }
    };

    /**
     * Converts playback position to a 0..1 fraction: a 2000 ms GIF at position 500 gives 0.25. A
     * zero duration is reported as 0 rather than dividing by zero, which would give NaN or
     * Infinity.
     */
    public final Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            if (hasDrawable()) {
                final long duration = gifDrawable.getDuration();
                if (duration == 0) {
                    setContentProgress(0);
                } else {
                    setContentProgress(gifDrawable.getCurrentPosition() / (float) duration);
                }
            }
            // Re-posts itself only while active with a drawable, so deactivating the presenter or
            // clearing the drawable ends the polling.
            if (active && hasDrawable()) {
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Each completed loop reports the content as finished; loopNumber is not used.
     */
    public final pl.droidsonroids.gif.AnimationListener gifListener = new pl.droidsonroids.gif.AnimationListener() {
        @Override
        public final void onAnimationCompleted(int loopNumber) {
            onContentFinished();
        }
    };

    @Override
    public final void start() {
        checkInitialized();
        if (hasDrawable()) {
            // Checking isPlaying avoids calling start again on a drawable that is already running.
            if (!gifDrawable.isPlaying()) {
                gifDrawable.start();
            }
            scheduleProgressUpdate();
        }
    }

    @Override
    public final void stop() {
        checkInitialized();
        if (hasDrawable()) {
            // The ticker is removed only when a drawable exists; without one it does not re-post
            // itself anyway.
            gifDrawable.stop();
            ReleaseUtils.removeCallbacks(progressTicker);
        }
    }

    @Override
    public final void pause() {
        checkInitialized();
        if (hasDrawable()) {
            gifDrawable.pause();
        }
        // Removed whether or not a drawable exists, so progress updates stop after any pause.
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    @Override
    final void onContentFinished() {
        super.onContentFinished();
        // After the base class sets progress to 1 and notifies the listener, polling stops so
        // later ticks do not change the reported progress.
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    final void scheduleProgressUpdate() {
        // Posts one progress update 50 ms later; progressTicker re-posts itself, giving about 20
        // updates per second.
        ReleaseUtils.postDelayed(progressTicker, 50);
    }

    final boolean hasDrawable() {
        return gifDrawable != null;
    }

    public final void checkInitialized() {
        if (gifView == null) {
            throw new IllegalStateException(ImageMediaPresenter.class.getSimpleName() + " was not initialized");
        }
    }

    public final void resizeToItem() {
        // Uses the bound message's stored dimensions, so the view can be sized before any image
        // arrives.
        if (photoMessage != null) {
            adjustSize(photoMessage.getWidth(), photoMessage.getHeight());
        }
    }

    final void adjustSize(int width, int height) {
        // Skips only when both sizes are 0; a pair such as (0, 300) is still passed to the
        // strategy.
        if (width != 0 || height != 0) {
            // relayout only when the view strategy reports a size change
            if (gifView.getStrategy().setVideoSize(width, height)) {
                gifView.requestLayout();
            }
        }
    }
}
