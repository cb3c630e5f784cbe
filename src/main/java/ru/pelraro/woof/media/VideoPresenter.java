/*
 * Plays a video in an ExoVideoView, with a thumbnail ImageView covering it until the player is
 * ready. The calls must come in order: bindViews first (it creates the player from controller),
 * then bind(item), then start, pause or stop, then unbind or recycle. The loader fetches the
 * thumbnail; when it succeeds or fails, updateSource makes sure the player has the item's URL.
 * playerListener hides the thumbnail when the player is ready, shows it again on error, and
 * reports completion while active. progressTicker polls the player every 50 ms while active.
 */
package ru.pelraro.woof.media;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ru.pelraro.ui.thread.ReleaseUtils;
import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaItem;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.exo.ExoVideoView;
import ru.pelraro.woof.widget.exo.DefaultMeasureStrategy;
import ru.pelraro.woof.widget.exo.VideoPlayer;
import ru.pelraro.woof.widget.exo.ExoPlayerFactory;
import ru.pelraro.woof.widget.exo.PlayerListener;

public class VideoPresenter extends MediaPresenter {

    /**
     * Passed to ExoPlayerFactory in bindViews, so it must be set before bindViews;
     * VideoPresenterInjected.create does this.
     */
    VideoCache controller;

    ImageLoader loader;

    /**
     * Created only in bindViews; recycle calls pause and destroy on it.
     */
    private VideoPlayer player;

    private ExoVideoView videoView;

    private ImageView thumbView;

    /**
     * Read by updateSource; it is null after unbind, which makes updateSource do nothing.
     */
    private MediaItem<?> mediaItem;

    private final PlayerListener playerListener = new PlayerListener() {

        @Override
        public final void onLoading() {

        }

        @Override
        public final void onReady() {
            // Once the player can render, the thumbnail no longer needs to cover the video.
            ViewUtils.setVisible(thumbView, false);
            if (active) {
                scheduleProgressUpdate();
            }
        }

        @Override
        public final void onCompletion() {
            // Completion counts only while active, so an inactive presenter never reports a
            // finish.
            if (active) {
                onContentFinished();
            }
        }

        @Override
        public final void onError() {
            // Showing the thumbnail again keeps an image on screen when playback fails.
            ViewUtils.setVisible(thumbView, true);
        }
    };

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
            // Even without a thumbnail, the video source is still set.
            updateSource();
        }

        @Override
        public final void onResult(ImageLoader.ImageRequest request, ImageQuality loadedQuality) {
            // Every result is assumed to be a BitmapImageRequest; another type would throw
            // ClassCastException.
            ImageLoader.BitmapImageRequest gifRequest = (ImageLoader.BitmapImageRequest) request;
            // the drawable is created once and cached on the request
            if (gifRequest.drawable == null) {
                gifRequest.drawable = new BitmapDrawable(gifRequest.bitmap);
            }
            thumbView.setImageDrawable(gifRequest.drawable);
            // Setting the source after the thumbnail is shown means the thumbnail is displayed
            // before the video starts loading when bind had no URL.
            updateSource();
        }
    };

    private final Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            // Requires bindViews to have created the player. For example, 2500 ms into a 10000 ms
            // video reports 0.25; a zero duration reports 0 instead of NaN.
            final long duration = player.getDuration();
            if (duration == 0) {
                setContentProgress(0);
            } else {
                setContentProgress(player.getCurrentPosition() / (float) duration);
            }
            // Keeps polling while active, even if the player is buffering or paused by the player
            // itself.
            if (active) {
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Must be called before any other method; checkInitialized tests the videoView set here.
     */
    public final void bindViews(ExoVideoView videoView, ImageView thumbView) {
        this.videoView = videoView;
        this.thumbView = thumbView;
        // Each call creates a new player with the current controller.
        player = ExoPlayerFactory.create(videoView, controller);
        player.setMeasureStrategy(new DefaultMeasureStrategy());
    }

    public final void bind(MediaItem<?> item) {
        checkInitialized();
        mediaItem = item;
        // Both views are shown; the thumbnail stays on top until playerListener.onReady hides it.
        ViewUtils.setVisible(thumbView, true);
        ViewUtils.setVisible(videoView, true);
        // The listener is attached again here because recycle detaches it.
        player.setListener(playerListener);
        if (item.media.url != null) {
            player.setSource(item.media.url);
            // Rewinds so a reused player starts the new item from its beginning.
            player.seekTo(0);
        }
        // If bind already set this URL, updateSource finds it equal to player.getSource() and
        // leaves playback alone.
        loader.bind(item, loadListener);
    }

    public final void unbind() {
        checkInitialized();
        recycle();
        // Cleared after recycle so a late loader callback cannot set a source.
        mediaItem = null;
    }

    public final void recycle() {
        checkInitialized();
        // Only the video view is hidden; the thumbnail keeps its current visibility.
        ViewUtils.setVisible(videoView, false);
        loader.unbind(loadListener);
        ReleaseUtils.removeCallbacks(progressTicker);
        // The listener is detached before pause and destroy, so any callback those calls raise
        // does not reach this presenter.
        player.setListener(null);
        player.pause();
        player.destroy();
    }

    @Override
    public final void start() {
        checkInitialized();
        // There is no loaded check here; progress polling begins at once and reads the player even
        // before it is ready.
        player.start();
        scheduleProgressUpdate();
    }

    @Override
    public final void pause() {
        checkInitialized();
        player.pause();
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    @Override
    public final void stop() {
        checkInitialized();
        player.pause();
        // stop differs from pause only by rewinding to the start.
        player.seekTo(0);
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    private void checkInitialized() {
        if (videoView == null) {
            throw new IllegalStateException(VideoPresenter.class.getSimpleName() + " was not initialized");
        }
    }

    @Override
    final void onContentFinished() {
        super.onContentFinished();
        // Progress polling stops once the finish has been reported and progress set to 1.
        ReleaseUtils.removeCallbacks(progressTicker);
    }

    private void scheduleProgressUpdate() {
        // Schedules one poll 50 ms ahead; progressTicker re-posts itself while active.
        ReleaseUtils.postDelayed(progressTicker, 50);
    }

    private void updateSource() {
        // After the thumbnail loads or fails, the URL is set only if it differs from the current
        // one. This avoids resetting a video that is already playing.
        final String mediaUrl = mediaItem != null
                ? mediaItem.media.url
                : null;
        if (mediaUrl != null && !mediaUrl.equals(player.getSource())) {
            player.setSource(mediaUrl);
            player.seekTo(0);
            // An inactive presenter gets the new source but waits for an explicit start.
            if (active) {
                start();
            }
        }
    }

}
