/*
 * Plays an animated GIF in a plain ImageView and reports progress and completion through
 * MediaPresenter; it does what GifMediaPresenter does, without view resizing. loadListener sends
 * original-quality GIF results to mediaCache, whose listener (for example ImageGifLoadCallback)
 * sets gifDrawable and attaches gifListener. Other results are shown as still bitmaps. start runs
 * the drawable and polls progress every 50 ms through progressTicker. pause, stop and a completed
 * loop cancel the polling. imageView must be set before start, stop or pause.
 */
package ru.pelraro.woof.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;
import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.chat.memechat.GifFileLoader;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaStoreBase;

public class ImageGifPresenter extends MediaPresenter {

    public ImageView imageView;

    public GifFileLoader mediaCache;

    public ImageLoader loader;

    /**
     * Null until the GIF listener assigns it; until then start, stop and progress polling leave
     * the drawable alone.
     */
    public GifDrawable gifDrawable;

    public MediaMessage chatMessage;

    /**
     * Saves chatMessage after a still-bitmap result; it must be set whenever chatMessage is.
     */
    public MediaStoreBase itemUpdater;

    public final ImageLoader.ImageCallback<ImageLoader.ImageRequest> loadListener = new ImageLoader.ImageCallback<ImageLoader.ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.ORIGINAL;
        }

        @Override
        public final void onStart() {
            // Clears the previous drawable so a recycled ImageView does not show old content
            // during the load.
            imageView.setImageDrawable(null);
        }

        @Override
        public final void onFailure() {

        }

        @Override
        public final void onResult(ImageLoader.ImageRequest request, ImageQuality loadedQuality) {
            // Only an ORIGINAL-quality GifResult is animated; every other result takes the
            // still-image branch.
            if (loadedQuality == ImageQuality.ORIGINAL && request instanceof ImageLoader.GifResult) {
                mediaCache.load((ImageLoader.GifResult) request);
                // start is a no-op until gifDrawable exists; the GIF load listener starts an
                // active presenter when the drawable is ready.
                if (active) {
                    start();
                }
            } else {
                // A non-GIF result is assumed to be a BitmapImageRequest; any other request type
                // throws ClassCastException on this cast.
                ImageLoader.BitmapImageRequest gifRequest = (ImageLoader.BitmapImageRequest) request;
                Bitmap bitmap = gifRequest.bitmap;

                imageView.setImageBitmap(bitmap);
                if (chatMessage != null) {
                    itemUpdater.save(chatMessage);
                }
            }
        }
    };

    /**
     * Reports position divided by duration, for example 300 ms into a 1200 ms GIF gives 0.25; a
     * zero duration yields 0 instead of NaN or Infinity.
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
            // The ticker keeps itself alive only while active and a drawable exists.
            if (active && hasDrawable()) {
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Fires on every completed loop and reports the content finished each time.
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
            // Avoids restarting a drawable that is already playing.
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
            gifDrawable.stop();
            // Removal happens only when a drawable exists, since the ticker stops re-posting
            // without one.
            ReleaseUtils.removeCallbacks(progressTicker);
        }
    }

    @Override
    public final void pause() {
        checkInitialized();
        if (hasDrawable()) {
            gifDrawable.pause();
        }
        // Always cancels pending progress updates, even when no drawable has loaded yet.
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    @Override
    final void onContentFinished() {
        super.onContentFinished();
        // Stops polling once the finish has been reported and progress set to 1.
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    final void scheduleProgressUpdate() {
        // 50 ms between progress updates.
        ReleaseUtils.postDelayed(progressTicker, 50);
    }

    final boolean hasDrawable() {
        return gifDrawable != null;
    }

    public final void checkInitialized() {
        if (imageView == null) {
            throw new IllegalStateException(ImageMediaPresenter.class.getSimpleName() + " was not initialized");
        }
    }
}
