/*
 * Maps a target schema version to the LIVE_CHAT_HOME cleanup steps that the migration runner
 * should execute. Version 3 and version 5 each get one step that drops the table, and every other
 * version gets an empty list. Each step keeps the database handed to getSteps and touches it only
 * when migrate() is called.
 */
package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.MigrationStep;
import com.b.a.a.a.a.Migration;

import java.util.ArrayList;
import java.util.List;

public class LiveChatHomeMigration_Info_ implements Migration {
   private final LiveChatHomeMigration migration = new LiveChatHomeMigration();

   @Override
   public final List<MigrationStep> getSteps(final SQLiteDatabase database, int newVersion) {
      List<MigrationStep> migrations = new ArrayList<>();
      switch(newVersion) {
      // Version 3 returns right after adding its step, so it never reaches the version 5 step
      // below.
      case 3:
         migrations.add(new MigrationStep() {
            @Override
            public final void migrate() {
               LiveChatHomeMigration.dropLiveChatHomeTable(database);
            }
         });
         return migrations;
      // Version 5 falls through to default, which returns the list with this one step.
      case 5:
         migrations.add(new MigrationStep() {
            @Override
            public final void migrate() {
               LiveChatHomeMigration.dropLiveChatHomeTableAgain(database);
            }
         });
      default:
         return migrations;
      }
   }
}
