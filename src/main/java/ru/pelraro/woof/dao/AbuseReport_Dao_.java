/*
 * Maps AbuseReport objects to and from rows of the ABUSE_REPORT table for the Table base class.
 * The constructor builds the column list, and readEntity and bindValues convert between rows and
 * objects by position. The Table callbacks addToCache, removeFromCache, getCachedEntity and
 * clearCache keep an id-keyed entityCache in step. The primary key is an autoincrement ID. Each of
 * the other eight columns is TEXT or INTEGER, has no constraint and defaults to NULL.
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

/**
 * Maps AbuseReport to ABUSE_REPORT; column order here must match the cursor indexes in readEntity
 * and the bind indexes in bindValues.
 */
public class AbuseReport_Dao_ extends Table {
    /**
     * Entities are keyed by their id field. An entity must carry its final id before addToCache,
     * because removeFromCache and getCachedEntity look it up by that same id.
     */
    private final EntityCache<AbuseReport> entityCache = new EntityCache<>();
    /**
     * The same object fills slot 0 of columns and is what getPrimaryKey returns.
     */
    private final ColumnInfo idColumn;
    private final List<ColumnInfo> columns;
    private final List<com.b.a.a.a.TableSchema> foreignKeys;


    @Override
    protected final void addToCache(Object obj) {
        // A non-AbuseReport argument fails here with ClassCastException; each callback below casts
        // the same way.
        AbuseReport entity = (AbuseReport) obj;
        entityCache.put(entity.id, entity);
    }

    @Override
    protected final void removeFromCache(Object obj) {
        AbuseReport entity = (AbuseReport) obj;
        entityCache.remove(entity.id);
    }

    @Override
    protected final Object readEntity(Cursor cursor) {
        // Builds a new object from cursor columns 0 to 8 in columns-list order, so the cursor must
        // project all nine columns in that order.
        AbuseReport entity = new AbuseReport();
        entity.id = cursor.getLong(0);
        entity.abuseContext = cursor.getString(1);
        entity.reason = cursor.getString(2);
        entity.sn = cursor.getString(3);
        entity.stamp = cursor.getString(4);
        entity.chatSn = cursor.getString(5);
        // The Long columns check isNull first so that a stored NULL stays null instead of becoming
        // a number; the String columns are left to getString.
        entity.msgId = cursor.isNull(6) ? null : cursor.getLong(6);
        entity.msgText = cursor.getString(7);
        entity.snapId = cursor.isNull(8) ? null : cursor.getLong(8);
        return entity;
    }

    @Override
    protected final Object getCachedEntity(Cursor cursor, int offset) {
        // The id is the first column of this table's block in the cursor, starting at offset, and
        // the cache is looked up by that value.
        return entityCache.get(cursor.getLong(offset + 0));
    }

    @Override
    protected final void setId(Object obj, long rowId) {
        AbuseReport entity = (AbuseReport) obj;
        // Once the entity carries a nonzero row id, bindId binds that value instead of NULL.
        entity.id = rowId;
    }

