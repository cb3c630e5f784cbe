/*
 * Shows a still image message on a message page through an injected ImageGifPresenter. bindView
 * hands the page's image view and progress bar to the presenter and gives the presenter's media
 * cache a callback for that view. bindMessage attaches the message to the presenter and loader on
 * a black bubble. unbind clears the view and detaches the loader and cache.
 */
package ru.pelraro.woof.chat.page;

import android.graphics.Color;
import android.widget.ImageView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.media.ImageGifPresenter;
import ru.pelraro.woof.media.ImageGifLoadCallback;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.StrokeProgressView;

public class ImageHolder extends MessageHolder {
    private ImageView imageView;

    ImageGifPresenter presenter;

    @Override
    public final void bindMessage(ChatMessage message) {
        // A message that is not a MediaMessage throws ClassCastException here.
        MediaMessage chatItem = (MediaMessage) message;
        // The scale type is reset to fit-center on every bind, so a reused view never keeps an
        // earlier scale.
        ImageScaleType.FIT_CENTER.applyImageScale(imageView);
        ImageGifPresenter presenter = this.presenter;
        // Playback of the previous message is stopped before the presenter takes the new one.
        presenter.stop();
        presenter.chatMessage = chatItem;
        ViewUtils.setVisible(presenter.imageView, true);
        presenter.loader.bind(chatItem, presenter.loadListener);

        setBubbleColor(Color.BLACK);
    }

    @Override
    public final void bindView(MessagePageView pageView) {
        super.bindView(pageView);
        imageView = (ImageView) pageView.findViewById(R.id.image);
        StrokeProgressView progressView = (StrokeProgressView) pageView.findViewById(R.id.view_progress);
        // presenter must already be injected; its imageView, cache listener and progressView all
        // come from this page.
        ImageGifPresenter presenter = this.presenter;
        ImageView view = presenter.imageView = imageView;
        presenter.mediaCache.listener = new ImageGifLoadCallback(presenter, view);
        this.presenter.progressView = progressView;
    }

    @Override
    public final void unbind() {
        // The presenter's message is cleared and its drawable set to null, so a recycled page
        // shows nothing stale.
        ImageGifPresenter presenter = this.presenter;
        presenter.stop();
        presenter.chatMessage = null;
        presenter.stop();
        ViewUtils.setVisible(presenter.imageView, false);
        presenter.imageView.setImageDrawable(null);
        presenter.loader.unbind(presenter.loadListener);
        presenter.mediaCache.close();
    }

    @Override
    public final MediaPresenter getPresenter() {
        return presenter;
    }
}
