package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.c.a.a.a.a.h;
import com.c.a.a.a.a.i;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the SNAP drop only for target schema version 25, just before the link table of version
 * 26.
 */
public class SnapPartyMigration_Info_ implements i {
    private final SnapPartyMigration snapPartyMigration = new SnapPartyMigration();

    @Override
    public final List<h> a(final SQLiteDatabase database, int targetSchemaVersion) {
        List<h> result = new ArrayList<h>();

        // Any other target version returns an empty list, so nothing runs.
        switch(targetSchemaVersion) {
            case 25 : {
                result.add(new h() {
                    @Override
                    public final void ii() {
                        SnapPartyMigration.dropTable(database);
                    }
                });
                break;
            }
        }

        return result;
    }
}
