/*
 * Maps MessageData objects to and from the MESSAGE_DATA table through the Table overrides below.
 * The constructor describes 27 columns and one two-column index. bindValues writes an object's
 * fields into statement parameters 1 to 27, and readEntity reads them back from cursor columns 0
 * to 26 in the same order. Matching is purely positional, so the constructor's array, the bind
 * sequence and the read sequence must stay aligned. An id of 0 means the object was not yet
 * stored; setId copies the SQLite row id back, and the cache keys objects by whatever id they hold
 * at the moment of the call.
 */
package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.Table;
import com.b.a.a.a.a.EntityCache;
import com.b.a.a.a.ColumnInfo;

import java.util.Arrays;
import java.util.List;

public class MessageData_Dao_ extends Table {
    
    /**
     * Column descriptions in storage order: entry i here is bind parameter i+1 in bindValues and
     * cursor column i in readEntity, so inserting a column means changing all three places
     * together.
     */
    private final List<ColumnInfo> columns;
    /**
     * The same ColumnInfo instance is both the primary key and entry 13 of columns, so the id sits
     * between TTL_FILE_ID and HISTORY_ID rather than first.
     */
    private final ColumnInfo idColumn;
    /**
     * Holds only the composite HISTORY_ID plus CONTACT_SN schema built at the end of the
     * constructor; getForeignKeys hands this list out.
     */
    private final List<com.b.a.a.a.TableSchema> indices;
    
