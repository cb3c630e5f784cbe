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
 * Maps SnapStory to the SNAP_STORY table. The column order in the constructor must match both
 * cursor reading and statement binding.
 */
public class SnapStory_Dao_ extends a_2 {
    private final b_2 idColumn;

    private final List<b_2> columns;

    private final List<com.b.a.a.a.a_2> relations;

    private final g<SnapStory> cache = new g<SnapStory>();

    @Override
    protected final String hL() {
        return "SNAP_STORY";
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
        return relations;
    }

    @Override
    protected final void X(Object object) {
        SnapStory entity = (SnapStory)object;
        // The cache is keyed by row id, so the id must be assigned before this call to be useful.
        cache.a(entity.id, entity);
    }

    @Override
    protected final void Y(Object object) {
        SnapStory entity = (SnapStory)object;
        cache.m(entity.id);
    }

    @Override
    protected final Object a(Cursor cursor) {
        // Cursor indexes 0 to 11 follow the column order built in the constructor, with ID first.
        SnapStory entity = new SnapStory();
        entity.id = (cursor.getLong(0));
        entity.sn = (cursor.getString(1));
        entity.views = (cursor.getInt(2));
        entity.viewNextSnapId = (cursor.getLong(3));
        entity.latestSnapId = (cursor.getLong(4));
        entity.lastViewedSnapId = (cursor.getLong(5));
        entity.official = (cursor.getInt(6) != 0);
        entity.friendly = (cursor.getString(7));
        entity.sentLastViewedSnapId = (cursor.getLong(8));
        entity.patchVersion = (cursor.getLong(9));
        entity.tailSnapId = (cursor.getLong(10));
        // Only the mask is loaded. The labels list stays empty until getLabels rebuilds it from
        // the mask.
        entity.labelMask = (cursor.getInt(11));
        return entity;
    }

    // Looks up a cached entity by the id stored in the given column
    @Override
    protected final Object a(Cursor cursor, int offset) {
        // Returns a cached entity for the id stored in that column.
        return cache.get(cursor.getLong(offset));
    }

    @Override
    protected final void a(Object object, long rowId) {
        SnapStory entity = (SnapStory)object;
        // Stores the id the database assigned on insert back into the entity.
        entity.id = (rowId);
    }

