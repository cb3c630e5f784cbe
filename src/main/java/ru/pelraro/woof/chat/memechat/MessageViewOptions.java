package ru.pelraro.woof.chat.memechat;

import android.graphics.Rect;

import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;

/**
 * The callbacks the image and GIF message views are built with: those of MessageViewListener and
 * the tap on the media, with its on-screen bounds.
 */
interface MessageViewOptions extends MessageViewListener {
    void onMediaClick(ChatStickerMessage message, Rect bounds);

    void onMediaClick(ChatFileMessage message, Rect bounds);
}
