/*
 * Drops the IDX_SN index from a SQLite database as a single migration action; the step list in
 * ChatInfoMigration_Info_ calls it.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

public class ChatInfoMigration {
    /** Drop index IDX_SN. */
    static void dropIndex(SQLiteDatabase database) {
        // IF EXISTS lets the statement succeed when the index was never created or is already
        // gone, so running this step twice does not fail.
        final String query = "DROP INDEX IF EXISTS IDX_SN";
        database.execSQL(query);
    }
}
