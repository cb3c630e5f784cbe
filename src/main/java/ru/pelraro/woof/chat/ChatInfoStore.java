/*
 * Saves a ChatInfo record as an upsert keyed by sn, inside one DAO transaction. A record with an
 * empty or null sn is reported and not saved. A new sn is inserted, and an existing one is updated
 * in place.
 */
package ru.pelraro.woof.chat;

import android.text.TextUtils;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.controller.storage.DaoManager;
import ru.pelraro.woof.dao.ChatInfo;

/**
 * Store any information about chat to database
 */
public class ChatInfoStore {
    DaoManager daoHelper;

    public void saveChatInfo(final ChatInfo chatInfo) {
        if (TextUtils.isEmpty(chatInfo.sn)) {
            ErrorReporter.report(new IllegalStateException("'sn' for chat info is null or empty"));
        } else {
            daoHelper.getChatInfoDao().runInTransaction(
                    new Runnable() {
                        @Override
                        public final void run() {
                            // The lookup and the write run in the same transaction runnable, so
                            // the choice between insert and update is made against the row state
                            // inside it.
                            final ChatInfo old = daoHelper.getChatInfoQueries().findBySn(chatInfo.sn);
                            if (old == null) {
                                daoHelper.getChatInfoDao().insert(chatInfo);
                            } else {
                                // A record built with id 0 takes the stored row's id so the update
                                // hits that row. A non-zero id is kept as given.
                                if (chatInfo.id == 0L) {
                                    chatInfo.id = old.id;
                                }
                                daoHelper.getChatInfoDao().update(chatInfo);
                            }
                        }
                    });
        }
    }
}
