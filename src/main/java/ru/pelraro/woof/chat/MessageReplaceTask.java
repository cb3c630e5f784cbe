/*
 * Deletes the rows of an original message and of its copy, then zeroes the original's row id so
 * ChatMessageStore.isSaved reports it unsaved; no listener is notified.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;

public final class MessageReplaceTask implements Runnable {
    final ChatMessageStore store;
    final ChatMessage original;
    final ChatMessage copy;

    public MessageReplaceTask(ChatMessageStore store, ChatMessage original, ChatMessage copy) {
        this.store = store;
        this.original = original;
        this.copy = copy;
    }

    @Override
    public void run() {
        store.dao.getMessageDataDao().delete(original.media);
        store.dao.getMessageDataDao().delete(copy.media);
        original.media.id = 0;
    }
}
