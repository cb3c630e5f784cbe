/*
 * Drops the LIVE_CHAT_HOME table; LiveChatHomeMigration_Info_ calls the two methods for two
 * different schema versions.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

class LiveChatHomeMigration {
    /** Drop LIVE_CHAT_HOME table. */
    static void dropLiveChatHomeTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS LIVE_CHAT_HOME");
    }

    /** Drop LIVE_CHAT_HOME table once more. */
    static void dropLiveChatHomeTableAgain(SQLiteDatabase database) {
        // Runs the same statement as dropLiveChatHomeTable; with IF EXISTS it does nothing when
        // the table is already gone, for example after the version 3 step.
        database.execSQL("DROP TABLE IF EXISTS LIVE_CHAT_HOME");
    }
}
