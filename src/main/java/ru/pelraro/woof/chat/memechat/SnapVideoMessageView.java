/*
 * Video message view that adds an optional caption text. It swaps in a content layout that carries
 * the caption view, finds that view once the frame is set up, and shows or hides it on each bind
 * according to the message text. Both bindMessage(ChatMessage) and accept go through bindVideo,
 * which casts the message further to SnapVideoMessage, so a message of any other type throws
 * ClassCastException.
 */
package ru.pelraro.woof.chat.memechat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import life.o.R;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.chat.message.SnapVideoMessage;
import ru.pelraro.woof.util.ViewUtils;
import ru.pelraro.woof.widget.adaptivetext.AdaptiveTextView;

@SuppressLint("ViewConstructor")
public class SnapVideoMessageView extends VideoMessageView {

    private AdaptiveTextView snapText;

    @Override
    public void bindMessage(ChatMessage message) {
        // Sends generic binding through bindVideo, so the caption is updated alongside the video.
        bindVideo((ChatVideoMessage) message);
    }

    @Override
    public void accept(Object message) {
        bindVideo((ChatVideoMessage) message);
    }

    public SnapVideoMessageView(Context context, MessageViewParams params) {
        super(context, params);
    }

    @Override
    protected void setupFrame(ViewGroup content) {
        // The superclass sets up the frame first, so the caption view exists in content by the
        // time it is looked up.
        super.setupFrame(content);

        snapText = content.findViewById(R.id.snap_text);
        TextStyler.apply(snapText);
    }

    @Override
    protected int getContentLayoutRes() {
        // Supplies the caption-carrying video layout wherever VideoMessageView asks for its
        // content layout.
        return R.layout.snap_video_message_view;
    }

    @Override
    public void bindVideo(ChatVideoMessage message) {
        // The video is bound before the caption, so the caption step only adjusts text visibility
        // on a view that is already bound.
        super.bindVideo(message);

        SnapVideoMessage snapMessage = (SnapVideoMessage) message;
        // Both null and "" count as empty and hide the caption.
        if (TextUtils.isEmpty(snapMessage.text)) {
            ViewUtils.setVisible(snapText, false);
        } else {
            ViewUtils.setVisible(snapText, true);
            snapText.setText(snapMessage.text);
        }
    }
}
