package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.c.a.a.a.a.h;
import com.c.a.a.a.a.i;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the SPAM_REPORT drop only when upgrading to schema version 14; every other version gets
 * an empty list.
 */
public class AbuseReportMigration_Info_ implements i {
    private final AbuseReportMigration abuseReportMigration = new AbuseReportMigration();

    @Override
    public final List<h> a(final SQLiteDatabase database, int targetSchemaVersion) {
        List<h> result = new ArrayList<h>();

        // Only the exact target version matches, so each step runs once on its own upgrade.
        switch(targetSchemaVersion) {
            case 14 : {
                result.add(new h() {
                    @Override
                    public final void ii() {
                        AbuseReportMigration.dropTable(database);
                    }
                });
                break;
            }
        }

        return result;
    }
}
