/*
 * Adapts the store's messageConverter to a Guava Function, so Guava's transform helpers can turn
 * MessageData rows into ChatMessages.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Function;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.MessageData;

final class ToChatMessageFunction implements Function<MessageData, ChatMessage> {
    final ChatMessageStore store;

    ToChatMessageFunction(ChatMessageStore store) {
        this.store = store;
    }

    @Override
    public ChatMessage apply(final MessageData media) {
        return store.messageConverter.toMessage(media);
    }
}
