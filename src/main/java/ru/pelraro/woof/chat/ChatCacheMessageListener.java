/*
 * Forwards message-store contact changes to the cache, which re-picks that contact's entry;
 * per-message changes are ignored.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.contacts.ContactItem;

final class ChatCacheMessageListener implements ChatMessageStore.ChatMessageListener {
    final ChatCache cache;

    ChatCacheMessageListener(ChatCache cache) {
        this.cache = cache;
    }

    @Override
    public void onMessageChanged(ChatMessage m) {
        // ignore
    }

    @Override
    public void onContactChanged(ContactItem msg) {
        cache.updateChat(msg);
    }

}
