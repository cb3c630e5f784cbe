/*
 * Maps Mute objects to the two-column MUTE table through the same Table overrides as the other
 * entity mappers. The constructor lists ID then CONTACT_SN, bindValues fills parameters 1 and 2 in
 * that order, and readEntity reads cursor columns 0 and 1. Unlike MESSAGE_DATA, the id is the
 * first column here, and the table declares no extra index.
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

public class Mute_Dao_ extends Table {
    
    private final List<ColumnInfo> columns;
    private final ColumnInfo idColumn;
    private final List<com.b.a.a.a.TableSchema> indices;
    
    /**
     * Keyed by row id; addToCache and removeFromCache use the object's id at the time of the call,
     * so caching a new object belongs after setId.
     */
    private final EntityCache<Mute> cache = new EntityCache<Mute>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(Mute object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String getTableName() {
        return "MUTE";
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
        return indices;
    }

    @Override
    protected final void addToCache(Object object_) {
        Mute object = (Mute) object_;
        cache.put(object.id, object);
    }

    @Override
    protected final void removeFromCache(Object object_) {
        Mute object = (Mute) object_;
        cache.remove(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * The id goes first, at parameter 1, as NULL for a new object so SQLite assigns one;
     * CONTACT_SN follows at 2, NULL when contactSn is null.
     */
    @Override
    protected final void bindValues(Object object_, SQLiteStatement stmt) {
        Mute object = (Mute) object_;
        int index = 1;
        bindId(object, stmt, index++);
        if (object.contactSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.contactSn);
        }
    }
    
    /**
     * Stores the row id SQLite assigned so later binds and cache calls use it.
     */
    @Override
    protected final void setId(Object object_, long rowId) {
        Mute object = (Mute) object_;
        object.id = rowId;
    }
    
    @Override
    protected final void bindPrimaryKey(Object object_, SQLiteStatement stmt, int startIndex) {
        Mute object = (Mute) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * The caller's columnOffset must point at the ID column; only that value is read.
     */
    @Override
    protected final Object getCachedEntity(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        Mute cached = cache.get(id);
        return cached;
    }
    
    /**
     * Reads from column 0 onward, so the cursor must present ID then CONTACT_SN.
     */
    @Override
    protected final Object readEntity(Cursor cursor) {
        Mute object = new Mute();
        int columnOffset = 0;
        object.id = cursor.getLong(columnOffset + 0);
        object.contactSn = (cursor.getString(columnOffset + 1));
        return object;
    }
    
    public Mute_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
        idBuilder.columnName = "ID";
        idBuilder.columnType = "INTEGER";
        idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.build();

        ColumnInfo[] columnInfos = new ColumnInfo[2];
        columnInfos[0] = idColumn;

        ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "CONTACT_SN";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[1] = builder.setReference(-1, "", false).build();

        columns = Arrays.asList(columnInfos);

        // Collections.emptyList gives an immutable empty list, so getForeignKeys returns nothing
        // for this table.
        indices = Collections.emptyList();
    }
    
}
