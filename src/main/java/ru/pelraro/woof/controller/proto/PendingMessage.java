/*
 * Holds a request id with two chat message references and a flag; only telechat can change after
 * construction.
 */
package ru.pelraro.woof.controller.proto;

import ru.pelraro.woof.chat.message.ChatMessage;

public final class PendingMessage {

    public final String requestId;
    final ChatMessage fromChat;
    final ChatMessage toChat;
    boolean telechat;

    public PendingMessage(String requestId, ChatMessage fromChat, ChatMessage toChat, boolean telechat) {
        this.requestId = requestId;
        this.fromChat = fromChat;
        this.toChat = toChat;
        this.telechat = telechat;
    }
}
