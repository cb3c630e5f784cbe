/*
 * Maps SnapStory objects to the SNAP_STORY table on top of the Table base class. The constructor
 * builds the 12-column schema once; readEntity copies cursor columns into fields, bindValues
 * writes fields into statement slots, and an EntityCache keyed by the local id holds entities
 * handed to addToCache. Schema slot i, cursor index i and bind index i+1 name the same column, so
 * adding or moving a column means changing all three together. ID sits in slot 0, and an id of 0
 * marks a story that has no row yet.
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

public class SnapStory_Dao_ extends Table {
    /**
     * Built apart from the other columns so getPrimaryKey can return it; it is also slot 0 of the
     * column list.
     */
    private final ColumnInfo idColumn;

    private final List<ColumnInfo> columns;

    private final List<com.b.a.a.a.TableSchema> relations;

    /**
     * Keyed by the local row id, not by sn.
     */
    private final EntityCache<SnapStory> cache = new EntityCache<SnapStory>();

    @Override
    protected final String getTableName() {
        return "SNAP_STORY";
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
        return relations;
    }

    @Override
    protected final void addToCache(Object object) {
        SnapStory entity = (SnapStory)object;
        // The id must already be set, since a story cached while its id is still 0 is put under
        // key 0.
        cache.put(entity.id, entity);
    }

    @Override
    protected final void removeFromCache(Object object) {
        SnapStory entity = (SnapStory)object;
        // Removal looks up the current id, so the id must not change while the story is cached.
        cache.remove(entity.id);
    }

    @Override
    protected final Object readEntity(Cursor cursor) {
        // Reads by fixed index, so the cursor must return columns in schema order with ID first.
        SnapStory entity = new SnapStory();
        entity.id = (cursor.getLong(0));
        entity.sn = (cursor.getString(1));
        entity.views = (cursor.getInt(2));
        entity.viewNextSnapId = (cursor.getLong(3));
        entity.latestSnapId = (cursor.getLong(4));
        entity.lastViewedSnapId = (cursor.getLong(5));
        // OFFICIAL is stored as 0 or 1; any nonzero value reads as true.
        entity.official = (cursor.getInt(6) != 0);
        entity.friendly = (cursor.getString(7));
        entity.sentLastViewedSnapId = (cursor.getLong(8));
        entity.patchVersion = (cursor.getLong(9));
        entity.tailSnapId = (cursor.getLong(10));
        // Sets the raw mask directly, bypassing setLabels, so the label list stays empty until
        // getLabels derives it.
        entity.labelMask = (cursor.getInt(11));
        return entity;
    }

    // Looks up a cached entity by the id stored in the given column
    @Override
    protected final Object getCachedEntity(Cursor cursor, int offset) {
        return cache.get(cursor.getLong(offset));
    }

    @Override
    protected final void setId(Object object, long rowId) {
        SnapStory entity = (SnapStory)object;
        // Writes the assigned row id back into the field that addToCache and bindId rely on.
        entity.id = (rowId);
    }

    @Override
    protected final void bindValues(Object object, SQLiteStatement stmt) {
        SnapStory entity = (SnapStory)object;
        bindId(stmt, 1, entity.id);
        // SN is nullable and bindString rejects null, so a null sn is bound as SQL NULL.
        if (entity.sn == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.sn);
        }
        stmt.bindLong(3, entity.views);
        stmt.bindLong(4, entity.viewNextSnapId);
        stmt.bindLong(5, entity.latestSnapId);
        stmt.bindLong(6, entity.lastViewedSnapId);
        // Stored as 1 or 0 to match the != 0 test in readEntity.
        stmt.bindLong(7, entity.official ? 1 : 0);
        if (entity.friendly == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.friendly);
        }
        stmt.bindLong(9, entity.sentLastViewedSnapId);
        stmt.bindLong(10, entity.patchVersion);
        stmt.bindLong(11, entity.tailSnapId);
        // Writes the mask from the last setLabels or the last read; editing a list returned by
        // getLabels never changes this value.
        stmt.bindLong(12, entity.labelMask);
    }

    @Override
    protected final void bindPrimaryKey(Object object, SQLiteStatement stmt, int offset) {
        // Uses the caller's offset instead of slot 1, and still binds id 0 as NULL.
        bindId(stmt, offset, ((SnapStory)object).id);
    }

    public SnapStory_Dao_(SQLiteDatabase db) {
        super(db, 1);
        // The id column sets neither sinceVersion nor a default, unlike every other column.
        ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
        idBuilder.columnName = "ID";
        idBuilder.columnType = "INTEGER";
        idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.build();
        // The length must equal the number of columns filled below; a slot left unfilled would
        // stay null.
        ColumnInfo[] columnArray = new ColumnInfo[12];
        columnArray[0] = idColumn;
        ColumnInfo.ColumnBuilder snBuilder = new ColumnInfo.ColumnBuilder();
        snBuilder.sinceVersion = 1;
        snBuilder.columnName = "SN";
        snBuilder.columnType = "TEXT";
        // Text columns carry no constraint and default to NULL; besides ID, they are the only
        // columns bindValues may bind as null.
        snBuilder.constraints = "";
        snBuilder.defaultValue = "NULL";
        // No column in this table gets a non-empty name through setReference; every call passes -1
        // and an empty string.
        columnArray[1] = snBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder viewsBuilder = new ColumnInfo.ColumnBuilder();
        viewsBuilder.sinceVersion = 1;
        viewsBuilder.columnName = "VIEWS";
        viewsBuilder.columnType = "INTEGER";
        // Integer columns are NOT NULL with default 0, which is also what bindValues writes for
        // fields never set.
        viewsBuilder.constraints = "NOT NULL";
        viewsBuilder.defaultValue = "0";
        columnArray[2] = viewsBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder viewNextSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        viewNextSnapIdBuilder.sinceVersion = 1;
        viewNextSnapIdBuilder.columnName = "VIEW_NEXT_SNAP_ID";
        viewNextSnapIdBuilder.columnType = "INTEGER";
        viewNextSnapIdBuilder.constraints = "NOT NULL";
        viewNextSnapIdBuilder.defaultValue = "0";
        columnArray[3] = viewNextSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder latestSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        latestSnapIdBuilder.sinceVersion = 1;
        latestSnapIdBuilder.columnName = "LATEST_SNAP_ID";
        latestSnapIdBuilder.columnType = "INTEGER";
        latestSnapIdBuilder.constraints = "NOT NULL";
        latestSnapIdBuilder.defaultValue = "0";
        columnArray[4] = latestSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder lastViewedSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        lastViewedSnapIdBuilder.sinceVersion = 1;
        lastViewedSnapIdBuilder.columnName = "LAST_VIEWED_SNAP_ID";
        lastViewedSnapIdBuilder.columnType = "INTEGER";
        lastViewedSnapIdBuilder.constraints = "NOT NULL";
        lastViewedSnapIdBuilder.defaultValue = "0";
        columnArray[5] = lastViewedSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder officialBuilder = new ColumnInfo.ColumnBuilder();
        officialBuilder.sinceVersion = 1;
        officialBuilder.columnName = "OFFICIAL";
        officialBuilder.columnType = "INTEGER";
        officialBuilder.constraints = "NOT NULL";
        officialBuilder.defaultValue = "0";
        columnArray[6] = officialBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder friendlyBuilder = new ColumnInfo.ColumnBuilder();
        friendlyBuilder.sinceVersion = 1;
        friendlyBuilder.columnName = "FRIENDLY";
        friendlyBuilder.columnType = "TEXT";
        friendlyBuilder.constraints = "";
        friendlyBuilder.defaultValue = "NULL";
        columnArray[7] = friendlyBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder sentLastViewedSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        sentLastViewedSnapIdBuilder.sinceVersion = 1;
        sentLastViewedSnapIdBuilder.columnName = "SENT_LAST_VIEWED_SNAP_ID";
        sentLastViewedSnapIdBuilder.columnType = "INTEGER";
        sentLastViewedSnapIdBuilder.constraints = "NOT NULL";
        sentLastViewedSnapIdBuilder.defaultValue = "0";
        columnArray[8] = sentLastViewedSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder patchVersionBuilder = new ColumnInfo.ColumnBuilder();
        patchVersionBuilder.sinceVersion = 1;
        patchVersionBuilder.columnName = "PATCH_VERSION";
        patchVersionBuilder.columnType = "INTEGER";
        patchVersionBuilder.constraints = "NOT NULL";
        patchVersionBuilder.defaultValue = "0";
        columnArray[9] = patchVersionBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder tailSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        tailSnapIdBuilder.sinceVersion = 1;
        tailSnapIdBuilder.columnName = "TAIL_SNAP_ID";
        tailSnapIdBuilder.columnType = "INTEGER";
        tailSnapIdBuilder.constraints = "NOT NULL";
        tailSnapIdBuilder.defaultValue = "0";
        columnArray[10] = tailSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder labelMaskBuilder = new ColumnInfo.ColumnBuilder();
        labelMaskBuilder.sinceVersion = 1;
        labelMaskBuilder.columnName = "LABEL_MASK";
        labelMaskBuilder.columnType = "INTEGER";
        labelMaskBuilder.constraints = "NOT NULL";
        labelMaskBuilder.defaultValue = "0";
        columnArray[11] = labelMaskBuilder.setReference(-1, "", false).build();
        // A fixed-size list view over the array, so the column set cannot grow after construction.
        columns = Arrays.asList(columnArray);
        // The story table declares no foreign keys.
        relations = Collections.emptyList();
    }

    // An id of 0 means "not yet inserted" and is bound as NULL so the database assigns one
    private static void bindId(SQLiteStatement stmt, int offset, long value) {
        if (value == 0) {
            stmt.bindNull(offset);
        } else {
            stmt.bindLong(offset, value);
        }
    }

    @Override
    protected final void clearCache() {
        // Drops every cached story in one step.
        cache.removeAll();
    }
}
