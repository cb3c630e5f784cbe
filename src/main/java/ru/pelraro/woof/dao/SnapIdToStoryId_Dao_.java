/*
 * Maps SnapIdToStoryId objects to rows of SNAP_ID_TO_STORY_ID with the same structure as the abuse
 * report mapping. That means a column list built in the constructor, positional readEntity and
 * bindValues, and an id-keyed entity cache kept by the Table callbacks. Besides the autoincrement
 * ID, the table has two NOT NULL INTEGER columns, STORY_ID and SNAP_ID, each defaulting to 0.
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

public class SnapIdToStoryId_Dao_ extends Table {
    /**
     * Entities are keyed by id, which must already be final when an entity is cached, because
     * removal and lookup use the same value.
     */
    private final EntityCache<SnapIdToStoryId> entityCache = new EntityCache<>();
    private final ColumnInfo idColumn;
    private final List<ColumnInfo> columns;
    private final List<com.b.a.a.a.TableSchema> foreignKeys;


    @Override
    protected final void addToCache(Object obj) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        entityCache.put(entity.id, entity);
    }

    @Override
    protected final void removeFromCache(Object obj) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        entityCache.remove(entity.id);
    }

    @Override
    protected final Object readEntity(Cursor cursor) {
        SnapIdToStoryId entity = new SnapIdToStoryId();
        // The cursor order is ID, STORY_ID, SNAP_ID, matching columnArray1. Both link fields are
        // primitive and their columns are NOT NULL, so no isNull check is made.
        entity.id = cursor.getLong(0);
        entity.storyId = cursor.getLong(1);
        entity.snapId = cursor.getLong(2);
        return entity;
    }

    @Override
    protected final Object getCachedEntity(Cursor cursor, int offset) {
        // Reads the id from the first column of this table's block in the cursor, at offset, and
        // looks that value up in the cache.
        return entityCache.get(cursor.getLong(offset + 0));
    }

    @Override
    protected final void setId(Object obj, long rowId) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        // After this, a nonzero id makes bindId bind the value instead of NULL.
        entity.id = rowId;
    }

    @Override
    protected final void bindValues(Object obj, SQLiteStatement stmt) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        bindId(entity, stmt, 1);
        // Each bind index is the cursor index plus one: STORY_ID binds at 2 and SNAP_ID at 3. Both
        // longs always bind as values, so an unset field stores 0.
        stmt.bindLong(2, entity.storyId);
        stmt.bindLong(3, entity.snapId);
    }

    @Override
    protected final void bindPrimaryKey(Object obj, SQLiteStatement stmt, int offset) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        bindId(entity, stmt, offset);
    }

    public SnapIdToStoryId_Dao_(SQLiteDatabase db) {
        super(db, 26);
        ColumnInfo.ColumnBuilder builder0 = new ColumnInfo.ColumnBuilder();
        builder0.columnName = "ID";
        builder0.columnType = "INTEGER";
        builder0.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = builder0.build();
        // Three slots; their order fixes the cursor indexes in readEntity and the bind indexes in
        // bindValues.
        ColumnInfo[] columnArray1 = new ColumnInfo[3];
        columnArray1[0] = idColumn;
        ColumnInfo.ColumnBuilder builder1 = new ColumnInfo.ColumnBuilder();
        builder1.sinceVersion =  1;
        builder1.columnName = "STORY_ID";
        builder1.columnType = "INTEGER";
        builder1.constraints = "NOT NULL";
        builder1.defaultValue = "0";
        // Both link columns pass 1 and a name (IDX_STORY_ID, IDX_SNAP_ID) to setReference, where
        // the abuse report columns pass -1 and an empty name.
        columnArray1[1] = builder1.setReference(1, "IDX_STORY_ID", false).build();
        ColumnInfo.ColumnBuilder builder2 = new ColumnInfo.ColumnBuilder();
        builder2.sinceVersion =  1;
        builder2.columnName = "SNAP_ID";
        builder2.columnType = "INTEGER";
        builder2.constraints = "NOT NULL";
        builder2.defaultValue = "0";
        columnArray1[2] = builder2.setReference(1, "IDX_SNAP_ID", false).build();
        columns = Arrays.asList(columnArray1);
        foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String getTableName() {
        return "SNAP_ID_TO_STORY_ID";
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

    // An unsaved entity (id 0) binds NULL so the database assigns the id.
    private static void bindId(SnapIdToStoryId entity, SQLiteStatement stmt, int offset) {
        long _id = entity.id;
        if (_id == 0) {
            stmt.bindNull(offset);
        } else {
            stmt.bindLong(offset, _id);
        }
    }

    @Override
    protected final void clearCache() {
        // Clears only the in-memory cache, not the table.
        entityCache.removeAll();
    }
}
