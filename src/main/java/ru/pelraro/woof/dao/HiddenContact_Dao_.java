/*
 * Maps HiddenContact objects to rows of the HIDDEN_CONTACT table: an autoincrement ID, a nullable
 * CONTACT_SN text and a non-null LAST_MESSAGE_ID integer. The constructor builds the column
 * descriptors the inherited Table works from, and the overrides supply the table name, row binding
 * and row reading. bindValues fills statement positions 1 to 3 and readEntity reads cursor
 * positions 0 to 2, both in the constructor's column order. Loaded instances live in an id-keyed
 * EntityCache reached through the add, remove, clear and lookup hooks.
 */
package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.ColumnInfo;
import com.b.a.a.a.TableSchema;
import com.b.a.a.a.a.EntityCache;
import com.b.a.a.a.a.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HiddenContact_Dao_ extends Table {
  public HiddenContact_Dao_(SQLiteDatabase db) {
    super(db, 1);
    ColumnInfo.ColumnBuilder idColumn = new ColumnInfo.ColumnBuilder();
    idColumn.columnName = "ID";
    idColumn.columnType = "INTEGER";
    idColumn.constraints = "PRIMARY KEY AUTOINCREMENT";
    this.primaryKey = idColumn.build();
    // The array order fixes the positions bindValues and readEntity use, so a new column must be
    // placed at the same index in all three.
    ColumnInfo[] allColumns = new ColumnInfo[3];
    allColumns[0] = primaryKey;
    ColumnInfo.ColumnBuilder contactSnColumn = new ColumnInfo.ColumnBuilder();
    contactSnColumn.sinceVersion = 1;
    contactSnColumn.columnName = "CONTACT_SN";
    contactSnColumn.columnType = "TEXT";
    contactSnColumn.constraints = "";
    contactSnColumn.defaultValue = "NULL";
    allColumns[1] = contactSnColumn.setReference(-1, "", false).build();
    ColumnInfo.ColumnBuilder lastMessageIdColumn = new ColumnInfo.ColumnBuilder();
    lastMessageIdColumn.sinceVersion = 1;
    lastMessageIdColumn.columnName = "LAST_MESSAGE_ID";
    lastMessageIdColumn.columnType = "INTEGER";
    // bindValues always binds a long here, so a model whose lastMessageId was never set stores 0,
    // not NULL.
    lastMessageIdColumn.constraints = "NOT NULL";
    lastMessageIdColumn.defaultValue = "0";
    allColumns[2] = lastMessageIdColumn.setReference(-1, "", false).build();
    this.columns = Arrays.asList(allColumns);
    this.relations = Collections.emptyList();
  }

  @Override
  protected final String getTableName() {
    return "HIDDEN_CONTACT";
  }

  @Override
  protected final ColumnInfo getPrimaryKey() {
    return primaryKey;
  }

  @Override
  protected final List<ColumnInfo> getColumns() {
    return columns;
  }

  @Override
  protected final List<TableSchema> getForeignKeys() {
    return relations;
  }

  private final ColumnInfo primaryKey;
  private final List<ColumnInfo> columns;
  private final List<TableSchema> relations;

  private final EntityCache<HiddenContact> cache = new EntityCache<>();

  @Override
  protected final void removeFromCache(Object model) {
    HiddenContact m = (HiddenContact)model;
    // The cache is keyed by the model's current id, so this must still be the id it was cached
    // under.
    cache.remove(m.id);
  }

  @Override
  protected final void addToCache(Object model) {
    HiddenContact m = (HiddenContact)model;
    cache.put(m.id, m);
  }

  @Override
  protected final void clearCache() {
    cache.removeAll();
  }

  @Override
  protected final void bindValues(Object model, SQLiteStatement s) {
    HiddenContact m = (HiddenContact)model;
    bindIdColumn(m, s, 1);
    String contactSn2 = m.contactSn;
    // Android's bindString rejects null, so a missing contact string is written as SQL NULL
    // instead.
    if (contactSn2 == null) {
      s.bindNull(2);
    } else {
      s.bindString(2, contactSn2);
    }
    s.bindLong(3, m.lastMessageId);
  }

  @Override
  protected final void bindPrimaryKey(Object model, SQLiteStatement s, int index) {
    HiddenContact m = (HiddenContact)model;
    bindIdColumn(m, s, index);
  }

  /**
   * Id 0 marks a model not yet stored: NULL in an INTEGER PRIMARY KEY column lets SQLite choose
   * the row id, while id 42 is bound as 42.
   */
  private static void bindIdColumn(HiddenContact m, SQLiteStatement s, int index) {
    if (m.id == 0) {
      s.bindNull(index);
    } else {
      s.bindLong(index, m.id);
    }
  }

  @Override
  protected final Object getCachedEntity(Cursor cursor, int idIndex) {
    // Uses the row id from column idIndex and gives null when nothing with that id is cached.
    HiddenContact m = cache.get(cursor.getLong(idIndex));
    if (m != null) {
      return m;
    }
    return null;
  }

  @Override
  protected final Object readEntity(Cursor cursor) {
    HiddenContact m = new HiddenContact();
    m.id = cursor.getLong(0);
    m.contactSn = cursor.getString(1);
    m.lastMessageId = cursor.getLong(2);
    return m;
  }

  @Override
  protected final void setId(Object model, long id) {
    ((HiddenContact)model).id = id;
  }
}
