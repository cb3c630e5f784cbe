package ru.pelraro.woof.chat.memechat;

import ru.pelraro.woof.chat.message.ChatMessage;

/**
 * Told by the message list when its oldest loaded message scrolls into view.
 */
interface MessageListCallback {
    void onOldestMessageShown(ChatMessage oldest);
}
