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
 * Maps Snap and its Media fields to the SNAP table. The array position of each column is the
 * cursor index, and the bind position is that index plus one.
 */
public class Snap_Dao_ extends a_2 {
    private final b_2 idColumn;

    private final List<b_2> columns;

    private final List<com.b.a.a.a.a_2> relations;

    private final g<Snap> cache = new g<Snap>();

    @Override
    protected final String hL() {
        return "SNAP";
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
        Snap entity = (Snap)object;
        // The cache is keyed by the local row id, not by serverId.
        cache.a(entity.id, entity);
    }

    @Override
    protected final void Y(Object object) {
        Snap entity = (Snap)object;
        cache.m(entity.id);
    }

    @Override
    protected final Object a(Cursor cursor) {
        // Indexes 0 to 12 hold the Media fields. ID sits at 13, followed by the snap's own
        // columns.
        Snap entity = new Snap();
        entity.type = (cursor.getInt(0));
        entity.url = (cursor.getString(1));
        entity.title = (cursor.getString(2));
        entity.text = (cursor.getString(3));
        entity.mimeType = (cursor.getString(4));
        entity.duration = (cursor.getLong(5));
        // Index 6 is the AUTHOR_SN column, read into ownerSn. Field names and column names differ
        // at several positions, so the index is what matters.
        entity.ownerSn = (cursor.getString(6));
        entity.sourceUrl = (cursor.getString(7));
        entity.sizeBytes = (cursor.getLong(8));
        // Index 9 is EXPIRATION_DATE, which listExpiredBefore filters on, and it is read into
        // lastModified.
        entity.lastModified = (cursor.getLong(9));
        entity.previewUrl = (cursor.getString(10));
        entity.views = (cursor.getInt(11));
        entity.extraData = (cursor.getString(12));
        // Index 13 is the local ID column.
        entity.id = (cursor.getLong(13));
        entity.serverId = (cursor.getLong(14));
        entity.storyId = (cursor.getLong(15));
        entity.originalSnapId = (cursor.getLong(16));
        entity.mainColor = (cursor.getInt(17));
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
        Snap entity = (Snap)object;
        // Stores the id the database assigned on insert back into the entity.
        entity.id = (rowId);
    }

