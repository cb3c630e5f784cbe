/*
 * Supplies migration steps for each target schema version. Only version 14 yields a step, which
 * drops SPAM_REPORT through AbuseReportMigration, and every other version yields an empty list.
 * The drop runs when migrate is called, not when getSteps builds the list.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.MigrationStep;
import com.b.a.a.a.a.Migration;

import java.util.ArrayList;
import java.util.List;

public class AbuseReportMigration_Info_ implements Migration {
    private final AbuseReportMigration abuseReportMigration = new AbuseReportMigration();

    @Override
    public final List<MigrationStep> getSteps(final SQLiteDatabase database, int targetSchemaVersion) {
        List<MigrationStep> result = new ArrayList<MigrationStep>();

        switch(targetSchemaVersion) {
            case 14 : {
                result.add(new MigrationStep() {
                    @Override
                    public final void migrate() {
                        AbuseReportMigration.dropTable(database);
                    }
                });
                break;
            }
        }

        return result;
    }
}
