/*
 * Gives the migration runner the steps that ChatInfoMigration needs to reach a given schema
 * version. The caller passes the target version, and gets back a list of MigrationStep objects
 * that capture the database and run only when migrate() is called. Version 6 yields the single
 * IDX_SN index drop, and every other version yields an empty list.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.MigrationStep;
import com.b.a.a.a.a.Migration;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoMigration_Info_ implements Migration {
   private final ChatInfoMigration migration = new ChatInfoMigration();

   @Override
   public final List<MigrationStep> getSteps(final SQLiteDatabase database, int newVersion) {
      List<MigrationStep> migrations = new ArrayList<>();
      // Case 6 has no return and falls into default, which returns the list holding the one step;
      // any other version reaches default with the list still empty.
      switch(newVersion) {
      case 6:
         migrations.add(new MigrationStep() {
            @Override
            public final void migrate() {
               ChatInfoMigration.dropIndex(database);
            }
         });
      default:
         return migrations;
      }
   }
}
