/*
 * Plays a video message inline in a player that restarts at the end, and overlays upload progress
 * on the user's own messages. inflateContent runs once the base layout exists: it inflates the
 * video content into the container and creates the player and progress drawable. bindVideo then
 * picks a size strategy from the video's aspect ratio and binds the image loader. The loader's
 * result or failure starts playback from the remote url or, without one, from a local file path.
 * While attached, the view listens to the upload manager to refresh progress, and unbind stops and
 * destroys the player.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import life.o.R;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.util.CallbackHolder;
import ru.pelraro.woof.util.MediaUtils;
import ru.pelraro.woof.widget.OutgoingProgressDrawable;
import ru.pelraro.woof.widget.exo.ExoPlayerFactory;
import ru.pelraro.woof.widget.exo.ExoVideoView;
import ru.pelraro.woof.widget.exo.PlayerListener;
import ru.pelraro.woof.widget.exo.VideoPlayer;

@SuppressLint("ViewConstructor")
public class VideoMessageView extends BaseMessageView {

    VideoCache mediaSource;

    /**
     * Corner radius in pixels for the progress drawable; it must be set before inflateContent,
     * which passes it on through setupFrame.
     */
    int radius;

    BaseUploadManager downloadController;

    ImageLoader imageLoader;

    private ExoVideoView videoView;
    private VideoPlayer player;
    private OutgoingProgressDrawable progressDrawable;
    private Subscription registration;
    /**
     * The result and failure callbacks both start playback, so the video plays whether or not the
     * thumbnail loaded. Only onFailure checks for a null bound message.
     */
    private final ImageLoader.ImageCallback<ImageLoader.BitmapImageRequest> loadListener = new ImageLoader.ImageCallback() {

        @Override
        public ImageQuality getLoadType() {
            return ImageQuality.MAX_THUMBNAIL;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(ImageLoader.ImageRequest request, ImageQuality actualQuality) {
            final ChatVideoMessage message = (ChatVideoMessage) VideoMessageView.this.getBoundMessage();
            // The remote url comes first; otherwise getTitle2 is used as a file path, but only if
            // that file exists.
            String source = message.media.url;
            // Without a remote url, play the local file if it is still there
            if (TextUtils.isEmpty(source)) {
                String title = message.getTitle2();
                if (title != null && new File(title).exists()) {
                    source = title;
                }
            }
            // If neither source is available nothing is played, but a layout pass is still
            // requested.
            if (!TextUtils.isEmpty(source)) {
                player.setSource(source);
                player.seekTo(0);
                player.start();
                videoView.setPlayWhenReady();
            }
            // Asks for a layout pass so the view is measured again, for example with a measure
            // strategy bindVideo just set.
            videoView.requestLayout();
        }

        @Override
        public void onFailure() {
            final ChatVideoMessage message = (ChatVideoMessage) VideoMessageView.this.getBoundMessage();
            if (message != null) {
                String source = message.media.url;
                if (TextUtils.isEmpty(source)) {
                    String title = message.getTitle2();
                    if (title != null && new File(title).exists()) {
                        source = title;
                    }
                }
                if (!TextUtils.isEmpty(source)) {
                    player.setSource(source);
                    player.seekTo(0);
                    player.start();
                    videoView.setPlayWhenReady();
                }
                videoView.requestLayout();
            }
        }
    };

    private final PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onLoading() {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onCompletion() {
            // On completion the source is set again and playback restarts from zero, so the video
            // repeats for as long as it is bound.
            final ChatVideoMessage message = (ChatVideoMessage) VideoMessageView.this.getBoundMessage();
            String source = message.media.url;
            if (TextUtils.isEmpty(source)) {
                String title = message.getTitle2();
                if (title != null && new File(title).exists()) {
                    source = title;
                }
            }
            if (!TextUtils.isEmpty(source)) {
                player.setSource(source);
                player.seekTo(0);
                player.start();
                videoView.setPlayWhenReady();
            }
        }

        @Override
        public void onError() {

        }
    };

    public VideoMessageView(Context context, MessageViewListener listener) {
        super(context, listener);
    }

    final void inflateContent() {
        // With attachToRoot true, inflate returns container itself, so the lookups below search
        // the whole container.
        ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(getContentLayoutRes(), container, true);
        videoView = (ExoVideoView) content.findViewById(R.id.video_view);
        // One player is created for each view; unbind destroys it.
        player = ExoPlayerFactory.create(this, mediaSource);

        videoView.setScaleMode(ExoVideoView.ScaleMode.CROP);
        // The default size strategy is used until bindVideo learns the video's dimensions.
        player.setMeasureStrategy(ImageSizeConfigs.createDefaultImageSize(getResources()));
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While canOpenFullscreen holds, a click cancels the upload; otherwise the video's
                // visible bounds are reported to the listener.
                if (canOpenFullscreen(getBoundMessage())) {
                    downloadController.cancelUpload(getBoundMessage());
                } else {
                    Rect bounds = new Rect();
                    MediaUtils.getVisibleBounds(videoView, bounds);
                    actionListener.onMessageBounds((ChatVideoMessage) getBoundMessage(), bounds);
                }
            }
        });
        videoView.setOnLongClickListener(longClickListener);

        setupFrame(content);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        final ChatMessage message = getBoundMessage();
        if (message != null) {
            // Progress is shown again on reattach because onDetachedFromWindow reset it.
            if (canOpenFullscreen(message)) {
                startProgress(message);
            }
        }

        // The listener is wrapped by CallbackHolder.createAsync, and the subscription is kept so
        // detach can unregister it. onItemChanged compares by identity with the bound message.
        registration = downloadController.addListener(CallbackHolder.createAsync(BaseUploadManager.ChangeListener.class, new BaseUploadManager.ChangeListener() {
            @Override
            public void onItemAdded(ChatMessage message) {

            }

            @Override
            public void onItemRemoved(ChatMessage message) {

            }

            @Override
            public void onItemChanged(ChatMessage message) {
                if (VideoMessageView.this.getBoundMessage() == message) {
                    startProgress(message);
                }
            }
        }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (registration != null) {
            registration.unregister();
            registration = null;
        }
        // The overlay is hidden and stopped while the view is detached.
        resetProgress();
    }

    protected void setupFrame(ViewGroup content) {
        FrameLayout frame = (FrameLayout) content.findViewById(R.id.video_frame);
        // Installed as the frame's foreground so the progress is drawn over the video.
        progressDrawable = new OutgoingProgressDrawable(getContext(), radius);
        frame.setForeground(progressDrawable);
    }

    @Override
    final protected boolean hasCustomShape() {
        return true;
    }

    @Override
    public void setBoundMessage(ChatMessage message) {
        bindVideo((ChatVideoMessage) message);
    }

    @Override
    public void accept(Object object) {
        bindVideo((ChatVideoMessage) object);
    }

    public void bindVideo(ChatVideoMessage message) {
        super.setBoundMessage(message);
        if (canOpenFullscreen(message)) {
            startProgress(message);
        } else {
            resetProgress();
        }

        // A zero dimension leaves the current strategy in place. Example: 1280x720 gives about
        // 1.78 and uses the wide size, while 720x1280 gives 0.56 and uses the default size.
        if (message.getHeight() != 0 && message.getWidth() != 0) {
            SnipMeasureStrategy strategy;
            if ((float) message.getWidth() / message.getHeight() <= 1.33333F) {
                strategy = ImageSizeConfigs.createDefaultImageSize(getResources());
            } else {
                strategy = ImageSizeConfigs.createWideImageSize(getResources());
            }
            // The content size is given to the strategy before the player receives it.
            strategy.setVideoSize(message.getWidth(), message.getHeight());
            player.setMeasureStrategy(strategy);
        }
        player.setListener(playerListener);
        imageLoader.bind(message, loadListener);
    }

    protected int getContentLayoutRes() {
        return R.layout.video_message_content;
    }

    private boolean canOpenFullscreen(final ChatMessage message) {
        // True only for the user's own message that is either not yet sent or still uploading.
        return isOwnMessage(message) && (!isSent(message) || downloadController.isUploading(message));
    }

    private void resetProgress() {
        progressDrawable.stop();
        progressDrawable.setOverlayVisible(false);
    }

    private void startProgress(final ChatMessage message) {
        progressDrawable.start();
        progressDrawable.setOverlayVisible(true);
        // Real progress comes from the upload manager when the message is sent or uploading;
        // otherwise the overlay shows 100.
        if (isSent(message) || downloadController.isUploading(message)) {
            progressDrawable.setProgress(downloadController.getProgress(message));
        } else {
            progressDrawable.setProgress(100);
        }
    }

    @Override
    public final void unbind() {
        // The loader registration and player listener, whose callbacks call into the player, are
        // removed before the player is paused and destroyed.
        imageLoader.unbind(loadListener);
        player.setListener(null);
        player.pause();
        player.destroy();
        super.unbind();
    }
}
