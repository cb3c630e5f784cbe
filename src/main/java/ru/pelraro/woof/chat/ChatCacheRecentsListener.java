/*
 * Rebuilds the whole cache from the recents list each time the recents loader reports a finished
 * load.
 */
package ru.pelraro.woof.chat;

import ru.pelraro.woof.controller.recents.RecentsController;

final class ChatCacheRecentsListener implements RecentsController.RecentsLoaderListener {
    final ChatCache cache;

    ChatCacheRecentsListener(ChatCache cache) {
        this.cache = cache;
    }

    @Override
    public void onRecentsLoaded() {
        cache.reload();
    }

}
