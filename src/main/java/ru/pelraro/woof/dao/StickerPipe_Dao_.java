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
 * DAO for STICKER_PIPE. The binding and reading order is ID, CONTENT_ID, PACK_ID, IMAGE_URL, as
 * built in the constructor.
 */
public class StickerPipe_Dao_ extends a_2 {
   private static final String TABLE_NAME = "STICKER_PIPE";
   private final b_2 idColumn;
   private final List<b_2> columns;
   private final List<com.b.a.a.a.a_2> foreignKeys;
   private final g<StickerPipe> cache = new g<StickerPipe>();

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
      final StickerPipe model = (StickerPipe)entity;
      // The entity is keyed by its id, so it should be cached only after the id is set.
      cache.a(model.id, model);
   }

   @Override
   protected final void Y(final Object entity) {
      final StickerPipe model = (StickerPipe)entity;
      cache.m(model.id);
   }

   public StickerPipe_Dao_(final SQLiteDatabase database) {
      // The 1 is passed to the base class unchanged.
      super(database, 1);
      final b_2.a_2 idBuilder = new b_2.a_2();
      idBuilder.LQ = "ID";
      idBuilder.LR = "INTEGER";
      idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
      idColumn = idBuilder.hK();
      // Four columns: the id plus three data columns. Keep the size in step with the column list.
      final b_2[] columnArray = new b_2[4];
      columnArray[0] = idColumn;
      final b_2.a_2 contentIdBuilder = new b_2.a_2();
      contentIdBuilder.LL = 1;
      contentIdBuilder.LQ = "CONTENT_ID";
      contentIdBuilder.LR = "INTEGER";
      contentIdBuilder.LS = "NOT NULL";
      contentIdBuilder.vx = "0";
      columnArray[1] = contentIdBuilder.a(-1, "", false).hK();
      final b_2.a_2 packIdBuilder = new b_2.a_2();
      packIdBuilder.LL = 1;
      packIdBuilder.LQ = "PACK_ID";
      packIdBuilder.LR = "INTEGER";
      packIdBuilder.LS = "NOT NULL";
      packIdBuilder.vx = "0";
      columnArray[2] = packIdBuilder.a(-1, "", false).hK();
      final b_2.a_2 imageUrlBuilder = new b_2.a_2();
      imageUrlBuilder.LL = 1;
      imageUrlBuilder.LQ = "IMAGE_URL";
      imageUrlBuilder.LR = "TEXT";
      imageUrlBuilder.LS = "";
      imageUrlBuilder.vx = "NULL";
      columnArray[3] = imageUrlBuilder.a(-1, "", false).hK();
      columns = Arrays.asList(columnArray);
      foreignKeys = Collections.emptyList();
   }

   private static void bindId(final StickerPipe model, final SQLiteStatement stmt, final int index) {
      // An id of 0 binds NULL, so SQLite assigns an AUTOINCREMENT id on insert.
      if (model.id == 0) {
         stmt.bindNull(index);
      } else {
         stmt.bindLong(index, model.id);
      }
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement) {
      final StickerPipe model = (StickerPipe)entity;
      int i = 1;
      bindId(model, statement, i++);
      // The int ids are widened to long for binding and read back with getInt. Values that fit in
      // an int round-trip exactly.
      statement.bindLong(i++, model.contentId);
      statement.bindLong(i++, model.packId);
      if (model.imageUrl == null) {
         statement.bindNull(i++);
      } else {
         statement.bindString(i++, model.imageUrl);
      }
   }

   @Override
   protected final void a(final Object entity, final SQLiteStatement statement, final int index) {
      bindId((StickerPipe)entity, statement, index);
   }

   @Override
   protected final void a(final Object entity, final long newId) {
      final StickerPipe model = (StickerPipe)entity;
      model.id = newId;
   }

   @Override
   protected final Object a(final Cursor cursor) {
      int i = 0;
      final StickerPipe model = new StickerPipe();
      model.id = cursor.getLong(i++);
      model.contentId = cursor.getInt(i++);
      model.packId = cursor.getInt(i++);
      model.imageUrl = cursor.getString(i++);
      return model;
   }

   @Override
   protected final Object a(final Cursor cursor, final int startIndex) {
      // This returns only the cached instance for the id at startIndex, if there is one.
      return cache.get(cursor.getLong(startIndex));
   }
}
