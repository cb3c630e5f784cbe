package com.b.a.a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Hand-written schema changes: the steps to run when the database is upgraded to the given version
 * (an empty list when there are none).
 */
public interface Migration {
    List<MigrationStep> getSteps(SQLiteDatabase database, int version);
}
