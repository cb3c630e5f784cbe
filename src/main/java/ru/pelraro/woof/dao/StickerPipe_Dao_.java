/*
 * Maps StickerPipe objects to and from the STICKER_PIPE table for the Table base class. The
 * constructor describes four columns: the key, CONTENT_ID, PACK_ID and IMAGE_URL. bindValues
 * writes them as statement parameters 1 to 4, and readEntity reads cursor columns 0 to 3 in the
 * same order. A change to one of these three places must be matched in the other two. An
 * EntityCache keyed by the row id is changed by the add, remove and clear overrides and read by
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

public class StickerPipe_Dao_ extends Table {
   private static final String TABLE_NAME = "STICKER_PIPE";
   private final ColumnInfo idColumn;
   private final List<ColumnInfo> columns;
   private final List<com.b.a.a.a.TableSchema> foreignKeys;
   /**
    * Keyed by the package-private id, not by contentId, which getId returns.
    */
   private final EntityCache<StickerPipe> cache = new EntityCache<StickerPipe>();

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
      final StickerPipe model = (StickerPipe)entity;
      cache.put(model.id, model);
   }

   @Override
   protected final void removeFromCache(final Object entity) {
      final StickerPipe model = (StickerPipe)entity;
      cache.remove(model.id);
   }

   public StickerPipe_Dao_(final SQLiteDatabase database) {
      super(database, 1);
      final ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
      idBuilder.columnName = "ID";
      idBuilder.columnType = "INTEGER";
      idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
      idColumn = idBuilder.build();
      // Index k here is statement parameter k+1 and cursor column k; IMAGE_URL at index 3 is
      // parameter 4 and cursor column 3.
      final ColumnInfo[] columnArray = new ColumnInfo[4];
      columnArray[0] = idColumn;
      final ColumnInfo.ColumnBuilder contentIdBuilder = new ColumnInfo.ColumnBuilder();
      contentIdBuilder.sinceVersion = 1;
      contentIdBuilder.columnName = "CONTENT_ID";
      contentIdBuilder.columnType = "INTEGER";
      // Both int columns are NOT NULL with default 0, and bindValues always binds them, so they
      // never hold NULL.
      contentIdBuilder.constraints = "NOT NULL";
      contentIdBuilder.defaultValue = "0";
      columnArray[1] = contentIdBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder packIdBuilder = new ColumnInfo.ColumnBuilder();
      packIdBuilder.sinceVersion = 1;
      packIdBuilder.columnName = "PACK_ID";
      packIdBuilder.columnType = "INTEGER";
      packIdBuilder.constraints = "NOT NULL";
      packIdBuilder.defaultValue = "0";
      columnArray[2] = packIdBuilder.setReference(-1, "", false).build();
      final ColumnInfo.ColumnBuilder imageUrlBuilder = new ColumnInfo.ColumnBuilder();
      imageUrlBuilder.sinceVersion = 1;
      imageUrlBuilder.columnName = "IMAGE_URL";
      imageUrlBuilder.columnType = "TEXT";
      imageUrlBuilder.constraints = "";
      imageUrlBuilder.defaultValue = "NULL";
      columnArray[3] = imageUrlBuilder.setReference(-1, "", false).build();
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final StickerPipe model, final SQLiteStatement stmt, final int index) {
      // An id of 0 binds NULL, letting AUTOINCREMENT assign the key; other ids bind as given.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void bindValues(final Object entity, final SQLiteStatement statement) {
      final StickerPipe model = (StickerPipe)entity;
      int i = 1;
      bindId(model, statement, i++);
      // The int fields widen to long for bindLong; readEntity narrows them back with getInt.
      statement.bindLong(i++, model.contentId);
      statement.bindLong(i++, model.packId);
      // bindString rejects null, so a missing URL is bound as NULL instead.
      if (model.imageUrl == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.imageUrl);
      }
   }

   @Override
   protected final void bindPrimaryKey(final Object entity, final SQLiteStatement statement, final int index) {
      bindId((StickerPipe)entity, statement, index);
   }

   @Override
   protected final void setId(final Object entity, final long newId) {
      final StickerPipe model = (StickerPipe)entity;
      model.id = newId;
   }

   @Override
   protected final Object readEntity(final Cursor cursor) {
      // Cursor columns are 0-based while statement parameters were 1-based, so the same column
      // order gives indexes 0 to 3 here.
      int i = 0;
      final StickerPipe model = new StickerPipe();
      model.id = cursor.getLong(i++);
      model.contentId = cursor.getInt(i++);
      model.packId = cursor.getInt(i++);
      model.imageUrl = cursor.getString(i++);
      return model;
   }

   @Override
   protected final Object getCachedEntity(final Cursor cursor, final int startIndex) {
      // Reads the key at the caller-given column position and returns what the cache holds for
      // that id.
      return cache.get(cursor.getLong(startIndex));
   }
}
