/*
 * Maps UnknownContact objects to and from the UNKNOWN_CONTACT table for the Table base class. The
 * constructor describes three columns: the key, SCREEN_NAME and LAST_HISTORY_ID. bindValues binds
 * them as parameters 1 to 3, and readEntity reads cursor columns 0 to 2 in the same order, so the
 * three must change together. An EntityCache keyed by row id is filled, emptied and read through
 * the cache overrides.
 */
package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.Table;
import com.b.a.a.a.a.EntityCache;
import com.b.a.a.a.ColumnInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnknownContact_Dao_ extends Table {
   private static final String TABLE_NAME = "UNKNOWN_CONTACT";
   private final ColumnInfo idColumn;
   private final List<ColumnInfo> columns;
   private final List<com.b.a.a.a.TableSchema> foreignKeys;
   private final EntityCache<UnknownContact> cache = new EntityCache<UnknownContact>();

   @Override
   protected final String getTableName() {
      return TABLE_NAME;
   }

   @Override
   protected final ColumnInfo getPrimaryKey() {
      return idColumn;
   }

   @Override
   protected final List<ColumnInfo> getColumns() {
      return columns;
   }

   @Override
   protected final List<com.b.a.a.a.TableSchema> getForeignKeys() {
      return foreignKeys;
   }

   @Override
   protected final void clearCache() {
      cache.removeAll();
   }

   @Override
   protected final void addToCache(final Object entity) {
      final UnknownContact model = (UnknownContact)entity;
      cache.put(model.id, model);
   }

   @Override
   protected final void removeFromCache(final Object entity) {
      final UnknownContact model = (UnknownContact)entity;
      cache.remove(model.id);
   }

   public UnknownContact_Dao_(final SQLiteDatabase database) {
      super(database, 9);
      final ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
      idBuilder.columnName = "ID";
      idBuilder.columnType = "INTEGER";
      idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
      idColumn = idBuilder.build();
      // The key takes index 0, and the two data columns follow at indexes 1 and 2; those positions
      // are reused for binding (plus one) and for reading.
      final ColumnInfo[] columnArray = new ColumnInfo[3];
      columnArray[0] = idColumn;
      final ColumnInfo.ColumnBuilder screenNameBuilder = new ColumnInfo.ColumnBuilder();
      screenNameBuilder.sinceVersion = 1;
      screenNameBuilder.columnName = "SCREEN_NAME";
      screenNameBuilder.columnType = "TEXT";
      // Unlike the nullable TEXT columns elsewhere, the screen name is NOT NULL and defaults to
      // the empty SQL string literal.
      screenNameBuilder.constraints = "NOT NULL";
      screenNameBuilder.defaultValue = "''";
      // This is the only column in the file built with setReference(1, "IDX_SCREEN_NAME", true);
      // every other column uses -1, an empty name and false.
      columnArray[1] = screenNameBuilder.setReference(1, "IDX_SCREEN_NAME", true).build();
      final ColumnInfo.ColumnBuilder lastHistoryIdBuilder = new ColumnInfo.ColumnBuilder();
      lastHistoryIdBuilder.sinceVersion = 1;
      lastHistoryIdBuilder.columnName = "LAST_HISTORY_ID";
      lastHistoryIdBuilder.columnType = "INTEGER";
      lastHistoryIdBuilder.constraints = "NOT NULL";
      lastHistoryIdBuilder.defaultValue = "0";
      columnArray[2] = lastHistoryIdBuilder.setReference(-1, "", false).build();
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final UnknownContact model, final SQLiteStatement stmt, final int index) {
      // An id of 0 binds NULL so SQLite assigns the key; any other id binds unchanged.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void bindValues(final Object entity, final SQLiteStatement statement) {
      final UnknownContact model = (UnknownContact)entity;
      int i = 1;
      bindId(model, statement, i++);
      // bindString rejects null, so a null screen name goes through bindNull.
      if (model.screenName == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.screenName);
      }

      // Primitive long, always bound, matching the NOT NULL LAST_HISTORY_ID column.
      statement.bindLong(i++, model.lastHistoryId);
   }

   @Override
   protected final void bindPrimaryKey(final Object entity, final SQLiteStatement statement, final int index) {
      bindId((UnknownContact)entity, statement, index);
   }

   @Override
   protected final void setId(final Object entity, final long newId) {
      final UnknownContact model = (UnknownContact)entity;
      model.id = newId;
   }

   @Override
   protected final Object readEntity(final Cursor cursor) {
      // 0-based cursor indexes 0 to 2 mirror parameters 1 to 3 in bindValues.
      int i = 0;
      final UnknownContact model = new UnknownContact();
      model.id = cursor.getLong(i++);
      model.screenName = cursor.getString(i++);
      model.lastHistoryId = cursor.getLong(i++);
      return model;
   }

   @Override
   protected final Object getCachedEntity(final Cursor cursor, final int startIndex) {
      // Finds a cached entity by the id read at the caller-given key column.
      return cache.get(cursor.getLong(startIndex));
   }
}
