package ru.pelraro.woof.chat.memechat;

/**
 * A place in a chat's history: the server id of a message (0 for none) and a pixel offset from it.
 */
final class ChatPosition {
    final long messageId;
    final int offset;

    ChatPosition(long messageId, int offset) {
        this.messageId = messageId;
        this.offset = offset;
    }
}
