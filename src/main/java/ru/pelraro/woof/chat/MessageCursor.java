/*
 * Adds a selection to ChatPager's message list: indexOf returns selectedIndex for a null message,
 * else the message's position.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;

abstract class MessageCursor extends ChatPager {

    int selectedIndex = -1;

    int getMessageCount() {
        return messages.size();
    }

    int indexOf(ChatMessage message) {
        return message == null ? this.selectedIndex : messages.indexOf(message);
    }
}
