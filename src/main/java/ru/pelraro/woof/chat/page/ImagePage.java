/*
 * Shows an image-style message through ImageMediaPresenter, which does the loading and progress
 * work. attachView hands that presenter both the image view and the progress view, so it must run
 * before any bind. The scale type defaults to FIT_CENTER, is reapplied to the image view on every
 * bind, and setting it calls refresh(). The background is fixed to black once, at attach time.
 */
package ru.pelraro.woof.chat.page;

import android.graphics.Color;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.media.ImageMediaPresenter;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.widget.StrokeProgressView;

public class ImagePage extends BasePage {
    private ImageView imageView;

    ImageMediaPresenter imageController;

    private ImageScaleType scaleType = ImageScaleType.FIT_CENTER;

    @Override
    public final void bindMessage(ChatMessage message) {
        // The message must be a ChatStickerMessage, otherwise the cast throws ClassCastException.
        ChatStickerMessage chatMessage = (ChatStickerMessage)message;

        scaleType.applyImageScale(imageView);

        imageController.bind(chatMessage);
    }

    @Override
    public final void setContentScaleType(ImageScaleType scaleType) {
        this.scaleType = scaleType;
        // This refreshes even when the new scale type equals the current one, unlike VideoPage.
        refresh();
    }

    @Override
    public final void attachView(MessagePageView view) {
        super.attachView(view);

        imageView = (ImageView) view.findViewById(R.id.image);

        StrokeProgressView progressView = (StrokeProgressView) view.findViewById(R.id.view_progress);
        imageController.imageView = imageView;
        imageController.progressView = progressView;

        // The background is set here rather than per bind, so every message shown on this page
        // keeps a black background.
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public final void unbind() {
        // Only the presenter is unbound; the image view's visibility is left as it is.
        imageController.unbind();
    }

    @Override
    final MediaPresenter getProgressTarget() {
        return imageController;
    }
}
