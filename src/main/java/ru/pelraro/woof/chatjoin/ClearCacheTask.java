package ru.pelraro.woof.chatjoin;

/**
 * Empties the whole showcase table with one SQL DELETE, then clears the DAO cache.
 */
final class ClearCacheTask implements Runnable {
    final ChatStore chatStore;

    ClearCacheTask(ChatStore chatStore) {
        this.chatStore = chatStore;
    }

    @Override
    public final void run() {
        com.b.a.a.a.a.a_2 showcaseChatDao = this.chatStore.chatDatabase.getShowcaseChatDao();
        showcaseChatDao.LX.execSQL("DELETE FROM '" + showcaseChatDao.hL() + "'");
        showcaseChatDao.clearCache();
    }
}
