/*
 * Image message view that adds an optional caption text. Its media container comes from a layout
 * that holds both the image area and a text view. Binding shows the caption only when the message
 * text is not empty. Both bindMessage(ChatMessage) and accept go through the sticker-message
 * overload, which casts further to SnapImageMessage, so a message of any other type throws
 * ClassCastException.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.chat.message.SnapImageMessage;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

@SuppressLint("ViewConstructor")
public class SnapImageMessageView extends ImageMessageView {

    private AdaptiveTextView snapText;

    @Override
    public void bindMessage(ChatMessage message) {
        // Routes the generic binding into the overload below, so the superclass binding and the
        // caption step always run together.
        bindMessage((ChatStickerMessage) message);
    }

    @Override
    public void accept(Object message) {
        bindMessage((ChatStickerMessage) message);
    }

    public SnapImageMessageView(Context context, MessageViewOptions params) {
        super(context, params);
    }

    @Override
    public void bindMessage(ChatStickerMessage message) {
        super.bindMessage(message);
        SnapImageMessage snapMessage = (SnapImageMessage) message;
        // TextUtils.isEmpty treats both null and "" as empty, so either value hides the caption
        // instead of showing a blank line.
        if (TextUtils.isEmpty(snapMessage.text)) {
            ViewUtils.setVisible(snapText, false);
        } else {
            ViewUtils.setVisible(snapText, true);
            snapText.setText(snapMessage.text);
        }
    }

    @Override
    protected void onMediaViewAdded(ViewGroup content) {
        super.onMediaViewAdded(content);

        // snapText is assigned only here, so binding relies on the media view having been added
        // before the first bind.
        snapText = content.findViewById(R.id.snap_text);
        TextStyler.apply(snapText);
    }

    @Override
    protected ViewGroup getMediaContainer() {
        // The two-argument inflate attaches the layout to container and returns container. The
        // lookup then narrows the result to the image area inside it, and that area becomes the
        // media container.
        final ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.snap_image_message_content, container);
        return content.findViewById(R.id.snap_image_content);
    }
}
