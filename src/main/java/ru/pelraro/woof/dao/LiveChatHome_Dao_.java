/*
 * Maps LiveChatHome objects to the LIVE_CHAT_HOME table: autoincrement ID, nullable SN, NAME and
 * BUDDY_ICON texts, and a non-null FLAGS integer defaulting to 0. The constructor builds the five
 * column descriptors the inherited Table uses. bindValues writes model fields to statement
 * positions 1 to 5 and readEntity reads cursor positions 0 to 4, both in the constructor's order,
 * so the three must change together. Loaded instances are held in an EntityCache keyed by row id,
 * reached through the add, remove, clear and lookup hooks.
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

public class LiveChatHome_Dao_ extends Table {
  public LiveChatHome_Dao_(SQLiteDatabase db) {
    super(db, 4);
    ColumnInfo.ColumnBuilder idColumn = new ColumnInfo.ColumnBuilder();
    idColumn.columnName = "ID";
    idColumn.columnType = "INTEGER";
    idColumn.constraints = "PRIMARY KEY AUTOINCREMENT";
    this.primaryKey = idColumn.build();
    // Order here is ID, SN, NAME, BUDDY_ICON, FLAGS; bindValues adds one to each index and
    // readEntity uses it directly.
    ColumnInfo[] allColumns = new ColumnInfo[5];
    allColumns[0] = primaryKey;
    ColumnInfo.ColumnBuilder snColumn = new ColumnInfo.ColumnBuilder();
    snColumn.sinceVersion = 1;
    snColumn.columnName = "SN";
    snColumn.columnType = "TEXT";
    snColumn.constraints = "";
    snColumn.defaultValue = "NULL";
    // SN is the only column here that passes a positive number and a name, IDX_SN, to
    // setReference; every other column passes -1 and an empty string.
    allColumns[1] = snColumn.setReference(1, "IDX_SN", false).build();
    ColumnInfo.ColumnBuilder nameColumn = new ColumnInfo.ColumnBuilder();
    nameColumn.sinceVersion = 1;
    nameColumn.columnName = "NAME";
    nameColumn.columnType = "TEXT";
    nameColumn.constraints = "";
    nameColumn.defaultValue = "NULL";
    allColumns[2] = nameColumn.setReference(-1, "", false).build();
    ColumnInfo.ColumnBuilder buddyIconColumn = new ColumnInfo.ColumnBuilder();
    buddyIconColumn.sinceVersion = 1;
    buddyIconColumn.columnName = "BUDDY_ICON";
    buddyIconColumn.columnType = "TEXT";
    buddyIconColumn.constraints = "";
    buddyIconColumn.defaultValue = "NULL";
    allColumns[3] = buddyIconColumn.setReference(-1, "", false).build();
    ColumnInfo.ColumnBuilder flagsColumn = new ColumnInfo.ColumnBuilder();
    flagsColumn.sinceVersion = 1;
    flagsColumn.columnName = "FLAGS";
    flagsColumn.columnType = "INTEGER";
    // FLAGS cannot hold NULL; bindValues always binds the int, so an unset field stores 0.
    flagsColumn.constraints = "NOT NULL";
    flagsColumn.defaultValue = "0";
    allColumns[4] = flagsColumn.setReference(-1, "", false).build();
    this.columns = Arrays.asList(allColumns);
    this.relations = Collections.emptyList();
  }

  @Override
  protected final String getTableName() {
    return "LIVE_CHAT_HOME";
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

  private final EntityCache<LiveChatHome> cache = new EntityCache<>();

  @Override
  protected final void removeFromCache(Object model) {
    LiveChatHome m = (LiveChatHome)model;
    cache.remove(m.id);
  }

  @Override
  protected final void addToCache(Object model) {
    LiveChatHome m = (LiveChatHome)model;
    cache.put(m.id, m);
  }

  @Override
  protected final void clearCache() {
    cache.removeAll();
  }

  @Override
  protected final void bindValues(Object model, SQLiteStatement s) {
    LiveChatHome m = (LiveChatHome)model;
    bindIdColumn(m, s, 1);
    // Each nullable text column is bound as SQL NULL when its field is null, since bindString does
    // not accept null.
    String sn2 = m.sn;
    if (sn2 == null) {
      s.bindNull(2);
    } else {
      s.bindString(2, sn2);
    }
    String name2 = m.name;
    if (name2 == null) {
      s.bindNull(3);
    } else {
      s.bindString(3, name2);
    }
    String buddyIcon2 = m.buddyIcon;
    if (buddyIcon2 == null) {
      s.bindNull(4);
    } else {
      s.bindString(4, buddyIcon2);
    }
    // The int flags widen to long for binding and come back through getInt, so any int value
    // round-trips.
    s.bindLong(5, m.flags);
  }

  @Override
  protected final void bindPrimaryKey(Object model, SQLiteStatement s, int index) {
    LiveChatHome m = (LiveChatHome)model;
    bindIdColumn(m, s, index);
  }

  /**
   * Id 0 marks an unsaved model and is bound as NULL so SQLite picks the row id; id 5 would be
   * bound as 5.
   */
  private static void bindIdColumn(LiveChatHome m, SQLiteStatement s, int index) {
    if (m.id == 0) {
      s.bindNull(index);
    } else {
      s.bindLong(index, m.id);
    }
  }

  @Override
  protected final Object getCachedEntity(Cursor cursor, int idIndex) {
    // Gives the instance cached under the row id in column idIndex, or null when none is cached.
    LiveChatHome m = cache.get(cursor.getLong(idIndex));
    if (m != null) {
      return m;
    }
    return null;
  }

  @Override
  protected final Object readEntity(Cursor cursor) {
    // Builds a fresh instance from cursor positions 0 to 4, which must follow the column order set
    // in the constructor.
    LiveChatHome m = new LiveChatHome();
    m.id = cursor.getLong(0);
    m.sn = cursor.getString(1);
    m.name = cursor.getString(2);
    m.buddyIcon = cursor.getString(3);
    m.flags = cursor.getInt(4);
    return m;
  }

  @Override
  protected final void setId(Object model, long id) {
    ((LiveChatHome)model).id = id;
  }
}