    @Override
    protected final void a(Object object, SQLiteStatement stmt) {
        Snap entity = (Snap)object;
        // Each bind position is the cursor index plus one. Reordering columns means changing reads
        // and binds together.
        stmt.bindLong(1, entity.type);
        if (entity.url == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, entity.url);
        }
        if (entity.title == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, entity.title);
        }
        if (entity.text == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.text);
        }
        if (entity.mimeType == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity.mimeType);
        }
        stmt.bindLong(6, entity.duration);
        if (entity.ownerSn == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity.ownerSn);
        }
        if (entity.sourceUrl == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.sourceUrl);
        }
        stmt.bindLong(9, entity.sizeBytes);
        stmt.bindLong(10, entity.lastModified);
        if (entity.previewUrl == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, entity.previewUrl);
        }
        stmt.bindLong(12, entity.views);
        if (entity.extraData == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, entity.extraData);
        }
        // A zero id is bound as NULL, so the autoincrement key assigns a new row id.
        bindId(stmt, 14, entity.id);
        // A serverId of 0 is stored as is, and listUnsent matches exactly that value.
        stmt.bindLong(15, entity.serverId);
        stmt.bindLong(16, entity.storyId);
        stmt.bindLong(17, entity.originalSnapId);
        stmt.bindLong(18, entity.mainColor);
    }

    @Override
    protected final void a(Object object, SQLiteStatement stmt, int offset) {
        // Binds only the id, at the position the caller chooses.
        bindId(stmt, offset, ((Snap)object).id);
    }

    public Snap_Dao_(SQLiteDatabase db) {
        super(db, 1);
        b_2.a_2 idBuilder = new b_2.a_2();
        idBuilder.LQ = "ID";
        idBuilder.LR = "INTEGER";
        idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.hK();
        // The array must hold exactly 18 columns, matching cursor indexes 0 to 17 and bind
        // positions 1 to 18.
        b_2[] columnArray = new b_2[18];
        b_2.a_2 typeBuilder = new b_2.a_2();
        typeBuilder.LL = 1;
        typeBuilder.LQ = "TYPE";
        typeBuilder.LR = "INTEGER";
        typeBuilder.LS = "NOT NULL";
        typeBuilder.vx = "0";
        columnArray[0] = typeBuilder.a(-1, "", false).hK();
        b_2.a_2 urlBuilder = new b_2.a_2();
        urlBuilder.LL = 1;
        urlBuilder.LQ = "URL";
        urlBuilder.LR = "TEXT";
        urlBuilder.LS = "";
        urlBuilder.vx = "NULL";
        columnArray[1] = urlBuilder.a(-1, "", false).hK();
        b_2.a_2 titleBuilder = new b_2.a_2();
        titleBuilder.LL = 1;
        titleBuilder.LQ = "TITLE";
        titleBuilder.LR = "TEXT";
        titleBuilder.LS = "";
        titleBuilder.vx = "NULL";
        columnArray[2] = titleBuilder.a(-1, "", false).hK();
        b_2.a_2 textBuilder = new b_2.a_2();
        textBuilder.LL = 1;
        textBuilder.LQ = "TEXT";
        textBuilder.LR = "TEXT";
        textBuilder.LS = "";
        textBuilder.vx = "NULL";
        columnArray[3] = textBuilder.a(-1, "", false).hK();
        b_2.a_2 mimeTypeBuilder = new b_2.a_2();
        mimeTypeBuilder.LL = 1;
        mimeTypeBuilder.LQ = "MIME_TYPE";
        mimeTypeBuilder.LR = "TEXT";
        mimeTypeBuilder.LS = "";
        mimeTypeBuilder.vx = "NULL";
        columnArray[4] = mimeTypeBuilder.a(-1, "", false).hK();
        b_2.a_2 durationBuilder = new b_2.a_2();
        durationBuilder.LL = 1;
        durationBuilder.LQ = "DURATION";
        durationBuilder.LR = "INTEGER";
        durationBuilder.LS = "NOT NULL";
        durationBuilder.vx = "0";
        columnArray[5] = durationBuilder.a(-1, "", false).hK();
        b_2.a_2 authorSnBuilder = new b_2.a_2();
        authorSnBuilder.LL = 1;
        authorSnBuilder.LQ = "AUTHOR_SN";
        authorSnBuilder.LR = "TEXT";
        authorSnBuilder.LS = "";
        authorSnBuilder.vx = "NULL";
        columnArray[6] = authorSnBuilder.a(-1, "", false).hK();
        b_2.a_2 authorNameBuilder = new b_2.a_2();
        authorNameBuilder.LL = 1;
        authorNameBuilder.LQ = "AUTHOR_NAME";
        authorNameBuilder.LR = "TEXT";
        authorNameBuilder.LS = "";
        authorNameBuilder.vx = "NULL";
        columnArray[7] = authorNameBuilder.a(-1, "", false).hK();
        b_2.a_2 creationTimeBuilder = new b_2.a_2();
        creationTimeBuilder.LL = 1;
        creationTimeBuilder.LQ = "CREATION_TIME";
        creationTimeBuilder.LR = "INTEGER";
        creationTimeBuilder.LS = "NOT NULL";
        creationTimeBuilder.vx = "0";
        columnArray[8] = creationTimeBuilder.a(-1, "", false).hK();
        b_2.a_2 expirationDateBuilder = new b_2.a_2();
        expirationDateBuilder.LL = 1;
        expirationDateBuilder.LQ = "EXPIRATION_DATE";
        expirationDateBuilder.LR = "INTEGER";
        expirationDateBuilder.LS = "NOT NULL";
        expirationDateBuilder.vx = "0";
        columnArray[9] = expirationDateBuilder.a(-1, "", false).hK();
        b_2.a_2 fileIdBuilder = new b_2.a_2();
        fileIdBuilder.LL = 1;
        fileIdBuilder.LQ = "FILE_ID";
        fileIdBuilder.LR = "TEXT";
        fileIdBuilder.LS = "";
        fileIdBuilder.vx = "NULL";
        columnArray[10] = fileIdBuilder.a(-1, "", false).hK();
        b_2.a_2 viewsBuilder = new b_2.a_2();
        viewsBuilder.LL = 1;
        viewsBuilder.LQ = "VIEWS";
        viewsBuilder.LR = "INTEGER";
        viewsBuilder.LS = "NOT NULL";
        viewsBuilder.vx = "0";
        columnArray[11] = viewsBuilder.a(-1, "", false).hK();
        b_2.a_2 ttlFileIdBuilder = new b_2.a_2();
        ttlFileIdBuilder.LL = 1;
        ttlFileIdBuilder.LQ = "TTL_FILE_ID";
        ttlFileIdBuilder.LR = "TEXT";
        ttlFileIdBuilder.LS = "";
        ttlFileIdBuilder.vx = "NULL";
        columnArray[12] = ttlFileIdBuilder.a(-1, "", false).hK();
        // ID is placed at index 13 to keep the Media columns first, and a(Cursor) reads it from
        // there.
        columnArray[13] = idColumn;
        b_2.a_2 serverIdBuilder = new b_2.a_2();
        serverIdBuilder.LL = 1;
        serverIdBuilder.LQ = "SERVER_ID";
        serverIdBuilder.LR = "INTEGER";
        serverIdBuilder.LS = "NOT NULL";
        serverIdBuilder.vx = "0";
        // SERVER_ID gets its own index, which helps the ordering in listByStoryId and
        // findLatestByStoryId.
        columnArray[14] = serverIdBuilder.a(1, "IDX_SERVER_ID", false).hK();
        b_2.a_2 storyIdBuilder = new b_2.a_2();
        storyIdBuilder.LL = 1;
        storyIdBuilder.LQ = "STORY_ID";
        storyIdBuilder.LR = "INTEGER";
        storyIdBuilder.LS = "NOT NULL";
        storyIdBuilder.vx = "0";
        // STORY_ID gets its own index, which helps the per-story lookups.
        columnArray[15] = storyIdBuilder.a(1, "IDX_STORY_ID", false).hK();
        b_2.a_2 originalSnapIdBuilder = new b_2.a_2();
        originalSnapIdBuilder.LL = 1;
        originalSnapIdBuilder.LQ = "ORIGINAL_SNAP_ID";
        originalSnapIdBuilder.LR = "INTEGER";
        originalSnapIdBuilder.LS = "NOT NULL";
        originalSnapIdBuilder.vx = "0";
        columnArray[16] = originalSnapIdBuilder.a(-1, "", false).hK();
        b_2.a_2 mainColorBuilder = new b_2.a_2();
        mainColorBuilder.LL = 1;
        mainColorBuilder.LQ = "MAIN_COLOR";
        mainColorBuilder.LR = "INTEGER";
        mainColorBuilder.LS = "NOT NULL";
        mainColorBuilder.vx = "0";
        columnArray[17] = mainColorBuilder.a(-1, "", false).hK();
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
