/*
 * Plays a video message through VideoPresenter, which attachView gives the player view, the image
 * view and the progress view. videoController must therefore be set before attachView runs.
 * bindMessage shows the container, image and progress view, applies the current scale to both
 * image and player, binds the presenter and sets a black background. unbind hides the container
 * and image, and puts the progress view back to INVISIBLE only if bind found it not visible. The
 * scale type defaults to CENTER_CROP.
 */
package ru.pelraro.woof.chat.page;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.loader.ImageLoader;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.media.VideoPresenter;
import ru.pelraro.woof.widget.StrokeProgressView;
import ru.pelraro.woof.widget.exo.ExoVideoView;

public class VideoPage extends BasePage {

    VideoPresenter videoController;

    ImageLoader loader;

    private View videoContainer;
    private ExoVideoView playerView;
    private ImageView imageView;

    private StrokeProgressView progressView;

    /**
     * The default crops to fill the area, unlike ImagePage's FIT_CENTER.
     */
    private ImageScaleType scaleType = ImageScaleType.CENTER_CROP;

    // Set once bind had to make a hidden progress view visible; unbind then hides it again
    private boolean progressHiddenByVideo = false;

    @Override
    final void bindMessage(ChatMessage message) {
        ChatVideoMessage chatVideo = (ChatVideoMessage) message;

        videoContainer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        // For example, a progress view that was GONE or INVISIBLE sets the flag, while one that
        // was already VISIBLE leaves it as it is.
        if (progressView.getVisibility() != View.VISIBLE) {
            progressHiddenByVideo = true;
        }
        progressView.setVisibility(View.VISIBLE);

        scaleType.applyImageScale(imageView);
        // The same scale type is applied to both the image and the player, so they line up.
        scaleType.applyVideoScale(playerView);

        videoController.bind(chatVideo);

        setBackgroundColor(Color.BLACK);
    }

    @Override
    public final void setContentScaleType(ImageScaleType scaleType) {
        // refresh() runs only on an actual change, so repeated calls with the same type do not
        // rebind.
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
            refresh();
        }
    }

    @Override
    public final void attachView(MessagePageView view) {
        super.attachView(view);

        videoContainer = view.findViewById(R.id.video);
        imageView = (ImageView)view.findViewById(R.id.image);
        playerView = (ExoVideoView) view.findViewById(R.id.player_view);
        progressView = (StrokeProgressView) view.findViewById(R.id.view_progress);

        // The presenter owns both views from here on; bindMessage only toggles the visibility of
        // the image view.
        videoController.bindViews(playerView, imageView);
        videoController.progressView = progressView;
    }

    @Override
    public final void unbind() {
        videoContainer.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        if (progressHiddenByVideo) {
            // The view is restored to INVISIBLE rather than GONE, so a progress view that started
            // out GONE ends up INVISIBLE.
            progressView.setVisibility(View.INVISIBLE);
        }

        videoController.unbind();
    }

    @Override
    final MediaPresenter getProgressTarget() {
        return videoController;
    }
}
