/*
 * Shows a text message in a text view while a fixed-duration presenter drives the progress view.
 * attachView finds the text view and gives the progress view to textController, so it must run
 * before any bind. bindMessage sets the text, binds the presenter and picks a background from the
 * message. unbind hides the view and unbinds the presenter.
 */
package ru.pelraro.woof.chat.page;

import android.view.View;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.chat.MessagePageView;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.TextMessage;
import ru.pelraro.woof.media.FixedDurationPresenter;
import ru.pelraro.woof.media.MediaPresenter;
import ru.pelraro.woof.widget.StrokeProgressView;

public class TextPage extends BasePage {
    /**
     * Assigned by the injecting subclass's create(); if it is null, attachView throws a
     * NullPointerException.
     */
    FixedDurationPresenter textController;

    private TextView textView;

    @Override
    public final void bindMessage(ChatMessage message) {
        // The message must be a TextMessage, otherwise the cast throws ClassCastException.
        TextMessage chatText = (TextMessage) message;

        textView.setVisibility(View.VISIBLE);

        textView.setText(chatText.getText());

        textController.bind(chatText);

        // The background colour is derived from the message each time, so it can differ from one
        // text to the next.
        setBackgroundColor(getBackgroundColor(textView.getResources(), chatText));
    }

    @Override
    public final void attachView(MessagePageView view) {
        super.attachView(view);
        textView = (TextView) view.findViewById(R.id.text);

        StrokeProgressView progressView = (StrokeProgressView)view.findViewById(R.id.view_progress);
        textController.progressView = progressView;
    }

    @Override
    public final void unbind() {
        // The text is not cleared here; the next bind overwrites it.
        textView.setVisibility(View.GONE);

        textController.unbind();
    }

    @Override
    final MediaPresenter getProgressTarget() {
        return textController;
    }
}
