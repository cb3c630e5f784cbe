package ru.pelraro.woof.chat;

import com.google.common.base.Function;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.MessageData;

/**
 * Turns a stored row into its message through the store's converter.
 */
final class ChatMessageStore$5 implements Function<MessageData, ChatMessage> {
    final ChatMessageStore store;

    ChatMessageStore$5(ChatMessageStore store) {
        this.store = store;
    }

    @Override
    public final ChatMessage apply(MessageData data) {
        return store.messageConverter.toMessage(data);
    }
}
