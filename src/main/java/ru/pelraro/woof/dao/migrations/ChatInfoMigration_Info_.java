package ru.pelraro.woof.dao.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.b.a.a.a.a.h;
import com.b.a.a.a.a.i;

import java.util.ArrayList;
import java.util.List;

public class ChatInfoMigration_Info_ implements i {
   private final ChatInfoMigration migration = new ChatInfoMigration();

   @Override
   public final List<h> a(final SQLiteDatabase database, int newVersion) {
      List<h> migrations = new ArrayList<>();
      // Only version 6 has a step. Any other version yields an empty list.
      switch(newVersion) {
      case 6:
         migrations.add(new h() {
            @Override
            public final void hS() {
               ChatInfoMigration.dropIndex(database);
            }
         });
      // Case 6 falls through to here and returns the list with its one step.
      default:
         return migrations;
      }
   }
}
