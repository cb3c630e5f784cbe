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
 * Maps SnapIdToStoryId to SNAP_ID_TO_STORY_ID; column positions 0 to 2 are ID, STORY_ID, SNAP_ID.
 */
public class SnapIdToStoryId_Dao_ extends a_2 {
    private final g<SnapIdToStoryId> entityCache = new g<>();
    private final b_2 idColumn;
    private final List<b_2> columns;
    private final List<com.c.a.a.a.a_2> foreignKeys;


    @Override
    protected final void U(Object obj) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        entityCache.a(entity.id, entity);
    }

    @Override
    protected final void V(Object obj) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        entityCache.m(entity.id);
    }

    /**
     * Both link columns are NOT NULL, so getLong needs no null check.
     */
    @Override
    protected final Object a(Cursor cursor) {
        SnapIdToStoryId entity = new SnapIdToStoryId();
        entity.id = cursor.getLong(0);
        entity.storyId = cursor.getLong(1);
        entity.snapId = cursor.getLong(2);
        return entity;
    }

    /**
     * Reads only the cache by the id at offset.
     */
    @Override
    protected final Object a(Cursor cursor, int offset) {
        return entityCache.get(cursor.getLong(offset + 0));
    }

    @Override
    protected final void a(Object obj, long rowId) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        entity.id = rowId;
    }

    /**
     * storyId and snapId are primitives and always bound; 0 is stored as is, never NULL.
     */
    @Override
    protected final void a(Object obj, SQLiteStatement stmt) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        bindId(entity, stmt, 1);
        stmt.bindLong(2, entity.storyId);
        stmt.bindLong(3, entity.snapId);
    }

    @Override
    protected final void a(Object obj, SQLiteStatement stmt, int offset) {
        SnapIdToStoryId entity = (SnapIdToStoryId) obj;
        bindId(entity, stmt, offset);
    }

    public SnapIdToStoryId_Dao_(SQLiteDatabase db) {
        // 26 matches the schema version in which this table appears.
        super(db, 26);
        b_2.a_2 builder0 = new b_2.a_2();
        builder0.MO = "ID";
        builder0.MP = "INTEGER";
        builder0.MQ = "PRIMARY KEY AUTOINCREMENT";
        idColumn = builder0.ia();
        b_2[] columnArray1 = new b_2[3];
        columnArray1[0] = idColumn;
        b_2.a_2 builder1 = new b_2.a_2();
        builder1.MJ =  1;
        builder1.MO = "STORY_ID";
        builder1.MP = "INTEGER";
        builder1.MQ = "NOT NULL";
        builder1.vM = "0";
        // STORY_ID is indexed so findByStoryId avoids a full scan; not unique, as one story links
        // many snaps.
        columnArray1[1] = builder1.a(1, "IDX_STORY_ID", false).ia();
        b_2.a_2 builder2 = new b_2.a_2();
        builder2.MJ =  1;
        builder2.MO = "SNAP_ID";
        builder2.MP = "INTEGER";
        builder2.MQ = "NOT NULL";
        builder2.vM = "0";
        // SNAP_ID is indexed for findBySnapId; not unique, so a snap may appear in several
        // stories.
        columnArray1[2] = builder2.a(1, "IDX_SNAP_ID", false).ia();
        columns = Arrays.asList(columnArray1);
        foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String ib() {
        return "SNAP_ID_TO_STORY_ID";
    }

    @Override
    protected final b_2 id() {
        return idColumn;
    }

    @Override
    protected final List<b_2> ic() {
        return columns;
    }

    @Override
    protected final List<com.c.a.a.a.a_2> ie() {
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
        entityCache.removeAll();
    }
}
