/*
 * Maps IgnoredContact objects to the IGNORED_CONTACT table, which has an autoincrement ID and a
 * nullable CONTACT_SN text. The constructor builds the column descriptors for the inherited Table;
 * bindValues writes statement positions 1 and 2 and readEntity reads cursor positions 0 and 1 in
 * that same order. An EntityCache keyed by row id holds instances through the cache hooks, and
 * setId stores an assigned id back on the model.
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

public class IgnoredContact_Dao_ extends Table {
  public IgnoredContact_Dao_(SQLiteDatabase db) {
    super(db, 1);
    ColumnInfo.ColumnBuilder idColumn = new ColumnInfo.ColumnBuilder();
    idColumn.columnName = "ID";
    idColumn.columnType = "INTEGER";
    idColumn.constraints = "PRIMARY KEY AUTOINCREMENT";
    this.primaryKey = idColumn.build();
    // Two entries, ID then CONTACT_SN; bindValues and readEntity depend on this order by position.
    ColumnInfo[] allColumns = new ColumnInfo[2];
    allColumns[0] = primaryKey;
    ColumnInfo.ColumnBuilder contactSnColumn = new ColumnInfo.ColumnBuilder();
    contactSnColumn.sinceVersion = 1;
    contactSnColumn.columnName = "CONTACT_SN";
    contactSnColumn.columnType = "TEXT";
    contactSnColumn.constraints = "";
    contactSnColumn.defaultValue = "NULL";
    allColumns[1] = contactSnColumn.setReference(-1, "", false).build();
    this.columns = Arrays.asList(allColumns);
    this.relations = Collections.emptyList();
  }

  @Override
  protected final String getTableName() {
    return "IGNORED_CONTACT";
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

  private final EntityCache<IgnoredContact> cache = new EntityCache<>();

  @Override
  protected final void removeFromCache(Object model) {
    IgnoredContact m = (IgnoredContact)model;
    cache.remove(m.id);
  }

  @Override
  protected final void addToCache(Object model) {
    IgnoredContact m = (IgnoredContact)model;
    cache.put(m.id, m);
  }

  @Override
  protected final void clearCache() {
    cache.removeAll();
  }

  @Override
  protected final void bindValues(Object model, SQLiteStatement s) {
    IgnoredContact m = (IgnoredContact)model;
    bindIdColumn(m, s, 1);
    String contactSn2 = m.contactSn;
    // A null contact string is bound as SQL NULL because bindString does not accept null.
    if (contactSn2 == null) {
      s.bindNull(2);
    } else {
      s.bindString(2, contactSn2);
    }
  }

  @Override
  protected final void bindPrimaryKey(Object model, SQLiteStatement s, int index) {
    IgnoredContact m = (IgnoredContact)model;
    bindIdColumn(m, s, index);
  }

  /**
   * Id 0 means not yet stored and is bound as NULL so SQLite assigns the row id; any other id,
   * such as 7, is bound as is.
   */
  private static void bindIdColumn(IgnoredContact m, SQLiteStatement s, int index) {
    if (m.id == 0) {
      s.bindNull(index);
    } else {
      s.bindLong(index, m.id);
    }
  }

  @Override
  protected final Object getCachedEntity(Cursor cursor, int idIndex) {
    // Returns the cached instance for the row id in column idIndex, or null when none is cached.
    IgnoredContact m = cache.get(cursor.getLong(idIndex));
    if (m != null) {
      return m;
    }
    return null;
  }

  @Override
  protected final Object readEntity(Cursor cursor) {
    IgnoredContact m = new IgnoredContact();
    // Reads by position, so the cursor must list ID first and CONTACT_SN second.
    m.id = cursor.getLong(0);
    m.contactSn = cursor.getString(1);
    return m;
  }

  @Override
  protected final void setId(Object model, long id) {
    ((IgnoredContact)model).id = id;
  }
}