    @Override
    protected final void bindValues(Object obj, SQLiteStatement stmt) {
        AbuseReport entity = (AbuseReport) obj;
        // Bind indexes are 1-based, one past the cursor index of the same column: MSG_ID is cursor
        // column 6 and bind index 7.
        bindId(entity, stmt, 1);
        String _abuseContext = entity.abuseContext;
        // Every slot is bound on each call, with NULL for null fields, so no slot keeps a value
        // from an earlier binding of the same statement.
        if (_abuseContext == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, _abuseContext);
        }
        String _reason = entity.reason;
        if (_reason == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, _reason);
        }
        String _sn = entity.sn;
        if (_sn == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, _sn);
        }
        String _stamp = entity.stamp;
        if (_stamp == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, _stamp);
        }
        String _chatSnFP = entity.chatSn;
        if (_chatSnFP == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, _chatSnFP);
        }
        Long _msgId = entity.msgId;
        // A null msgId binds NULL at 7, while a msgId of 42 is unboxed and bound as 42.
        if (_msgId == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindLong(7, _msgId);
        }
        String _msgText = entity.msgText;
        if (_msgText == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, _msgText);
        }
        Long _snapId = entity.snapId;
        if (_snapId == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindLong(9, _snapId);
        }
    }

    @Override
    protected final void bindPrimaryKey(Object obj, SQLiteStatement stmt, int offset) {
        AbuseReport entity = (AbuseReport) obj;
        // The primary key follows the same 0-to-NULL rule as the insert binding, but at the
        // caller's offset.
        bindId(entity, stmt, offset);
    }

    public AbuseReport_Dao_(SQLiteDatabase db) {
        // The value 14 is passed to Table as given; AbuseReportMigration_Info_ also keys its
        // single step on 14.
        super(db, 14);
        // The ID column sets no sinceVersion or default, unlike the other eight columns.
        ColumnInfo.ColumnBuilder builder0 = new ColumnInfo.ColumnBuilder();
        builder0.columnName = "ID";

        builder0.columnType = "INTEGER";
        builder0.constraints = "PRIMARY KEY AUTOINCREMENT";

        idColumn = builder0.build();
        // The array holds nine slots. Adding a column means growing the array and updating both
        // readEntity and bindValues.
        ColumnInfo[] columnArray1 = new ColumnInfo[9];
        columnArray1[0] = idColumn;
        final ColumnInfo.ColumnBuilder builder1 = new ColumnInfo.ColumnBuilder();
        builder1.sinceVersion =  1;
        builder1.columnName = "ABUSE_CONTEXT";

        builder1.columnType = "TEXT";
        builder1.constraints = "";

        builder1.defaultValue = "NULL";
        // Every data column here passes -1 and an empty name to setReference, unlike the two
        // columns in SnapIdToStoryId_Dao_.
        columnArray1[1] = builder1.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder2 = new ColumnInfo.ColumnBuilder();
        builder2.sinceVersion =  1;
        builder2.columnName = "REASON";

        builder2.columnType = "TEXT";
        builder2.constraints = "";

        builder2.defaultValue = "NULL";
        columnArray1[2] = builder2.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder3 = new ColumnInfo.ColumnBuilder();
        builder3.sinceVersion =  1;
        builder3.columnName = "SN";

        builder3.columnType = "TEXT";
        builder3.constraints = "";

        builder3.defaultValue = "NULL";
        columnArray1[3] = builder3.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder4 = new ColumnInfo.ColumnBuilder();
        builder4.sinceVersion =  1;
        builder4.columnName = "STAMP";

        builder4.columnType = "TEXT";
        builder4.constraints = "";

        builder4.defaultValue = "NULL";
        columnArray1[4] = builder4.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder5 = new ColumnInfo.ColumnBuilder();
        builder5.sinceVersion =  1;
        builder5.columnName = "CHAT_SN";

        builder5.columnType = "TEXT";
        builder5.constraints = "";

        builder5.defaultValue = "NULL";
        columnArray1[5] = builder5.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder6 = new ColumnInfo.ColumnBuilder();
        builder6.sinceVersion =  1;
        builder6.columnName = "MSG_ID";

        builder6.columnType = "INTEGER";
        builder6.constraints = "";

        builder6.defaultValue = "NULL";
        columnArray1[6] = builder6.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder7 = new ColumnInfo.ColumnBuilder();
        builder7.sinceVersion =  1;
        builder7.columnName = "MSG_TEXT";

        builder7.columnType = "TEXT";
        builder7.constraints = "";

        builder7.defaultValue = "NULL";
        columnArray1[7] = builder7.setReference(-1, "", false).build();
        final ColumnInfo.ColumnBuilder builder8 = new ColumnInfo.ColumnBuilder();
        builder8.sinceVersion =  1;
        builder8.columnName = "SNAP_ID";

        builder8.columnType = "INTEGER";
        builder8.constraints = "";

        builder8.defaultValue = "NULL";
        columnArray1[8] = builder8.setReference(-1, "", false).build();
        // Arrays.asList wraps the array in a fixed-size list, so callers of getColumns cannot add
        // or remove columns.
        columns = Arrays.asList(columnArray1);
        // The table declares no foreign keys, and Collections.emptyList cannot be modified.
        foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String getTableName() {
        // AbuseReportMigration drops SPAM_REPORT, which is a different table from this one.
        return  "ABUSE_REPORT";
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
    private static void bindId(AbuseReport entity, SQLiteStatement stmt, int offset) {
        long _id = entity.id;
        if (_id == 0) {
            stmt.bindNull(offset);
        } else {
            stmt.bindLong(offset, _id);
        }
    }

    @Override
    protected final void clearCache() {
        // Empties only the in-memory entity cache; the table rows are untouched.
        entityCache.removeAll();
    }
}
