package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.c.a.a.a.a.a_2;
import com.c.a.a.a.a.g;
import com.c.a.a.a.b_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Maps AbuseReport to ABUSE_REPORT; column order here must match the cursor indexes in a(Cursor)
 * and the bind indexes in a(Object, SQLiteStatement).
 */
public class AbuseReport_Dao_ extends a_2 {
    private final g<AbuseReport> entityCache = new g<>();
    private final b_2 idColumn;
    private final List<b_2> columns;
    private final List<com.c.a.a.a.a_2> foreignKeys;


    /**
     * Registers the entity in the cache under its id, so a later read of the same row returns this
     * instance.
     */
    @Override
    protected final void U(Object obj) {
        AbuseReport entity = (AbuseReport) obj;
        entityCache.a(entity.id, entity);
    }

    /**
     * Drops the cached instance for this id so later reads build a fresh object.
     */
    @Override
    protected final void V(Object obj) {
        AbuseReport entity = (AbuseReport) obj;
        entityCache.m(entity.id);
    }

    /**
     * Cursor index i is column i of the constructor's list, e.g. index 6 is MSG_ID.
     */
    @Override
    protected final Object a(Cursor cursor) {
        AbuseReport entity = new AbuseReport();
        entity.id = cursor.getLong(0);
        entity.abuseContext = cursor.getString(1);
        entity.reason = cursor.getString(2);
        entity.sn = cursor.getString(3);
        entity.stamp = cursor.getString(4);
        entity.chatSn = cursor.getString(5);
        // isNull is checked first because getLong on a NULL column gives 0, which would be
        // indistinguishable from a real id.
        entity.msgId = cursor.isNull(6) ? null : cursor.getLong(6);
        entity.msgText = cursor.getString(7);
        entity.snapId = cursor.isNull(8) ? null : cursor.getLong(8);
        return entity;
    }

    /**
     * Looks up only the cache by the id at offset; returns whatever the cache holds for that id,
     * not a freshly read row.
     */
    @Override
    protected final Object a(Cursor cursor, int offset) {
        return entityCache.get(cursor.getLong(offset + 0));
    }

    /**
     * Writes back the row id assigned by the insert, so the entity is no longer treated as
     * unsaved.
     */
    @Override
    protected final void a(Object obj, long rowId) {
        AbuseReport entity = (AbuseReport) obj;
        entity.id = rowId;
    }

    /**
     * Bind indexes are 1-based and one past the cursor index: column MSG_ID is cursor 6, bind 7.
     */
    @Override
    protected final void a(Object obj, SQLiteStatement stmt) {
        AbuseReport entity = (AbuseReport) obj;
        bindId(entity, stmt, 1);
        String _abuseContext = entity.abuseContext;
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

    /**
     * Binds only the id, at the caller's offset, for statements keyed by id.
     */
    @Override
    protected final void a(Object obj, SQLiteStatement stmt, int offset) {
        AbuseReport entity = (AbuseReport) obj;
        bindId(entity, stmt, offset);
    }

    /**
     * 14 matches the schema version whose migration drops SPAM_REPORT.
     */
    public AbuseReport_Dao_(SQLiteDatabase db) {
        super(db, 14);
        b_2.a_2 builder0 = new b_2.a_2();
        builder0.MO = "ID";

        builder0.MP = "INTEGER";
        builder0.MQ = "PRIMARY KEY AUTOINCREMENT";

        idColumn = builder0.ia();
        // Nine slots, one per column; the position in this array is the column index used when
        // reading and binding.
        b_2[] columnArray1 = new b_2[9];
        columnArray1[0] = idColumn;
        // Every non-id column is nullable TEXT or INTEGER with default NULL and no index (-1, "").
        final b_2.a_2 builder1 = new b_2.a_2();
        builder1.MJ =  1;
        builder1.MO = "ABUSE_CONTEXT";

        builder1.MP = "TEXT";
        builder1.MQ = "";

        builder1.vM = "NULL";
        columnArray1[1] = builder1.a(-1, "", false).ia();
        final b_2.a_2 builder2 = new b_2.a_2();
        builder2.MJ =  1;
        builder2.MO = "REASON";

        builder2.MP = "TEXT";
        builder2.MQ = "";

        builder2.vM = "NULL";
        columnArray1[2] = builder2.a(-1, "", false).ia();
        final b_2.a_2 builder3 = new b_2.a_2();
        builder3.MJ =  1;
        builder3.MO = "SN";

        builder3.MP = "TEXT";
        builder3.MQ = "";

        builder3.vM = "NULL";
        columnArray1[3] = builder3.a(-1, "", false).ia();
        final b_2.a_2 builder4 = new b_2.a_2();
        builder4.MJ =  1;
        builder4.MO = "STAMP";

        builder4.MP = "TEXT";
        builder4.MQ = "";

        builder4.vM = "NULL";
        columnArray1[4] = builder4.a(-1, "", false).ia();
        final b_2.a_2 builder5 = new b_2.a_2();
        builder5.MJ =  1;
        builder5.MO = "CHAT_SN";

        builder5.MP = "TEXT";
        builder5.MQ = "";

        builder5.vM = "NULL";
        columnArray1[5] = builder5.a(-1, "", false).ia();
        final b_2.a_2 builder6 = new b_2.a_2();
        builder6.MJ =  1;
        builder6.MO = "MSG_ID";

        builder6.MP = "INTEGER";
        builder6.MQ = "";

        builder6.vM = "NULL";
        columnArray1[6] = builder6.a(-1, "", false).ia();
        final b_2.a_2 builder7 = new b_2.a_2();
        builder7.MJ =  1;
        builder7.MO = "MSG_TEXT";

        builder7.MP = "TEXT";
        builder7.MQ = "";

        builder7.vM = "NULL";
        columnArray1[7] = builder7.a(-1, "", false).ia();
        final b_2.a_2 builder8 = new b_2.a_2();
        builder8.MJ =  1;
        builder8.MO = "SNAP_ID";

        builder8.MP = "INTEGER";
        builder8.MQ = "";

        builder8.vM = "NULL";
        columnArray1[8] = builder8.a(-1, "", false).ia();
        columns = Arrays.asList(columnArray1);
        foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String ib() {
        return  "ABUSE_REPORT";
    }

    @Override
    protected final b_2 id() {
        return idColumn;
    }

    @Override
    protected final List<b_2> ic() {
        return columns;
    }
    
    /**
     * No foreign keys; chat and snap ids are stored as plain values.
     */
    @Override
    protected final List<com.c.a.a.a.a_2> ie() {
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

    /**
     * Empties the id-to-entity cache so no stale instances survive.
     */
    @Override
    protected final void clearCache() {
        entityCache.removeAll();
    }
}