    /**
     * Row-id keyed cache. The addToCache, removeFromCache and clearCache overrides keep it in step with the stored
     * objects.
     */
    private final EntityCache<MessageData> cache = new EntityCache<MessageData>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(MessageData object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String getTableName() {
        return "MESSAGE_DATA";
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

    /**
     * Keys the object by its current id, so it belongs after setId has stored the row id; on a new
     * object called earlier, it would file the object under 0.
     */
    @Override
    protected final void addToCache(Object object_) {
        MessageData object = (MessageData) object_;
        cache.put(object.id, object);
    }

    /**
     * Removes by the object's current id, so the id must still be the one the object was cached
     * under.
     */
    @Override
    protected final void removeFromCache(Object object_) {
        MessageData object = (MessageData) object_;
        cache.remove(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * Parameters start at 1 and index advances exactly once per column. Nullable strings bind SQL
     * NULL instead of calling bindString with null, and the id is bound by bindId at parameter 14,
     * so a new object sends NULL there. Example: a stored message with id 42 binds 42 at parameter
     * 14 and its historyId at 15.
     */
    @Override
    protected final void bindValues(Object object_, SQLiteStatement stmt) {
        MessageData object = (MessageData) object_;
        int index = 1;
        // type is an int widened to long here; readEntity reads it back with getInt.
        stmt.bindLong(index++, object.type);
        if (object.url == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.url);
        }
        if (object.title == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.title);
        }
        if (object.text == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.text);
        }
        if (object.mimeType == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.mimeType);
        }
        stmt.bindLong(index++, object.duration);
        // ownerSn fills parameter 7, the AUTHOR_SN column. From here field and column names differ
        // because only position counts: sourceUrl lands in AUTHOR_NAME, sizeBytes in
        // CREATION_TIME, lastModified in EXPIRATION_DATE, previewUrl in FILE_ID and extraData in
        // TTL_FILE_ID.
        if (object.ownerSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.ownerSn);
        }
        if (object.sourceUrl == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.sourceUrl);
        }
        stmt.bindLong(index++, object.sizeBytes);
        stmt.bindLong(index++, object.lastModified);
        if (object.previewUrl == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.previewUrl);
        }
        stmt.bindLong(index++, object.views);
        if (object.extraData == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.extraData);
        }
        // The id goes at parameter 14, matching idColumn's place as entry 13 of columns.
        bindId(object, stmt, index++);
        // historyId is a boxed Long, the only nullable numeric field in this object; null binds
        // SQL NULL, which the unconstrained HISTORY_ID column accepts.
        if (object.historyId == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindLong(index++, object.historyId);
        }
        if (object.contactSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.contactSn);
        }
        if (object.senderName == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.senderName);
        }
        // peerSn fills parameter 18, the CONTACT_SN column, which is the second column of the
        // composite index; contactSn above goes to SENDER_SN, and body below to CONTACT_NAME.
        if (object.peerSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.peerSn);
        }
        if (object.body == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.body);
        }
        stmt.bindLong(index++, object.timestamp);
        stmt.bindLong(index++, object.requestId);
        // sortOrder fills PREV_HISTORY_ID by position, and attachmentUrl below fills
        // SERIALIZED_DATA.
        stmt.bindLong(index++, object.sortOrder);
        if (object.attachmentUrl == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.attachmentUrl);
        }
        // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(index++, object.telechatMessage ? 1 : 0);
        stmt.bindLong(index++, object.shouldSendWatch ? 1 : 0);
        stmt.bindLong(index++, object.watchCount);
        stmt.bindLong(index++, object.lastWatchedAt);
    }
    
    /**
     * Copies the row id SQLite assigned into the object; from then on bindId binds this value
     * instead of NULL and the cache overrides key the object by it.
     */
    @Override
    protected final void setId(Object object_, long rowId) {
        MessageData object = (MessageData) object_;
        object.id = rowId;
    }
    
    /**
     * Binds only the id, at a position the caller chooses, whereas bindValues always places it at
     * parameter 14.
     */
    @Override
    protected final void bindPrimaryKey(Object object_, SQLiteStatement stmt, int startIndex) {
        MessageData object = (MessageData) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * Reads just the id from the cursor column at columnOffset, which the caller must point at the
     * ID column, and returns what the cache holds for it; no other row values are read, so a
     * cached object comes back unchanged.
     */
    @Override
    protected final Object getCachedEntity(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        MessageData cached = cache.get(id);
        return cached;
    }
    
    /**
     * Always starts at cursor column 0 and reads 27 columns in storage order, so the cursor must
     * list the table's columns exactly as columns does. Text getters give null for SQL NULL, and
     * NOT NULL numeric columns go straight into primitives; the new object is not put into the
     * cache here.
     */
    @Override
    protected final Object readEntity(Cursor cursor) {
        MessageData object = new MessageData();
        int columnOffset = 0;
        object.type = cursor.getInt(columnOffset + 0);
        object.url = (cursor.getString(columnOffset + 1));
        object.title = (cursor.getString(columnOffset + 2));
        object.text = (cursor.getString(columnOffset + 3));
        object.mimeType = (cursor.getString(columnOffset + 4));
        object.duration = cursor.getLong(columnOffset + 5);
        object.ownerSn = (cursor.getString(columnOffset + 6));
        object.sourceUrl = (cursor.getString(columnOffset + 7));
        object.sizeBytes = cursor.getLong(columnOffset + 8);
        object.lastModified = cursor.getLong(columnOffset + 9);
        object.previewUrl = (cursor.getString(columnOffset + 10));
        object.views = cursor.getInt(columnOffset + 11);
        object.extraData = (cursor.getString(columnOffset + 12));
        // The id comes from column 13, not column 0, since ID is the fourteenth column of this
        // table.
        object.id = cursor.getLong(columnOffset + 13);
        // isNull is checked first so a NULL HISTORY_ID stays null instead of becoming a number
        // from getLong.
        object.historyId = cursor.isNull(columnOffset + 14) ? null : cursor.getLong(columnOffset + 14);
        object.contactSn = (cursor.getString(columnOffset + 15));
        object.senderName = (cursor.getString(columnOffset + 16));
        object.peerSn = (cursor.getString(columnOffset + 17));
        object.body = (cursor.getString(columnOffset + 18));
        object.timestamp = cursor.getLong(columnOffset + 19);
        object.requestId = cursor.getLong(columnOffset + 20);
        object.sortOrder = cursor.getLong(columnOffset + 21);
        object.attachmentUrl = (cursor.getString(columnOffset + 22));
        object.telechatMessage = cursor.getInt(columnOffset + 23) != 0;
        object.shouldSendWatch = cursor.getInt(columnOffset + 24) != 0;
        object.watchCount = cursor.getInt(columnOffset + 25);
        object.lastWatchedAt = cursor.getLong(columnOffset + 26);
        return object;
    }
    
    /**
     * Builds the table description: the id column, 27 column entries in the fixed order that
     * bindValues and readEntity assume, and one composite index. Each non-id column gets
     * sinceVersion 1; INTEGER columns are NOT NULL with default 0 and TEXT columns are
     * unconstrained with default NULL, except HISTORY_ID, an INTEGER that allows NULL.
     */
    public MessageData_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        // The id column gets no sinceVersion or defaultValue, unlike every other column; its
        // PRIMARY KEY AUTOINCREMENT constraint is what lets a NULL id from bindId receive a fresh
        // row id.
        ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
        idBuilder.columnName = "ID";
        idBuilder.columnType = "INTEGER";
        idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.build();

        // Sized for all 27 columns including the id; every slot from 0 to 26 is filled below.
        ColumnInfo[] columnInfos = new ColumnInfo[27];

        ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TYPE";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[0] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "URL";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[1] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TITLE";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[2] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TEXT";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[3] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "MIME_TYPE";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[4] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "DURATION";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[5] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "AUTHOR_SN";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[6] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "AUTHOR_NAME";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[7] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "CREATION_TIME";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[8] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "EXPIRATION_DATE";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[9] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "FILE_ID";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[10] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "VIEWS";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[11] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TTL_FILE_ID";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[12] = builder.setReference(-1, "", false).build();
        // Slot 13 reuses idColumn rather than a new builder, so getPrimaryKey and getColumns hand
        // out the same object.
        columnInfos[13] = idColumn;
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "HISTORY_ID";
        builder.columnType = "INTEGER";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        // Unlike the other columns, this one passes 1 and an index name to setReference().
        columnInfos[14] = builder.setReference(1, "IDX_HISTORY_ID", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "SENDER_SN";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[15] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "SENDER_NAME";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[16] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "CONTACT_SN";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[17] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "CONTACT_NAME";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[18] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TIMESTAMP";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[19] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "REQUEST_ID";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[20] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "PREV_HISTORY_ID";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[21] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "SERIALIZED_DATA";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[22] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "TELECHAT_MESSAGE";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        // TELECHAT_MESSAGE also passes 1 and an index name to setReference, as HISTORY_ID does.
        columnInfos[23] = builder.setReference(1, "IDX_TELECHAT_MESSAGE", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "SHOULD_SEND_WATCH";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[24] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "WATCH_COUNT";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[25] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "START_WATCH_TIME";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[26] = builder.setReference(-1, "", false).build();

        // Arrays.asList wraps the array as a fixed-size list whose order is the storage order.
        columns = Arrays.asList(columnInfos);

        // Exactly one entry: the composite index over HISTORY_ID and CONTACT_SN.
        com.b.a.a.a.TableSchema[] indexArray = new com.b.a.a.a.TableSchema[1];
        com.b.a.a.a.TableSchema.Builder indexBuilder = new com.b.a.a.a.TableSchema.Builder();
        indexBuilder.version = 1;
        indexBuilder.name = "IDX_HISTORY_ID_CONTACT_SN";
        indexBuilder.enabled = true;
        // columns.get(14) is HISTORY_ID and columns.get(17) is CONTACT_SN; these get calls need
        // columns already assigned, which is why this step comes after Arrays.asList.
        com.b.a.a.a.TableSchema.Builder indexColumns = indexBuilder.addColumn(columns.get(14)).addColumn(columns.get(17));
        indexArray[0] = new com.b.a.a.a.TableSchema(indexColumns, (byte) 0);

        indices = Arrays.asList(indexArray);
    }
    
}
