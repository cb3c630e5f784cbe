package ru.pelraro.woof.chatjoin;

/**
 * Empties the whole showcase table and its DAO cache.
 */
final class ClearCacheTask implements Runnable {
    final ChatStore chatStore;

    ClearCacheTask(ChatStore chatStore) {
        this.chatStore = chatStore;
    }

    @Override
    public final void run() {
        this.chatStore.chatDatabase.getShowcaseChatDao().deleteAll();
    }
}
