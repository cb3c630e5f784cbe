/*
 * Drops the SNAP table, and does nothing if it does not exist.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

class SnapPartyMigration {
    static void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SNAP");
    }
}
