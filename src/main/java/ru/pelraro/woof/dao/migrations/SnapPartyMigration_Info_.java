/*
 * Supplies migration steps for each target schema version. Only version 25 yields a step, which
 * drops SNAP through SnapPartyMigration, and every other version gets an empty list. The drop
 * waits until migrate is called on the step.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.MigrationStep;
import com.b.a.a.a.a.Migration;

import java.util.ArrayList;
import java.util.List;

public class SnapPartyMigration_Info_ implements Migration {
    private final SnapPartyMigration snapPartyMigration = new SnapPartyMigration();

    @Override
    public final List<MigrationStep> getSteps(final SQLiteDatabase database, int targetSchemaVersion) {
        List<MigrationStep> result = new ArrayList<MigrationStep>();

        switch(targetSchemaVersion) {
            case 25 : {
                result.add(new MigrationStep() {
                    @Override
                    public final void migrate() {
                        SnapPartyMigration.dropTable(database);
                    }
                });
                break;
            }
        }

        return result;
    }
}
