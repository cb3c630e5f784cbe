/*
 * Shows a video message row. It plays the message's media URL in a loop with a thumbnail over it
 * until the player is ready. For the user's own messages that are still in flight, it draws an
 * upload progress overlay. Binding always goes through bindMessage, which sets the progress
 * colour, toggles the overlay, attaches the player listener, requests thumbnails and loads the
 * video. While attached, the view listens to the upload manager to refresh that overlay. The
 * timer, timerTask, elapsedSeconds and progressModel fields are shared with the click listener and
 * tick task that drive the playback arc.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.ChatStateHolder;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatSession;
import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.loader.ThumbnailLoaderBase2;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.screen.pts.PtsArcDrawable;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.widget.OutgoingProgressDrawable;
import ru.pelraro.woof.widget.exo.ExoVideoView;
import ru.pelraro.woof.widget.exo.PlayerListener;
import ru.pelraro.woof.widget.exo.VideoPlayer;

@SuppressLint("ViewConstructor")
public class PtsMessageView extends BaseMessageView {

    ThumbnailLoaderBase2 thumbnailLoader;
    ImageLoader imageLoader;
    BaseUploadManager playbackController;
    Subscription listenerRegistration;
    VideoCache balanceController;

    /* views */
    ImageView thumbnailView;
    OutgoingProgressDrawable progressIndicator;
    PtsArcDrawable progressModel;
    ExoVideoView videoView;
    View timelineView;

    VideoPlayer videoPlayer;
    ChatStateHolder messageGroup;

    int retryCount;

    /**
     * Both setBoundMessage and accept go through bindMessage, so each binding path loads the
     * video. bindMessage calls super.setBoundMessage to avoid looping back into this override.
     */
    @Override
    public void setBoundMessage(ChatMessage boundMessage) {
        bindMessage((ChatSession) boundMessage);
    }

    @Override
    public void accept(Object item) {
        bindMessage((ChatSession) item);
    }

    public PtsMessageView(Context context, MessageViewListener listener) {
        super(context, listener);
    }

    @Override
    protected void onAttachedToWindow() {
        // A reattached view re-shows the overlay for a message that is still unsent or uploading.
        super.onAttachedToWindow();
        ChatMessage msg = getBoundMessage();
        if (msg != null && canPlay(msg)) {
            startProgress(msg);
        }
        // The registration is kept so onDetachedFromWindow can unregister it; otherwise a detached
        // view would go on receiving upload changes.
        listenerRegistration = playbackController.addListener(CallbackHolder.createAsync(BaseUploadManager.ChangeListener.class, new BaseUploadManager.ChangeListener() {
            @Override
            public void onItemAdded(ChatMessage message) {
                // nothing to do
            }

            @Override
            public void onItemRemoved(ChatMessage message) {
                thumbnailView.setVisibility(INVISIBLE);
            }

            @Override
            public void onItemChanged(ChatMessage message) {
                // Refreshes the progress only when the changed item is the message this view is
                // bound to.
                if (getBoundMessage() == message) {
                    startProgress(message);
                }
            }
        }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching without having attached leaves the registration null, so the check prevents a
        // null call.
        if (listenerRegistration != null) {
            listenerRegistration.unregister();
            listenerRegistration = null;
        }
        stopProgress();
    }

    private void bindMessage(final ChatSession chatSession) {
        // The arc colour is taken from the new message before binding, so it is correct on first
        // draw.
        progressModel.color = resolveTextColor(chatSession);
        super.setBoundMessage(chatSession);
        if (canPlay(chatSession)) {
            startProgress(chatSession);
        } else {
            stopProgress();
        }
        videoPlayer.setListener(playerListener);
        imageLoader.bind(chatSession, thumbnailListener);
        requestThumbnail();
        loadVideo(chatSession);
    }

    private void stopProgress() {
        progressIndicator.stop();
        progressIndicator.setOverlayVisible(false);
    }

    private void startProgress(ChatMessage boundMessage) {
        progressIndicator.start();
        progressIndicator.setOverlayVisible(true);
        // An own message that is neither sent nor uploading shows a full overlay at 100; otherwise
        // the upload manager's current progress is shown.
        if (!isSent(boundMessage) && !playbackController.isUploading(boundMessage)) {
            progressIndicator.setProgress(100);
        } else {
            progressIndicator.setProgress(playbackController.getProgress(boundMessage));
        }
    }

    /**
     * True only for the user's own messages that are unsent or still uploading. It controls the
     * overlay, the thumbnail, and whether a click cancels the upload or starts playback.
     */
    boolean canPlay(ChatMessage chatSession) {
        return isOwnMessage(chatSession) && (!isSent(chatSession)
                || playbackController.isUploading(chatSession));
    }

    int elapsedSeconds;

    Timer timer;
    TimerTask timerTask;

    private final ImageLoader.ImageCallback<ImageLoader.BitmapImageRequest> thumbnailListener = new ImageLoader.ImageCallback() {
        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(ImageLoader.ImageRequest request, ImageQuality quality) {
            ImageLoader.BitmapImageRequest bitmapRequest = (ImageLoader.BitmapImageRequest) request;
            // The thumbnail bitmap is shown only while the message is in flight, but the video is
            // loaded in either case.
            if (canPlay(getBoundMessage())) {
                thumbnailView.setVisibility(VISIBLE);
                thumbnailView.setImageBitmap(bitmapRequest.bitmap);
            }
            loadVideo((ChatSession) getBoundMessage());
        }

        // Even when the thumbnail fails, the video still loads if a message is bound.
        @Override
        public void onFailure() {
            ChatSession boundMessage =(ChatSession) getBoundMessage();
            if (boundMessage != null) {
                loadVideo(boundMessage);
            }
        }
    };

    private int pendingSeekPosition;

    private void loadVideo(final ChatSession chatSession) {
        String videoUrl = chatSession.media.url;
        // A null or empty URL loads nothing.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setSource(videoUrl);
            // pendingSeekPosition is reset to 0 right after use, so only the next load starts from
            // it.
            videoPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
            videoPlayer.start();
            videoView.setPlayWhenReady();
        }
    }

    private final PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onLoading() {
        }

        @Override
        public void onReady() {
            // Hides the thumbnail once the player can show frames.
            thumbnailView.setVisibility(INVISIBLE);
        }

        @Override
        public void onCompletion() {
            // Reloading on completion makes the video loop.
            loadVideo((ChatSession) getBoundMessage());
        }

        @Override
        public void onError() {
        }
    };

    @Override
    public void unbind() {
        // Releases the thumbnail callback and the player before the message is cleared. The parent
        // calls this when a different message replaces the bound one.
        imageLoader.unbind(thumbnailListener);
        videoPlayer.setListener(null);
        videoPlayer.pause();
        videoPlayer.destroy();
        super.unbind();
    }

    int lastPosition;

    public final void resetPlayback(final ChatSession chatSession) {
        // Acts only when this view is still bound to the given message. The click listener calls
        // it on every row, so rows showing other messages are left alone.
        if (getBoundMessage() != null && getBoundMessage() == chatSession) {
            videoView.setPlayWhenReady();
            if (timer != null) {
                timer.cancel();
                // Nulling the timer also stops any pending tick from rescheduling, because each
                // tick checks for null first.
                timer = null;
            }
            progressModel.setElapsed(0);
            timelineView.postInvalidateOnAnimation();
        }
    }

    void requestThumbnail() {
        // Requests a tiny thumbnail only while the message has no media URL. An IOException is
        // printed and otherwise ignored.
        if (getBoundMessage() != null && ((ChatSession) getBoundMessage()).media.url == null) {
            try {
                thumbnailLoader.loadThumbnail(getBoundMessage(), ImageQuality.TINY_THUMBNAIL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
