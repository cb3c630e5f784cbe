/*
 * Message row for binary messages: its content is the media url, shown in a link-aware text view
 * that init adds to the container. setBoundMessage and accept both go through bindMessage, which
 * runs the base binding first and then updates the text.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.pelraro.woof.chat.message.BinaryMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.widget.UriAwareTextView;

@SuppressLint("ViewConstructor")
public class BinaryMessageView extends BaseMessageView {

    UriAwareTextView textView;

    public BinaryMessageView(Context context, MessageViewListener actionListener) {
        super(context, actionListener);
    }

    // Adds the link text to the message container once the views are bound.
    protected void init() {
        textView = new UriAwareTextView(getContext());
        textView.setTextSize(16);
        textView.setOnLinkClickListener(new UriAwareTextView.LinkClickListener() {
            @Override
            public boolean onLinkClick(String url) {
                // The listener's answer is handed back to the text view as the result of the link
                // click.
                return actionListener.shouldOpenUrl(url);
            }
        });
        // Email addresses and web urls in the text are turned into tappable links.
        textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
        container.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void setBoundMessage(ChatMessage message) {
        bindMessage((BinaryMessage) message);
    }

    private void bindMessage(BinaryMessage message) {
        super.setBoundMessage(message);
        // The text is replaced only when it differs from the url, so rebinding an equal url leaves
        // the text view untouched.
        if (!textView.getText().equals(message.media.url)) {
            textView.setText(message.media.url);
        }
    }

    @Override
    public final void accept(Object object) {
        bindMessage((BinaryMessage) object);
    }
}
