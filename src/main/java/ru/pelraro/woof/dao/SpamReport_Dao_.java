package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.a_2;
import com.b.a.a.a.a.g;
import com.b.a.a.a.b_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the SPAM_REPORT table. The binding order in the statement binder and the read order in
 * the cursor reader must both match the column list built in the constructor.
 */
public class SpamReport_Dao_ extends a_2 {
   private static final String TABLE_NAME = "SPAM_REPORT";
   private final b_2 idColumn;
   private final List<b_2> columns;
   private final List<com.b.a.a.a.a_2> foreignKeys;
   /**
    * Entities are cached by id, so one id maps to one live instance while it stays cached.
    */
   private final g<SpamReport> cache = new g<SpamReport>();

   @Override
   protected final String hL() {
      return TABLE_NAME;
   }

   @Override
   protected final b_2 hN() {
      return idColumn;
   }

   @Override
   protected final List<b_2> hM() {
      return columns;
   }

   @Override
   protected final List<com.b.a.a.a.a_2> hO() {
      return foreignKeys;
   }

   @Override
   protected final void clearCache() {
      cache.removeAll();
   }

   @Override
   protected final void X(final Object entity) {
      final SpamReport model = (SpamReport) entity;
      // The entity is cached under its current id, so this only keys it correctly once a real id
      // has been assigned.
      cache.a(model.id, model);
   }

   @Override
   protected final void Y(final Object entity) {
      final SpamReport model = (SpamReport) entity;
      cache.m(model.id);
   }

   public SpamReport_Dao_(final SQLiteDatabase database) {
      // The 2 is passed to the base class as is; its meaning is not shown here.
      super(database, 2);
      final b_2.a_2 idBuilder = new b_2.a_2();
      idBuilder.LQ = "ID";
      idBuilder.LR = "INTEGER";
      idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
      idColumn = idBuilder.hK();
      // Slot 0 is the id and slots 1 to 8 follow the binding order used below. The array size must
      // change along with any added or removed column.
      final b_2[] columnArray = new b_2[9];
      columnArray[0] = idColumn;
      final b_2.a_2 spamerSnBuilder = new b_2.a_2();
      spamerSnBuilder.LL = 1;
      spamerSnBuilder.LQ = "SPAMER_SN";
      spamerSnBuilder.LR = "TEXT";
      spamerSnBuilder.LS = "";
      spamerSnBuilder.vx = "NULL";
      columnArray[1] = spamerSnBuilder.a(-1, "", false).hK();
      final b_2.a_2 reporterSnBuilder = new b_2.a_2();
      reporterSnBuilder.LL = 1;
      reporterSnBuilder.LQ = "REPORTER_SN";
      reporterSnBuilder.LR = "TEXT";
      reporterSnBuilder.LS = "";
      reporterSnBuilder.vx = "NULL";
      columnArray[2] = reporterSnBuilder.a(-1, "", false).hK();
      final b_2.a_2 groupchatSnBuilder = new b_2.a_2();
      groupchatSnBuilder.LL = 1;
      groupchatSnBuilder.LQ = "GROUPCHAT_SN";
      groupchatSnBuilder.LR = "TEXT";
      groupchatSnBuilder.LS = "";
      groupchatSnBuilder.vx = "NULL";
      columnArray[3] = groupchatSnBuilder.a(-1, "", false).hK();
      final b_2.a_2 messageTimeBuilder = new b_2.a_2();
      messageTimeBuilder.LL = 1;
      messageTimeBuilder.LQ = "MESSAGE_TIME";
      messageTimeBuilder.LR = "INTEGER";
      // NOT NULL with default 0 matches the binder, which always binds a long here, never null.
      messageTimeBuilder.LS = "NOT NULL";
      messageTimeBuilder.vx = "0";
      columnArray[4] = messageTimeBuilder.a(-1, "", false).hK();
      final b_2.a_2 textBuilder = new b_2.a_2();
      textBuilder.LL = 1;
      textBuilder.LQ = "TEXT";
      textBuilder.LR = "TEXT";
      textBuilder.LS = "";
      textBuilder.vx = "NULL";
      columnArray[5] = textBuilder.a(-1, "", false).hK();
      final b_2.a_2 spamContextBuilder = new b_2.a_2();
      spamContextBuilder.LL = 1;
      spamContextBuilder.LQ = "SPAM_CONTEXT";
      spamContextBuilder.LR = "TEXT";
      spamContextBuilder.LS = "";
      spamContextBuilder.vx = "NULL";
      columnArray[6] = spamContextBuilder.a(-1, "", false).hK();
      final b_2.a_2 temporaryBuilder = new b_2.a_2();
      temporaryBuilder.LL = 1;
      temporaryBuilder.LQ = "TEMPORARY";
      temporaryBuilder.LR = "INTEGER";
      // Stored as 0 or 1, because the boolean is bound as 1L or 0L and read back as non-zero.
      temporaryBuilder.LS = "NOT NULL";
      temporaryBuilder.vx = "0";
      columnArray[7] = temporaryBuilder.a(-1, "", false).hK();
      final b_2.a_2 reporterRoleBuilder = new b_2.a_2();
      reporterRoleBuilder.LL = 1;
      reporterRoleBuilder.LQ = "REPORTER_ROLE";
      reporterRoleBuilder.LR = "TEXT";
      reporterRoleBuilder.LS = "";
      reporterRoleBuilder.vx = "NULL";
      columnArray[8] = reporterRoleBuilder.a(-1, "", false).hK();
      // Arrays.asList gives a fixed-size list backed by the array, so columns cannot be added
      // later.
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final SpamReport model, final SQLiteStatement stmt, final int index) {
      // An id of 0 means the row has not been saved yet. Binding NULL lets the AUTOINCREMENT key
      // pick the next id.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement) {
      final SpamReport model = (SpamReport) entity;
      // SQLiteStatement indexes start at 1, while the cursor reader starts at 0. Keep the two
      // orders identical.
      int i = 1;
      bindId(model, statement, i++);
      if (model.spamerSn == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.spamerSn);
      }
      if (model.reporterSn == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.reporterSn);
      }
      if (model.groupchatSn == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.groupchatSn);
      }
      statement.bindLong(i++, model.messageTime);
      if (model.text == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.text);
      }
      if (model.spamContext == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.spamContext);
      }
      statement.bindLong(i++, model.temporary ? 1L : 0L);
      if (model.reporterRole == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.reporterRole);
      }
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement, final int index) {
      bindId((SpamReport) entity, statement, index);
   }

   @Override
   protected final void a(final Object entity, final long newId) {
      final SpamReport model = (SpamReport) entity;
      model.id = newId;
   }

   @Override
   protected final Object a(final Cursor cursor) {
      int i = 0;
      final SpamReport model = new SpamReport();
      model.id = cursor.getLong(i++);
      model.spamerSn = cursor.getString(i++);
      model.reporterSn = cursor.getString(i++);
      model.groupchatSn = cursor.getString(i++);
      model.messageTime = cursor.getLong(i++);
      model.text = cursor.getString(i++);
      model.spamContext = cursor.getString(i++);
      // Any non-zero value reads as true, so a stored 5 becomes true and is written back as 1.
      model.temporary = cursor.getInt(i++) != 0;
      model.reporterRole = cursor.getString(i++);
      return model;
   }

   @Override
   protected final Object a(final Cursor cursor, final int startIndex) {
      // This only looks up the cache by the id at startIndex. It returns whatever the cache holds
      // for that id, without reading the other columns.
      return cache.get(cursor.getLong(startIndex));
   }
}
