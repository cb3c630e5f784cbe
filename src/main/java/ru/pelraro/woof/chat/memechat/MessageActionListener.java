package ru.pelraro.woof.chat.memechat;

import android.graphics.Rect;

import ru.pelraro.woof.chat.message.ChatFileMessage;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.ChatPhotoMessage;
import ru.pelraro.woof.chat.message.ChatStickerMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;

/**
 * What the chat screen does when the user acts on a row of its message list; the Rect is the
 * on-screen bounds of the tapped media, which the gallery opens from.
 */
interface MessageActionListener {
    /** @return true when the link was handled. */
    boolean onLinkClick(String link);

    void onPhotoClick(ChatPhotoMessage message, Rect bounds);

    void onStickerClick(ChatStickerMessage message, Rect bounds);

    void onVideoClick(ChatVideoMessage message, Rect bounds);

    void onFileClick(ChatFileMessage message, Rect bounds);

    void onMessageClick(ChatMessage message);

    void onSenderClick(ChatMessage message);

    void onMessageLongClick(ChatMessage message);
}
