/*
 * Maps SpamReport objects to and from rows of the SPAM_REPORT table, supplying the Table base
 * class with the table name, key column, column list, binding, reading and cache hooks. The
 * constructor lists nine columns in a fixed order. bindValues writes an entity's fields as
 * statement parameters 1 to 9 in that order. readEntity reads cursor columns 0 to 8 in the same
 * order, so a column added, removed or moved must be changed in all three places together. An
 * EntityCache keyed by id is changed by the add, remove and clear overrides and read by
 * getCachedEntity.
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

public class SpamReport_Dao_ extends Table {
   private static final String TABLE_NAME = "SPAM_REPORT";
   private final ColumnInfo idColumn;
   private final List<ColumnInfo> columns;
   private final List<com.b.a.a.a.TableSchema> foreignKeys;
   /**
    * Keyed by the entity's id field, the same value stored in the ID column, so getCachedEntity
    * can find an entity from a cursor's key column.
    */
   private final EntityCache<SpamReport> cache = new EntityCache<SpamReport>();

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
      final SpamReport model = (SpamReport) entity;
      cache.put(model.id, model);
   }

   @Override
   protected final void removeFromCache(final Object entity) {
      final SpamReport model = (SpamReport) entity;
      cache.remove(model.id);
   }

   public SpamReport_Dao_(final SQLiteDatabase database) {
      super(database, 2);
      final ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
      idBuilder.columnName = "ID";
      idBuilder.columnType = "INTEGER";
      // With an INTEGER PRIMARY KEY AUTOINCREMENT column, SQLite assigns a new rowid when NULL is
      // bound, which bindId relies on for entities whose id is 0.
      idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
      // Unlike every other column here, the key builder sets no sinceVersion or defaultValue.
      idColumn = idBuilder.build();
      // Array position fixes both binding and reading: the column at index k is statement
      // parameter k+1 and cursor column k, so REPORTER_ROLE at index 8 is parameter 9 and cursor
      // column 8.
      final ColumnInfo[] columnArray = new ColumnInfo[9];
      columnArray[0] = idColumn;
      final ColumnInfo.ColumnBuilder spamerSnBuilder = new ColumnInfo.ColumnBuilder();
      spamerSnBuilder.sinceVersion = 1;
      spamerSnBuilder.columnName = "SPAMER_SN";
      spamerSnBuilder.columnType = "TEXT";
      spamerSnBuilder.constraints = "";
      // Defaults are SQL text, so the nullable TEXT columns default to NULL while the NOT NULL
      // INTEGER columns use "0".
      spamerSnBuilder.defaultValue = "NULL";
      columnArray[1] = spamerSnBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder reporterSnBuilder = new ColumnInfo.ColumnBuilder();
      reporterSnBuilder.sinceVersion = 1;
      reporterSnBuilder.columnName = "REPORTER_SN";
      reporterSnBuilder.columnType = "TEXT";
      reporterSnBuilder.constraints = "";
      reporterSnBuilder.defaultValue = "NULL";
      columnArray[2] = reporterSnBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder groupchatSnBuilder = new ColumnInfo.ColumnBuilder();
      groupchatSnBuilder.sinceVersion = 1;
      groupchatSnBuilder.columnName = "GROUPCHAT_SN";
      groupchatSnBuilder.columnType = "TEXT";
      groupchatSnBuilder.constraints = "";
      groupchatSnBuilder.defaultValue = "NULL";
      columnArray[3] = groupchatSnBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder messageTimeBuilder = new ColumnInfo.ColumnBuilder();
      messageTimeBuilder.sinceVersion = 1;
      messageTimeBuilder.columnName = "MESSAGE_TIME";
      messageTimeBuilder.columnType = "INTEGER";
      messageTimeBuilder.constraints = "NOT NULL";
      messageTimeBuilder.defaultValue = "0";
      columnArray[4] = messageTimeBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder textBuilder = new ColumnInfo.ColumnBuilder();
      textBuilder.sinceVersion = 1;
      textBuilder.columnName = "TEXT";
      textBuilder.columnType = "TEXT";
      textBuilder.constraints = "";
      textBuilder.defaultValue = "NULL";
      columnArray[5] = textBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder spamContextBuilder = new ColumnInfo.ColumnBuilder();
      spamContextBuilder.sinceVersion = 1;
      spamContextBuilder.columnName = "SPAM_CONTEXT";
      spamContextBuilder.columnType = "TEXT";
      spamContextBuilder.constraints = "";
      spamContextBuilder.defaultValue = "NULL";
      columnArray[6] = spamContextBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder temporaryBuilder = new ColumnInfo.ColumnBuilder();
      temporaryBuilder.sinceVersion = 1;
      temporaryBuilder.columnName = "TEMPORARY";
      temporaryBuilder.columnType = "INTEGER";
      // Holds the entity's blocked flag as 0 or 1.
      temporaryBuilder.constraints = "NOT NULL";
      temporaryBuilder.defaultValue = "0";
      columnArray[7] = temporaryBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder reporterRoleBuilder = new ColumnInfo.ColumnBuilder();
      reporterRoleBuilder.sinceVersion = 1;
      reporterRoleBuilder.columnName = "REPORTER_ROLE";
      reporterRoleBuilder.columnType = "TEXT";
      reporterRoleBuilder.constraints = "";
      reporterRoleBuilder.defaultValue = "NULL";
      columnArray[8] = reporterRoleBuilder.setReference(-1, "", false).build();
      // Arrays.asList returns a fixed-size list backed by columnArray.
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final SpamReport model, final SQLiteStatement stmt, final int index) {
      // An id of 0 is bound as NULL so SQLite picks the key on insert; any other id is bound as
      // is, so an id of 42 binds 42.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void bindValues(final Object entity, final SQLiteStatement statement) {
      final SpamReport model = (SpamReport) entity;
      // SQLiteStatement parameters are 1-based; each bind uses i++, so the nine fields land on
      // parameters 1 through 9 in the constructor's column order.
      int i = 1;
      bindId(model, statement, i++);
      // SQLiteStatement.bindString rejects null, so each String field takes the bindNull branch
      // when it is null.
      if (model.senderSn == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.senderSn);
      }
      if (model.senderName == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.senderName);
      }
      if (model.fileId == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.fileId);
      }
      // Primitive long, so it is always bound and never NULL, matching the NOT NULL MESSAGE_TIME
      // column.
      statement.bindLong(i++, model.createdAt);
      if (model.text == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.text);
      }
      if (model.reason == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.reason);
      }
      // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
      statement.bindLong(i++, model.blocked ? 1L : 0L);
      if (model.reportId == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.reportId);
      }
   }

   @Override
   protected final void bindPrimaryKey(final Object entity, final SQLiteStatement statement, final int index) {
      // Applies the same zero-means-NULL rule as bindValues, but at the parameter index chosen by
      // the caller.
      bindId((SpamReport) entity, statement, index);
   }

   @Override
   protected final void setId(final Object entity, final long newId) {
      final SpamReport model = (SpamReport) entity;
      model.id = newId;
   }

   @Override
   protected final Object readEntity(final Cursor cursor) {
      // Cursor columns are 0-based, so i runs 0 through 8 while bindValues used parameters 1
      // through 9; the cursor must list its columns in the constructor's order.
      int i = 0;
      final SpamReport model = new SpamReport();
      model.id = cursor.getLong(i++);
      model.senderSn = cursor.getString(i++);
      model.senderName = cursor.getString(i++);
      model.fileId = cursor.getString(i++);
      model.createdAt = cursor.getLong(i++);
      model.text = cursor.getString(i++);
      model.reason = cursor.getString(i++);
      // 1 reads as true and 0 as false, reversing the mapping in bindValues.
      model.blocked = cursor.getInt(i++) != 0;
      model.reportId = cursor.getString(i++);
      return model;
   }

   @Override
   protected final Object getCachedEntity(final Cursor cursor, final int startIndex) {
      // The caller passes the position of the key column, so this lookup also works when the row's
      // columns do not begin at 0.
      return cache.get(cursor.getLong(startIndex));
   }
}
