/*
 * Puts each newly added upload item into the cache under its contact's key, replacing any entry
 * there without the telechat check that updateChat applies; removals and changes leave the cache
 * as it is until the next update or reload.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.controller.transfer.BaseUploadManager;

final class ChatCacheUploadListener implements BaseUploadManager.ChangeListener {
    final ChatCache cache;

    ChatCacheUploadListener(ChatCache cache) {
        this.cache = cache;
    }

    @Override
    public void onItemAdded(ChatMessage item) {
        cache.chatsByKey.put(item.getContact().getKey(), item);
    }

    @Override
    public void onItemRemoved(ChatMessage key) {
        // ignore
    }

    @Override
    public void onItemChanged(ChatMessage item) {
        // ignore
    }

}
