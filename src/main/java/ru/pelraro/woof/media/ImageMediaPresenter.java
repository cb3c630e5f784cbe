/*
 * Shows a still image for a three-second countdown. bind makes imageView visible and asks the
 * loader for a MAX_THUMBNAIL image. The countdown can begin only after a bitmap other than
 * TINY_THUMBNAIL has been displayed and loaded is set. A start that arrives earlier is ignored,
 * and onResult starts the timer itself if the presenter is active by then. recycle hides the view,
 * resets the countdown, detaches from the loader and clears loaded.
 */
package ru.pelraro.woof.media;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.util.ViewUtils;

public class ImageMediaPresenter extends CountdownMediaPresenter {

    public ImageView imageView;

    /**
     * Package-private; ImageMediaPresenterInjected.create fills it in.
     */
    ImageLoader loader;

    /**
     * Gates start so the countdown never runs over an empty view; it is set in onResult and
     * cleared in recycle.
     */
    private boolean loaded;

    private final ImageLoader.ImageCallback<ImageLoader.ImageRequest> loadListener = new ImageLoader.ImageCallback<ImageLoader.ImageRequest>() {
        @Override
        public final ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onFailure() {

        }

        @Override
        public final void onResult(ImageLoader.ImageRequest request, ImageQuality loadedQuality) {
            // Results that are not bitmaps are ignored, so loaded stays false and start stays a
            // no-op.
            if (request instanceof ImageLoader.BitmapImageRequest) {
                ImageLoader.BitmapImageRequest gifRequest = (ImageLoader.BitmapImageRequest) request;
                Bitmap bitmap = gifRequest.bitmap;
                // the tiny thumbnail is never shown
                if (loadedQuality != ImageQuality.TINY_THUMBNAIL) {
                    imageView.setImageBitmap(bitmap);
                    loaded = true;
                    if (active) {
                        // restartTimer skips the loaded check in start. If a timer is already
                        // running, startTimer cancels it and continues from the last recorded
                        // remainingMillis.
                        restartTimer();
                    }
                }
            }
        }
    };

    @Override
    public final void bind(MediaItem<?> item) {
        // Throws IllegalStateException if imageView was never set, before any view is touched.
        checkInitialized();
        ViewUtils.setVisible(imageView, true);
        super.bind(item);
        loader.bind(item, loadListener);
    }

    @Override
    public final void unbind() {
        checkInitialized();
        recycle();
    }

    @Override
    public final void recycle() {
        checkInitialized();
        ViewUtils.setVisible(imageView, false);
        super.recycle();
        // Detaching the listener stops late results from an earlier item from reaching this view.
        loader.unbind(loadListener);
        // Cleared so a start before the next image arrives does nothing.
        loaded = false;
    }

    @Override
    public final void start() {
        checkInitialized();
        // Before the image has loaded, start returns without starting the timer.
        if (loaded) {
            super.start();
        }
    }

    @Override
    public final void stop() {
        checkInitialized();
        super.stop();
    }

    @Override
    public final void pause() {
        checkInitialized();
        super.pause();
    }

    @Override
    protected final long getDuration() {
        // Each full run lasts 3000 ms; a resumed run uses the remaining time instead.
        return TimeUnit.SECONDS.toMillis(3);
    }

    private void checkInitialized() {
        if (imageView == null) {
            throw new IllegalStateException(ImageMediaPresenter.class.getSimpleName() + " was not initialized");
        }
    }
}
