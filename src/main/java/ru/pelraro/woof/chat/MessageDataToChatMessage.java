package ru.pelraro.woof.chat;

import com.google.common.base.Function;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.MessageData;

/**
 * Turns a stored row into its message through the store's converter.
 */
final class MessageDataToChatMessage implements Function<MessageData, ChatMessage> {
    final ChatMessageStore store;

    MessageDataToChatMessage(ChatMessageStore store) {
        this.store = store;
    }

    @Override
    public final ChatMessage apply(MessageData data) {
        return store.messageConverter.toMessage(data);
    }
}
