/*
 * Shows a sticker message as a centred still image, with a timed progress presenter driving the
 * progress view. attachView must run before bindMessage and unbind, because it looks up the image
 * view and hands the progress view to gifController. gifController must already be set from
 * outside the class. bindMessage loads the sticker through Glide only when the device is online,
 * then binds the presenter and sets the page background. unbind hides and clears the image and
 * unbinds the presenter.
 */
package ru.pelraro.woof.chat.page;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.StickerMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.media.FixedDurationMediaPresenter;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.widget.StrokeProgressView;

public class GifPage extends BasePage {
    /**
     * Assigned by the injecting subclass's create(); if it is still null, attachView throws a
     * NullPointerException.
     */
    FixedDurationMediaPresenter gifController;

    private ImageView imageView;

    @Override
    final void bindMessage(ChatMessage message) {
        // The message must be a StickerMessage, otherwise the cast throws ClassCastException.
        StickerMessage chatGif = (StickerMessage) message;

        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER);

        // When offline, no request is made, but the presenter is still bound and the background is
        // still set below.
        if (ConnectionUtils.isOnline(pageView.getContext())) {
            Glide.with(pageView.getContext())
                    .load(chatGif.getStickerUrl(pageView.getContext()))
                    .asBitmap()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        gifController.bind(chatGif);

        setBackgroundColor(getBackgroundColor(imageView.getResources(), chatGif));
    }

    @Override
    public final void attachView(MessagePageView view) {
        super.attachView(view);

        imageView = (ImageView) view.findViewById(R.id.image);

        StrokeProgressView progressView = (StrokeProgressView) view.findViewById(R.id.view_progress);
        gifController.progressView = progressView;
    }

    @Override
    public final void unbind() {
        imageView.setVisibility(View.GONE);
        // Clearing the bitmap keeps an earlier sticker from reappearing on an offline rebind,
        // because bindMessage then skips loading.
        imageView.setImageBitmap(null);

        gifController.unbind();
    }

    @Override
    final MediaPresenter getProgressTarget() {
        return gifController;
    }
}
