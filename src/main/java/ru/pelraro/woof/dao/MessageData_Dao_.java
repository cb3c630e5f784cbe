package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.a_2;
import com.b.a.a.a.a.g;
import com.b.a.a.a.b_2;

import java.util.Arrays;
import java.util.List;

/**
 * Maps MessageData to the MESSAGE_DATA table. The bind order, the cursor read order and the column
 * array must all list the same 27 columns in the same order.
 */
public class MessageData_Dao_ extends a_2 {
    
    private final List<b_2> columns;
    private final b_2 idColumn;
    private final List<com.b.a.a.a.a_2> indices;
    
    /**
     * Row-id keyed cache. The X, Y and clearCache overrides keep it in step with the stored
     * objects.
     */
    private final g<MessageData> cache = new g<MessageData>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(MessageData object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String hL() {
        return "MESSAGE_DATA";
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
        return indices;
    }

    /**
     * Caches the object under its id, so it should run after the id is set. An id of 0 would share
     * one slot with every other unsaved object.
     */
    @Override
    protected final void X(Object object_) {
        MessageData object = (MessageData) object_;
        cache.a(object.id, object);
    }

    /**
     * Drops the object's id from the cache. The row itself is not touched here.
     */
    @Override
    protected final void Y(Object object_) {
        MessageData object = (MessageData) object_;
        cache.m(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * Binds the 27 values in column order, starting at parameter 1. The id goes in at position 14,
     * matching columnInfos[13], not first as in the other tables. Null strings are bound as SQL
     * NULL. Booleans are stored as 1 or 0.
     */
    @Override
    protected final void a(Object object_, SQLiteStatement stmt) {
        MessageData object = (MessageData) object_;
        int index = 1;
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
        if (object.authorSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.authorSn);
        }
        if (object.authorName == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.authorName);
        }
        stmt.bindLong(index++, object.creationTime);
        stmt.bindLong(index++, object.expirationDate);
        if (object.fileId == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.fileId);
        }
        stmt.bindLong(index++, object.views);
        if (object.ttlFileId == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.ttlFileId);
        }
        // Position 14 here, because ID is the fourteenth column of this table.
        bindId(object, stmt, index++);
        // historyId is a boxed Long, so null is kept as NULL rather than as 0.
        if (object.historyId == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindLong(index++, object.historyId);
        }
        if (object.senderSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.senderSn);
        }
        if (object.senderName == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.senderName);
        }
        if (object.contactSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.contactSn);
        }
        if (object.contactName == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.contactName);
        }
        stmt.bindLong(index++, object.timestamp);
        stmt.bindLong(index++, object.requestId);
        stmt.bindLong(index++, object.prevHistoryId);
        if (object.serializedData == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.serializedData);
        }
        stmt.bindLong(index++, object.telechatMessage ? 1 : 0);
        stmt.bindLong(index++, object.shouldSendWatch ? 1 : 0);
        stmt.bindLong(index++, object.watchCount);
        stmt.bindLong(index++, object.startWatchTime);
    }
    
    /**
     * Writes the row id that SQLite assigned back into the object, so a later bindId binds it
     * instead of NULL.
     */
    @Override
    protected final void a(Object object_, long rowId) {
        MessageData object = (MessageData) object_;
        object.id = rowId;
    }
    
    /**
     * Binds only the id, at the position the caller gives.
     */
    @Override
    protected final void a(Object object_, SQLiteStatement stmt, int startIndex) {
        MessageData object = (MessageData) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * Looks up the row's id in the cache and never builds a new object. It returns null when that
     * id is not cached.
     */
    @Override
    protected final Object a(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        MessageData cached = cache.get(id);
        return cached;
    }
    
    /**
     * Reads from offset 0 in the same order as columnInfos. Changing a column's position means
     * changing the binder, this reader and the index below together.
     */
    @Override
    protected final Object a(Cursor cursor) {
        MessageData object = new MessageData();
        int columnOffset = 0;
        object.type = cursor.getInt(columnOffset + 0);
        object.url = (cursor.getString(columnOffset + 1));
        object.title = (cursor.getString(columnOffset + 2));
        object.text = (cursor.getString(columnOffset + 3));
        object.mimeType = (cursor.getString(columnOffset + 4));
        object.duration = cursor.getLong(columnOffset + 5);
        object.authorSn = (cursor.getString(columnOffset + 6));
        object.authorName = (cursor.getString(columnOffset + 7));
        object.creationTime = cursor.getLong(columnOffset + 8);
        object.expirationDate = cursor.getLong(columnOffset + 9);
        object.fileId = (cursor.getString(columnOffset + 10));
        object.views = cursor.getInt(columnOffset + 11);
        object.ttlFileId = (cursor.getString(columnOffset + 12));
        object.id = cursor.getLong(columnOffset + 13);
        // A NULL HISTORY_ID stays null. getLong alone would turn it into 0.
        object.historyId = cursor.isNull(columnOffset + 14) ? null : cursor.getLong(columnOffset + 14);
        object.senderSn = (cursor.getString(columnOffset + 15));
        object.senderName = (cursor.getString(columnOffset + 16));
        object.contactSn = (cursor.getString(columnOffset + 17));
        object.contactName = (cursor.getString(columnOffset + 18));
        object.timestamp = cursor.getLong(columnOffset + 19);
        object.requestId = cursor.getLong(columnOffset + 20);
        object.prevHistoryId = cursor.getLong(columnOffset + 21);
        object.serializedData = (cursor.getString(columnOffset + 22));
        // Any nonzero stored value reads as true.
        object.telechatMessage = cursor.getInt(columnOffset + 23) != 0;
        object.shouldSendWatch = cursor.getInt(columnOffset + 24) != 0;
        object.watchCount = cursor.getInt(columnOffset + 25);
        object.startWatchTime = cursor.getLong(columnOffset + 26);
        return object;
    }
    
    /**
     * Builds the schema description that the base class works from: the table name, the id column,
     * the 27 columns and one index.
     */
    public MessageData_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        // Column builder: LQ is the name, LR the SQL type, LS the constraints and vx the default value.
        b_2.a_2 idBuilder = new b_2.a_2();
        idBuilder.LQ = "ID";
        idBuilder.LR = "INTEGER";
        idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.hK();

        // The size must equal the number of values bound in the binder and read in the reader.
        b_2[] columnInfos = new b_2[27];

        b_2.a_2 builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TYPE";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[0] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "URL";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[1] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TITLE";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[2] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TEXT";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[3] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "MIME_TYPE";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[4] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "DURATION";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[5] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "AUTHOR_SN";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[6] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "AUTHOR_NAME";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[7] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "CREATION_TIME";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[8] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "EXPIRATION_DATE";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[9] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "FILE_ID";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[10] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "VIEWS";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[11] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TTL_FILE_ID";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[12] = builder.a(-1, "", false).hK();
        // The id column shares the same instance as idColumn, placed at index 13 to match the bind
        // and read order.
        columnInfos[13] = idColumn;
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "HISTORY_ID";
        builder.LR = "INTEGER";
        builder.LS = "";
        builder.vx = "NULL";
        // Unlike the other columns, this one passes 1 and an index name to builder.a().
        columnInfos[14] = builder.a(1, "IDX_HISTORY_ID", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "SENDER_SN";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[15] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "SENDER_NAME";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[16] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "CONTACT_SN";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[17] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "CONTACT_NAME";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[18] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TIMESTAMP";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[19] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "REQUEST_ID";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[20] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "PREV_HISTORY_ID";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[21] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "SERIALIZED_DATA";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[22] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "TELECHAT_MESSAGE";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[23] = builder.a(1, "IDX_TELECHAT_MESSAGE", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "SHOULD_SEND_WATCH";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[24] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "WATCH_COUNT";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[25] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "START_WATCH_TIME";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[26] = builder.a(-1, "", false).hK();

        columns = Arrays.asList(columnInfos);

        // A composite index on HISTORY_ID and CONTACT_SN. It takes its columns by list position,
        // so positions 14 and 17 must stay those two columns.
        com.b.a.a.a.a_2[] indexArray = new com.b.a.a.a.a_2[1];
        com.b.a.a.a.a_2.a_3 indexBuilder = new com.b.a.a.a.a_2.a_3();
        indexBuilder.LL = 1;
        indexBuilder.name = "IDX_HISTORY_ID_CONTACT_SN";
        indexBuilder.LN = true;
        com.b.a.a.a.a_2.a_3 indexColumns = indexBuilder.a(columns.get(14)).a(columns.get(17));
        indexArray[0] = new com.b.a.a.a.a_2(indexColumns, (byte) 0);

        indices = Arrays.asList(indexArray);
    }
    
}
