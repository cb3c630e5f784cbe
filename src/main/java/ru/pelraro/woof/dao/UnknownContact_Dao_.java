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
 * DAO for UNKNOWN_CONTACT, with columns in the order ID, SCREEN_NAME, LAST_HISTORY_ID.
 */
public class UnknownContact_Dao_ extends a_2 {
   private static final String TABLE_NAME = "UNKNOWN_CONTACT";
   private final b_2 idColumn;
   private final List<b_2> columns;
   private final List<com.b.a.a.a.a_2> foreignKeys;
   private final g<UnknownContact> cache = new g<UnknownContact>();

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
      final UnknownContact model = (UnknownContact)entity;
      // The cache key is the entity's id, so it must be assigned before caching.
      cache.a(model.id, model);
   }

   @Override
   protected final void Y(final Object entity) {
      final UnknownContact model = (UnknownContact)entity;
      cache.m(model.id);
   }

   public UnknownContact_Dao_(final SQLiteDatabase database) {
      // The 9 is handed to the base class as is.
      super(database, 9);
      final b_2.a_2 idBuilder = new b_2.a_2();
      idBuilder.LQ = "ID";
      idBuilder.LR = "INTEGER";
      idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
      idColumn = idBuilder.hK();
      final b_2[] columnArray = new b_2[3];
      columnArray[0] = idColumn;
      final b_2.a_2 screenNameBuilder = new b_2.a_2();
      screenNameBuilder.LL = 1;
      screenNameBuilder.LQ = "SCREEN_NAME";
      screenNameBuilder.LR = "TEXT";
      screenNameBuilder.LS = "NOT NULL";
      // The SQL default is an empty string literal. The binder still binds NULL when screenName is
      // null, which conflicts with NOT NULL.
      screenNameBuilder.vx = "''";
      // This builds an index named IDX_SCREEN_NAME on SCREEN_NAME. The true flag sets an index
      // option that is not defined in this file.
      columnArray[1] = screenNameBuilder.a(1, "IDX_SCREEN_NAME", true).hK();
      final b_2.a_2 lastHistoryIdBuilder = new b_2.a_2();
      lastHistoryIdBuilder.LL = 1;
      lastHistoryIdBuilder.LQ = "LAST_HISTORY_ID";
      lastHistoryIdBuilder.LR = "INTEGER";
      lastHistoryIdBuilder.LS = "NOT NULL";
      lastHistoryIdBuilder.vx = "0";
      columnArray[2] = lastHistoryIdBuilder.a(-1, "", false).hK();
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final UnknownContact model, final SQLiteStatement stmt, final int index) {
      // An id of 0 means the contact is not yet stored, so NULL is bound and the database assigns
      // the id.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement) {
      final UnknownContact model = (UnknownContact)entity;
      int i = 1;
      bindId(model, statement, i++);
      if (model.screenName == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.screenName);
      }

      statement.bindLong(i++, model.lastHistoryId);
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement, final int index) {
      bindId((UnknownContact)entity, statement, index);
   }

   @Override
   protected final void a(final Object entity, final long newId) {
      final UnknownContact model = (UnknownContact)entity;
      model.id = newId;
   }

   @Override
   protected final Object a(final Cursor cursor) {
      int i = 0;
      final UnknownContact model = new UnknownContact();
      model.id = cursor.getLong(i++);
      model.screenName = cursor.getString(i++);
      // The reader order must match the binder order: id, screen name, then last history id.
      model.lastHistoryId = cursor.getLong(i++);
      return model;
   }

   @Override
   protected final Object a(final Cursor cursor, final int startIndex) {
      return cache.get(cursor.getLong(startIndex));
   }
}
