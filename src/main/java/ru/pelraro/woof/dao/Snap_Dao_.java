/*
 * Maps Snap objects, including the fields they inherit, to the SNAP table on top of the Table base
 * class. The constructor builds an 18-column schema once; readEntity copies cursor columns 0 to 17
 * into fields, bindValues writes the same fields to statement slots 1 to 18, and an EntityCache
 * keyed by the local id holds entities handed to addToCache. Schema slot i, cursor index i and
 * bind index i+1 name the same column, so all three must change together. Unlike the story table,
 * ID sits in slot 13, after the thirteen inherited columns, and an id of 0 marks a snap with no
 * row yet.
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

public class Snap_Dao_ extends Table {
    /**
     * Kept apart so getPrimaryKey can return it; the constructor also places it in slot 13.
     */
    private final ColumnInfo idColumn;

    private final List<ColumnInfo> columns;

    /**
     * Set to an empty list in the constructor; the snap table declares no foreign keys.
     */
    private final List<com.b.a.a.a.TableSchema> relations;

    /**
     * Keyed by the local row id, whereas Snap.equals compares serverId, so two cache entries under
     * different ids can still be equal snaps.
     */
    private final EntityCache<Snap> cache = new EntityCache<Snap>();

    @Override
    protected final String getTableName() {
        return "SNAP";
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
        Snap entity = (Snap)object;
        // The id must already be set; a snap cached while its id is 0 is put under key 0.
        cache.put(entity.id, entity);
    }

    @Override
    protected final void removeFromCache(Object object) {
        Snap entity = (Snap)object;
        // Removal uses the current id, so the id must not change while the snap is cached.
        cache.remove(entity.id);
    }

    @Override
    protected final Object readEntity(Cursor cursor) {
        // Indexes 0 to 12 fill inherited fields, 13 the local id and 14 to 17 the fields Snap
        // declares itself.
        Snap entity = new Snap();
        entity.type = (cursor.getInt(0));
        entity.url = (cursor.getString(1));
        entity.title = (cursor.getString(2));
        entity.text = (cursor.getString(3));
        entity.mimeType = (cursor.getString(4));
        entity.duration = (cursor.getLong(5));
        entity.ownerSn = (cursor.getString(6));
        entity.sourceUrl = (cursor.getString(7));
        entity.sizeBytes = (cursor.getLong(8));
        entity.lastModified = (cursor.getLong(9));
        entity.previewUrl = (cursor.getString(10));
        entity.views = (cursor.getInt(11));
        entity.extraData = (cursor.getString(12));
        // ID is read from index 13, matching its slot in the schema array.
        entity.id = (cursor.getLong(13));
        // A value of 0 here means the server has not assigned an id yet, the case listUnsent
        // selects.
        entity.serverId = (cursor.getLong(14));
        entity.storyId = (cursor.getLong(15));
        entity.originalSnapId = (cursor.getLong(16));
        // MAIN_COLOR is the last column; its NOT NULL default of 0 matches the field's initial
        // value.
        entity.mainColor = (cursor.getInt(17));
        return entity;
    }

    // Looks up a cached entity by the id stored in the given column
    @Override
    protected final Object getCachedEntity(Cursor cursor, int offset) {
        return cache.get(cursor.getLong(offset));
    }

    @Override
    protected final void setId(Object object, long rowId) {
        Snap entity = (Snap)object;
        // Writes the assigned row id back; addToCache and bindId both depend on this field.
        entity.id = (rowId);
    }

    @Override
    protected final void bindValues(Object object, SQLiteStatement stmt) {
        Snap entity = (Snap)object;
        // Slot numbers are 1-based, one above the cursor index read for the same field.
        stmt.bindLong(1, entity.type);
        // Nullable text columns take SQL NULL for a null field, since bindString rejects null.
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
        // Numeric fields are bound directly; a long never set writes 0, the column default.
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
        // Slots 9 and 10 are the two NOT NULL integer columns that follow the nullable text in
        // slot 8.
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
        // The local id goes to slot 14 through bindId, so a new snap with id 0 is bound as NULL.
        bindId(stmt, 14, entity.id);
        // Bound as is, so an unsent snap is stored with SERVER_ID 0.
        stmt.bindLong(15, entity.serverId);
        stmt.bindLong(16, entity.storyId);
        stmt.bindLong(17, entity.originalSnapId);
        // The int widens to long for binding and reads back with getInt.
        stmt.bindLong(18, entity.mainColor);
    }

    @Override
    protected final void bindPrimaryKey(Object object, SQLiteStatement stmt, int offset) {
        // Binds the id at the caller's offset, with id 0 again bound as NULL.
        bindId(stmt, offset, ((Snap)object).id);
    }

    public Snap_Dao_(SQLiteDatabase db) {
        super(db, 1);
        // The id column sets neither sinceVersion nor a default, unlike every other column.
        ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
        idBuilder.columnName = "ID";
        idBuilder.columnType = "INTEGER";
        idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.build();
        // Eighteen slots; idColumn goes not first but into slot 13, so the inherited columns keep
        // slots 0 to 12.
        ColumnInfo[] columnArray = new ColumnInfo[18];
        ColumnInfo.ColumnBuilder typeBuilder = new ColumnInfo.ColumnBuilder();
        typeBuilder.sinceVersion = 1;
        typeBuilder.columnName = "TYPE";
        typeBuilder.columnType = "INTEGER";
        typeBuilder.constraints = "NOT NULL";
        // Integer columns are NOT NULL with default 0.
        typeBuilder.defaultValue = "0";
        columnArray[0] = typeBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder urlBuilder = new ColumnInfo.ColumnBuilder();
        urlBuilder.sinceVersion = 1;
        urlBuilder.columnName = "URL";
        urlBuilder.columnType = "TEXT";
        // Text columns carry no constraint and default to NULL, matching the null checks in
        // bindValues.
        urlBuilder.constraints = "";
        urlBuilder.defaultValue = "NULL";
        columnArray[1] = urlBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder titleBuilder = new ColumnInfo.ColumnBuilder();
        titleBuilder.sinceVersion = 1;
        titleBuilder.columnName = "TITLE";
        titleBuilder.columnType = "TEXT";
        titleBuilder.constraints = "";
        titleBuilder.defaultValue = "NULL";
        columnArray[2] = titleBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder textBuilder = new ColumnInfo.ColumnBuilder();
        textBuilder.sinceVersion = 1;
        textBuilder.columnName = "TEXT";
        textBuilder.columnType = "TEXT";
        textBuilder.constraints = "";
        textBuilder.defaultValue = "NULL";
        columnArray[3] = textBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder mimeTypeBuilder = new ColumnInfo.ColumnBuilder();
        mimeTypeBuilder.sinceVersion = 1;
        mimeTypeBuilder.columnName = "MIME_TYPE";
        mimeTypeBuilder.columnType = "TEXT";
        mimeTypeBuilder.constraints = "";
        mimeTypeBuilder.defaultValue = "NULL";
        columnArray[4] = mimeTypeBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder durationBuilder = new ColumnInfo.ColumnBuilder();
        durationBuilder.sinceVersion = 1;
        durationBuilder.columnName = "DURATION";
        durationBuilder.columnType = "INTEGER";
        durationBuilder.constraints = "NOT NULL";
        durationBuilder.defaultValue = "0";
        columnArray[5] = durationBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder authorSnBuilder = new ColumnInfo.ColumnBuilder();
        authorSnBuilder.sinceVersion = 1;
        authorSnBuilder.columnName = "AUTHOR_SN";
        authorSnBuilder.columnType = "TEXT";
        authorSnBuilder.constraints = "";
        authorSnBuilder.defaultValue = "NULL";
        columnArray[6] = authorSnBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder authorNameBuilder = new ColumnInfo.ColumnBuilder();
        authorNameBuilder.sinceVersion = 1;
        authorNameBuilder.columnName = "AUTHOR_NAME";
        authorNameBuilder.columnType = "TEXT";
        authorNameBuilder.constraints = "";
        authorNameBuilder.defaultValue = "NULL";
        columnArray[7] = authorNameBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder creationTimeBuilder = new ColumnInfo.ColumnBuilder();
        creationTimeBuilder.sinceVersion = 1;
        creationTimeBuilder.columnName = "CREATION_TIME";
        creationTimeBuilder.columnType = "INTEGER";
        creationTimeBuilder.constraints = "NOT NULL";
        creationTimeBuilder.defaultValue = "0";
        columnArray[8] = creationTimeBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder expirationDateBuilder = new ColumnInfo.ColumnBuilder();
        expirationDateBuilder.sinceVersion = 1;
        expirationDateBuilder.columnName = "EXPIRATION_DATE";
        expirationDateBuilder.columnType = "INTEGER";
        expirationDateBuilder.constraints = "NOT NULL";
        expirationDateBuilder.defaultValue = "0";
        // EXPIRATION_DATE is the column listExpiredBefore compares against.
        columnArray[9] = expirationDateBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder fileIdBuilder = new ColumnInfo.ColumnBuilder();
        fileIdBuilder.sinceVersion = 1;
        fileIdBuilder.columnName = "FILE_ID";
        fileIdBuilder.columnType = "TEXT";
        fileIdBuilder.constraints = "";
        fileIdBuilder.defaultValue = "NULL";
        columnArray[10] = fileIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder viewsBuilder = new ColumnInfo.ColumnBuilder();
        viewsBuilder.sinceVersion = 1;
        viewsBuilder.columnName = "VIEWS";
        viewsBuilder.columnType = "INTEGER";
        viewsBuilder.constraints = "NOT NULL";
        viewsBuilder.defaultValue = "0";
        columnArray[11] = viewsBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder ttlFileIdBuilder = new ColumnInfo.ColumnBuilder();
        ttlFileIdBuilder.sinceVersion = 1;
        ttlFileIdBuilder.columnName = "TTL_FILE_ID";
        ttlFileIdBuilder.columnType = "TEXT";
        ttlFileIdBuilder.constraints = "";
        ttlFileIdBuilder.defaultValue = "NULL";
        columnArray[12] = ttlFileIdBuilder.setReference(-1, "", false).build();
        // The shared id column object takes slot 13, between the inherited columns and the snap's
        // own.
        columnArray[13] = idColumn;
        ColumnInfo.ColumnBuilder serverIdBuilder = new ColumnInfo.ColumnBuilder();
        serverIdBuilder.sinceVersion = 1;
        serverIdBuilder.columnName = "SERVER_ID";
        serverIdBuilder.columnType = "INTEGER";
        serverIdBuilder.constraints = "NOT NULL";
        serverIdBuilder.defaultValue = "0";
        // SERVER_ID and STORY_ID are the only columns given a non-empty name through setReference;
        // the queries filter and sort on both.
        columnArray[14] = serverIdBuilder.setReference(1, "IDX_SERVER_ID", false).build();
        ColumnInfo.ColumnBuilder storyIdBuilder = new ColumnInfo.ColumnBuilder();
        storyIdBuilder.sinceVersion = 1;
        storyIdBuilder.columnName = "STORY_ID";
        storyIdBuilder.columnType = "INTEGER";
        storyIdBuilder.constraints = "NOT NULL";
        storyIdBuilder.defaultValue = "0";
        columnArray[15] = storyIdBuilder.setReference(1, "IDX_STORY_ID", false).build();
        ColumnInfo.ColumnBuilder originalSnapIdBuilder = new ColumnInfo.ColumnBuilder();
        originalSnapIdBuilder.sinceVersion = 1;
        originalSnapIdBuilder.columnName = "ORIGINAL_SNAP_ID";
        originalSnapIdBuilder.columnType = "INTEGER";
        originalSnapIdBuilder.constraints = "NOT NULL";
        originalSnapIdBuilder.defaultValue = "0";
        // Back to -1 and an empty name, like the inherited columns.
        columnArray[16] = originalSnapIdBuilder.setReference(-1, "", false).build();
        ColumnInfo.ColumnBuilder mainColorBuilder = new ColumnInfo.ColumnBuilder();
        mainColorBuilder.sinceVersion = 1;
        mainColorBuilder.columnName = "MAIN_COLOR";
        mainColorBuilder.columnType = "INTEGER";
        mainColorBuilder.constraints = "NOT NULL";
        mainColorBuilder.defaultValue = "0";
        columnArray[17] = mainColorBuilder.setReference(-1, "", false).build();
        // A fixed-size list over the array, so the schema cannot grow after construction.
        columns = Arrays.asList(columnArray);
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
        // Drops every cached snap at once.
        cache.removeAll();
    }
}
