/*
 * Performs the same conversion as ToChatMessageFunction, handing each MessageData row to the
 * store's messageConverter as a Guava Function.
 */
package ru.pelraro.woof.chat;

import com.google.common.base.Function;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.dao.MessageData;

final class ToChatMessageFunctionAlt implements Function<MessageData, ChatMessage> {
    final ChatMessageStore store;

    ToChatMessageFunctionAlt(ChatMessageStore store) {
        this.store = store;
    }

    @Override
    public ChatMessage apply(final MessageData media) {
        return store.messageConverter.toMessage(media);
    }
}