    @Override
    protected final void a(Object object, SQLiteStatement stmt) {
        SnapStory entity = (SnapStory)object;
        // Bind positions are cursor indexes plus one, because SQLiteStatement indexes start at 1.
        bindId(stmt, 1, entity.id);
        if (entity.sn == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.sn);
        }
        stmt.bindLong(3, entity.views);
        stmt.bindLong(4, entity.viewNextSnapId);
        stmt.bindLong(5, entity.latestSnapId);
        stmt.bindLong(6, entity.lastViewedSnapId);
        stmt.bindLong(7, entity.official ? 1 : 0);
        if (entity.friendly == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.friendly);
        }
        stmt.bindLong(9, entity.sentLastViewedSnapId);
        stmt.bindLong(10, entity.patchVersion);
        stmt.bindLong(11, entity.tailSnapId);
        // Only the mask is written, not the transient label list.
        stmt.bindLong(12, entity.labelMask);
    }

    @Override
    protected final void a(Object object, SQLiteStatement stmt, int offset) {
        // Binds only the id, at the position the caller chooses.
        bindId(stmt, offset, ((SnapStory)object).id);
    }

    public SnapStory_Dao_(SQLiteDatabase db) {
        super(db, 1);
        b_2.a_2 idBuilder = new b_2.a_2();
        idBuilder.LQ = "ID";
        idBuilder.LR = "INTEGER";
        idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.hK();
        // The array must hold exactly 12 columns, matching indexes 0 to 11 in a(Cursor) and the
        // bind positions 1 to 12.
        b_2[] columnArray = new b_2[12];
        // ID comes first in this table, unlike SNAP, where it sits at index 13.
        columnArray[0] = idColumn;
        b_2.a_2 snBuilder = new b_2.a_2();
        snBuilder.LL = 1;
        snBuilder.LQ = "SN";
        snBuilder.LR = "TEXT";
        snBuilder.LS = "";
        snBuilder.vx = "NULL";
        columnArray[1] = snBuilder.a(-1, "", false).hK();
        b_2.a_2 viewsBuilder = new b_2.a_2();
        viewsBuilder.LL = 1;
        viewsBuilder.LQ = "VIEWS";
        viewsBuilder.LR = "INTEGER";
        viewsBuilder.LS = "NOT NULL";
        viewsBuilder.vx = "0";
        columnArray[2] = viewsBuilder.a(-1, "", false).hK();
        b_2.a_2 viewNextSnapIdBuilder = new b_2.a_2();
        viewNextSnapIdBuilder.LL = 1;
        viewNextSnapIdBuilder.LQ = "VIEW_NEXT_SNAP_ID";
        viewNextSnapIdBuilder.LR = "INTEGER";
        viewNextSnapIdBuilder.LS = "NOT NULL";
        viewNextSnapIdBuilder.vx = "0";
        columnArray[3] = viewNextSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 latestSnapIdBuilder = new b_2.a_2();
        latestSnapIdBuilder.LL = 1;
        latestSnapIdBuilder.LQ = "LATEST_SNAP_ID";
        latestSnapIdBuilder.LR = "INTEGER";
        latestSnapIdBuilder.LS = "NOT NULL";
        latestSnapIdBuilder.vx = "0";
        columnArray[4] = latestSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 lastViewedSnapIdBuilder = new b_2.a_2();
        lastViewedSnapIdBuilder.LL = 1;
        lastViewedSnapIdBuilder.LQ = "LAST_VIEWED_SNAP_ID";
        lastViewedSnapIdBuilder.LR = "INTEGER";
        lastViewedSnapIdBuilder.LS = "NOT NULL";
        lastViewedSnapIdBuilder.vx = "0";
        columnArray[5] = lastViewedSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 officialBuilder = new b_2.a_2();
        officialBuilder.LL = 1;
        officialBuilder.LQ = "OFFICIAL";
        officialBuilder.LR = "INTEGER";
        officialBuilder.LS = "NOT NULL";
        officialBuilder.vx = "0";
        columnArray[6] = officialBuilder.a(-1, "", false).hK();
        b_2.a_2 friendlyBuilder = new b_2.a_2();
        friendlyBuilder.LL = 1;
        friendlyBuilder.LQ = "FRIENDLY";
        friendlyBuilder.LR = "TEXT";
        friendlyBuilder.LS = "";
        friendlyBuilder.vx = "NULL";
        columnArray[7] = friendlyBuilder.a(-1, "", false).hK();
        b_2.a_2 sentLastViewedSnapIdBuilder = new b_2.a_2();
        sentLastViewedSnapIdBuilder.LL = 1;
        sentLastViewedSnapIdBuilder.LQ = "SENT_LAST_VIEWED_SNAP_ID";
        sentLastViewedSnapIdBuilder.LR = "INTEGER";
        sentLastViewedSnapIdBuilder.LS = "NOT NULL";
        sentLastViewedSnapIdBuilder.vx = "0";
        columnArray[8] = sentLastViewedSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 patchVersionBuilder = new b_2.a_2();
        patchVersionBuilder.LL = 1;
        patchVersionBuilder.LQ = "PATCH_VERSION";
        patchVersionBuilder.LR = "INTEGER";
        patchVersionBuilder.LS = "NOT NULL";
        patchVersionBuilder.vx = "0";
        columnArray[9] = patchVersionBuilder.a(-1, "", false).hK();
        b_2.a_2 tailSnapIdBuilder = new b_2.a_2();
        tailSnapIdBuilder.LL = 1;
        tailSnapIdBuilder.LQ = "TAIL_SNAP_ID";
        tailSnapIdBuilder.LR = "INTEGER";
        tailSnapIdBuilder.LS = "NOT NULL";
        tailSnapIdBuilder.vx = "0";
        columnArray[10] = tailSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 labelMaskBuilder = new b_2.a_2();
        labelMaskBuilder.LL = 1;
        labelMaskBuilder.LQ = "LABEL_MASK";
        labelMaskBuilder.LR = "INTEGER";
        labelMaskBuilder.LS = "NOT NULL";
        labelMaskBuilder.vx = "0";
        columnArray[11] = labelMaskBuilder.a(-1, "", false).hK();
        columns = Arrays.asList(columnArray);
        relations = Collections.emptyList();
    }

    // An id of 0 means "not yet inserted" and is bound as NULL so the database assigns one
    private static void bindId(SQLiteStatement stmt, int offset, long value) {
        // Zero doubles as "unset", so a real row id of 0 could never be written explicitly.
        if (value == 0) {
            stmt.bindNull(offset);
        } else {
            stmt.bindLong(offset, value);
        }
    }

    @Override
    protected final void clearCache() {
        cache.removeAll();
    }
}
