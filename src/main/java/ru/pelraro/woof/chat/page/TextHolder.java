/*
 * Shows a text-only message. It fills the page's text view and lets an injected
 * FixedDurationPresenter drive the progress bar for a fixed time. unbind hides the text and
 * releases the presenter.
 */
package ru.pelraro.woof.chat.page;

import android.view.View;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.media.FixedDurationPresenter;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.widget.StrokeProgressView;

public class TextHolder extends MessageHolder {
    private TextView textView;

    FixedDurationPresenter presenter;

    @Override
    final void bindMessage(ChatMessage message) {
        // The message must be a ChatPhotoMessage, since its text comes from getMessageText; any
        // other type throws ClassCastException.
        ChatPhotoMessage chatItem = (ChatPhotoMessage) message;
        // The view is made visible again here because unbind hides it.
        textView.setVisibility(View.VISIBLE);
        textView.setText(chatItem.getMessageText());

        presenter.bind(chatItem);

        // The bubble takes the chat color, unlike ImageHolder, which always uses black.
        setBubbleColor(resolveColor(textView.getResources(), chatItem));
    }

    @Override
    public final void bindView(MessagePageView pageView) {
        super.bindView(pageView);
        textView = (TextView) pageView.findViewById(R.id.text);
        StrokeProgressView progressView = (StrokeProgressView) pageView.findViewById(R.id.view_progress);
        presenter.progressView = progressView;
    }

    @Override
    public final void unbind() {
        textView.setVisibility(View.GONE);
        presenter.unbind();
    }

    @Override
    public final MediaPresenter getPresenter() {
        return presenter;
    }
}
