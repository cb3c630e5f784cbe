/*
 * Drops the SPAM_REPORT table, and does nothing if it does not exist.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

class AbuseReportMigration {
    static void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPAM_REPORT");
    }
}
