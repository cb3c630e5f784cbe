/*
 * Declares the callbacks a message view reports through: clicks, long clicks and actions, whether
 * to open a URL, and bounds rectangles for file, photo and video messages. The matching
 * onMessageBounds overload is chosen at compile time by the message's declared type.
 */
package ru.pelraro.woof.chat.memechat;

import android.graphics.Rect;

import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;

interface MessageViewListener {
    public void onMessageClicked(ChatMessage message);
    public void onMessageLongClicked(ChatMessage message);
    public void onMessageAction(ChatMessage message);
    public boolean shouldOpenUrl(String url);

    void onMessageBounds(ChatFileMessage message, Rect messageBounds);

    void onMessageBounds(ChatPhotoMessage message, Rect messageBounds);


    void onMessageBounds(ChatVideoMessage message, Rect messageBounds);
}
