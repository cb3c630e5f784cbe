/*
 * Shows a chat photo in a RoundedMediaView for a three-second countdown. bind casts the item to
 * ChatPhotoMessage, sizes the view from the message's dimensions, and asks the loader for a
 * MAX_THUMBNAIL image. Each bitmap result is shown, marks loaded, and resizes the view to the
 * bitmap. If the presenter is active, the result also starts the timer. start works only once
 * loaded is true. unbind drops the message and recycle hides the view, resets the timer and
 * detaches from the loader.
 */
package ru.pelraro.woof.media;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

import ru.pelraro.woof.chat.memechat.RoundedMediaView;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.util.ViewUtils;

public class RoundedMediaPresenter extends CountdownMediaPresenter {

    public RoundedMediaView roundedView;

    /**
     * Set by the first bitmap result and cleared by recycle; start checks it.
     */
    boolean loaded;

    public ImageLoader loader;

    /**
     * Set in bind; it can be null if bind received null, and then the early resize is skipped.
     */
    private ChatPhotoMessage photoMessage;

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
            if (request instanceof ImageLoader.BitmapImageRequest) {
                ImageLoader.BitmapImageRequest gifRequest = (ImageLoader.BitmapImageRequest) request;

                Bitmap bitmap = gifRequest.bitmap;

                // Unlike ImageMediaPresenter, every bitmap quality is shown here, including tiny
                // thumbnails.
                roundedView.setImageBitmap(bitmap);
                loaded = true;
                // Re-sizes to the actual bitmap after bind sized the view from the message's
                // stored dimensions.
                adjustSize(bitmap.getWidth(), bitmap.getHeight());
                if (active) {
                    // Starts or restarts the countdown. Any running timer is cancelled and the
                    // countdown resumes from the remainder last recorded.
                    restartTimer();
                }
            }
        }
    };

    @Override
    public final void bind(MediaItem<?> item) {
        checkInitialized();
        // Any non-null item that is not a ChatPhotoMessage throws ClassCastException here; null
        // passes the cast.
        photoMessage = (ChatPhotoMessage) item;
        ViewUtils.setVisible(roundedView, true);
        if (photoMessage != null) {
            adjustSize(photoMessage.getWidth(), photoMessage.getHeight());
        }
        super.bind(item);
        loader.bind(item, loadListener);
    }

    @Override
    public final void unbind() {
        checkInitialized();
        // Cleared before recycle so no stale message is left after unbind; recycle itself keeps
        // it, so that bind can replace it.
        photoMessage = null;
        recycle();
    }

    @Override
    public final void recycle() {
        checkInitialized();
        ViewUtils.setVisible(roundedView, false);
        super.recycle();
        loader.unbind(loadListener);
        loaded = false;
    }

    @Override
    public final void start() {
        checkInitialized();
        // Ignored until a bitmap has arrived; the load callback starts an active presenter itself.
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
        return TimeUnit.SECONDS.toMillis(3);
    }

    private void checkInitialized() {
        // Thrown if roundedView was never assigned.
        if (roundedView == null) {
            throw new IllegalStateException(ImageMediaPresenter.class.getSimpleName() + " was not initialized");
        }
    }

    final void adjustSize(int width, int height) {
        // Skips only when both dimensions are 0; one zero side is still passed to the strategy.
        if (width != 0 || height != 0) {
            // relayout only when the view strategy reports a size change
            if (roundedView.getStrategy().setVideoSize(width, height)) {
                roundedView.requestLayout();
            }
        }
    }

}
