/*
 * Shows a GIF message on a message page. bindView connects the page's image view and progress bar
 * to the injected GifMediaPresenter and points the presenter's media cache at a callback for this
 * view. bindMessage then sizes the view, attaches the new message to the presenter and loader, and
 * tints the bubble and border with the chat color. unbind reverses those steps and closes the
 * cache. Because of this order, bindView must run before any bind, and the presenter field must be
 * set before bindView.
 */
package ru.pelraro.woof.chat.page;

import android.annotation.SuppressLint;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.memechat.GifMediaView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.media.GifMediaPresenter;
import ru.pelraro.woof.media.GifLoadCallback;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.util.DeviceUtils;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.CornerBorderDrawable;
import ru.pelraro.woof.widget.StrokeProgressView;

/**
 * Sizes that are subtracted from the page size when the view's maximum size is computed in
 * bindMessage; cornerRadius also shapes the outline and the border.
 */
public class GifHolder extends MessageHolder {
    int topOffset;
    int bottomOffset;
    int cornerRadius;

    private GifMediaView gifView;

    GifMediaPresenter presenter;

    @Override
    @SuppressLint("NewApi")
    final void bindMessage(ChatMessage message) {
        // The message must be a MediaMessage, and it is later cast to ChatPhotoMessage, so any
        // other type throws ClassCastException.
        MediaMessage chatItem = (MediaMessage) message;
        // The limits are only refreshed once the page has a height; before layout, the fixed
        // strategy set in bindView stays. For example, a 1080 by 1920 page with offsets 200 and
        // 300 and radius 24 gives maxWidth 984 and maxHeight 1420.
        if (pageView.getHeight() > 0) {
            int maxHeight = pageView.getHeight() - topOffset - bottomOffset;
            int maxWidth = pageView.getWidth() - cornerRadius * 4;
            gifView.setStrategy(RoundedImageHolder.createStrategy(gifView.getResources(), maxWidth, maxHeight));
        }

        GifMediaPresenter presenter = this.presenter;
        // Playback of whatever the page showed before is stopped before the new message is
        // attached.
        presenter.stop();
        presenter.photoMessage = (ChatPhotoMessage) chatItem;
        ViewUtils.setVisible(presenter.gifView, true);
        presenter.resizeToItem();
        // The loader reports to the presenter's loadListener, which is unbound again in unbind.
        presenter.loader.bind(chatItem, presenter.loadListener);
        int color = resolveColor(gifView.getResources(), chatItem);
        setBubbleColor(color);
        // The border uses the same color as the bubble and the same radius as the outline clip.
        gifView.setForeground(new CornerBorderDrawable(color, cornerRadius));
    }

    @Override
    @SuppressLint("NewApi")
    public final void bindView(MessagePageView pageView) {
        super.bindView(pageView);
        // The presenter's view, cache callback and progress bar are all set from this page, so the
        // presenter serves exactly one page.
        gifView = (GifMediaView) pageView.findViewById(R.id.snip_image);
        gifView.setStrategy(RoundedImageHolder.createStrategy(gifView.getResources()));
        StrokeProgressView progressView = (StrokeProgressView) pageView.findViewById(R.id.view_progress);
        GifMediaPresenter presenter = this.presenter;
        GifMediaView view = presenter.gifView = gifView;
        presenter.mediaCache.listener = new GifLoadCallback(presenter, view);
        this.presenter.progressView = progressView;
        // Outline clipping exists only from Lollipop on; older devices get just the border
        // drawable.
        if (DeviceUtils.isAtLeastLollipop()) {
            gifView.setOutlineProvider(new RoundedOutlineProvider(cornerRadius));
            gifView.setClipToOutline(true);
        }
    }

    @Override
    public final void unbind() {
        // Detaches in turn the message, the view contents, the loader listener and the cache, so
        // nothing keeps loading into a page that is being reused.
        GifMediaPresenter presenter = this.presenter;
        presenter.stop();
        presenter.photoMessage = null;
        presenter.stop();
        ViewUtils.setVisible(presenter.gifView, false);
        presenter.gifView.setGifDrawable(null);
        presenter.loader.unbind(presenter.loadListener);
        presenter.mediaCache.close();
    }

    @Override
    public final MediaPresenter getPresenter() {
        return presenter;
    }
}
