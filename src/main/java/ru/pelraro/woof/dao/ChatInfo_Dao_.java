/*
 * Maps ChatInfo objects to rows of the CHAT_INFO SQLite table and back, and keeps loaded objects
 * in a cache keyed by id. The constructor lists the 25 columns in a fixed order. readEntity reads
 * a Cursor row by that order from column 0, and bindValues writes a ChatInfo into a statement by
 * the same order shifted by one, since SQLiteStatement indexes start at 1. The cache hooks all key
 * on ChatInfo.id, so an object's id should not change while it sits in the cache.
 */
package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.Table;
import com.b.a.a.a.a.EntityCache;
import com.b.a.a.a.ColumnInfo;
import com.b.a.a.a.ColumnInfo.ColumnBuilder;
import com.b.a.a.a.TableSchema;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChatInfo_Dao_ extends Table {
    /**
     * Filled by addToCache, emptied entry by entry through removeFromCache or all at once through
     * clearCache, and read by getCachedEntity.
     */
    private final EntityCache<ChatInfo> cache = new EntityCache<>();
    private final ColumnInfo primaryKey;
    /**
     * Position k here matches cursor column k in readEntity and bind index k + 1 in bindValues.
     */
    private final List<ColumnInfo> columns;
    private final List<TableSchema> foreignKeys;

    /**
     * Keys the entry on chatInfo.id as it is now, so an object cached while its id is still 0 goes
     * in under key 0.
     */
    @Override
    protected final void addToCache(Object obj) {
        ChatInfo chatInfo = (ChatInfo) obj;
        this.cache.put(chatInfo.id, chatInfo);
    }

    /**
     * Removes by the id the object holds now; if the id changed after addToCache, the entry under
     * the old id is not the one removed.
     */
    @Override
    protected final void removeFromCache(Object obj) {
        this.cache.remove(((ChatInfo) obj).id);
    }

    /**
     * Builds a fresh ChatInfo from the current row by fixed position, so the query must return all
     * 25 columns in the order the constructor lists them, with ID first.
     */
    @Override
    protected final Object readEntity(Cursor cursor) {
        // z carries the YOU_ARE_PENDING flag: it starts true and drops to false only when column
        // 22 holds 0, so a stored 2 also reads as true.
        boolean z = true;
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.id = cursor.getLong(0);
        chatInfo.sn = cursor.getString(1);
        chatInfo.about = cursor.getString(2);
        chatInfo.rules = cursor.getString(3);
        chatInfo.stamp = cursor.getString(4);
        chatInfo.friendsCount = cursor.getInt(5);
        // Checks for NULL first, so a missing coordinate stays null instead of turning into a
        // number.
        chatInfo.geoLat = cursor.isNull(6) ? null : Double.valueOf(cursor.getDouble(6));
        chatInfo.geoLon = cursor.isNull(7) ? null : Double.valueOf(cursor.getDouble(7));
        chatInfo.location = cursor.getString(8);
        chatInfo.membersCount = cursor.getInt(9);
        chatInfo.blockedCount = cursor.getInt(10);
        // ADMINS_COUNT is read as a long to fit the long field, unlike the other counts.
        chatInfo.adminsCount = cursor.getLong(11);
        chatInfo.yourRole = cursor.getInt(12);
        chatInfo.position = cursor.getInt(13);
        // Booleans are stored as integers; only 0 reads as false, and 1 or 5 both read as true.
        chatInfo.showcase = cursor.getInt(14) != 0;
        chatInfo.membersVersion = cursor.getString(15);
        chatInfo.infoVersion = cursor.getString(16);
        chatInfo.creator = cursor.getInt(17) != 0;
        chatInfo.expoType = cursor.getString(18);
        chatInfo.defaultRole = cursor.getInt(19);
        chatInfo.pendingCount = cursor.getInt(20);
        chatInfo.youAreBlocked = cursor.getInt(21) != 0;
        if (cursor.getInt(22) == 0) {
            z = false;
        }
        chatInfo.youArePending = z;
        chatInfo.membersIds = cursor.getString(23);
        chatInfo.flags = cursor.getInt(24);
        return chatInfo;
    }

    /**
     * Reads the id from cursor column i, which the caller picks, and returns whatever the cache
     * holds under it; no other column is read.
     */
    @Override
    protected final Object getCachedEntity(Cursor cursor, int i) {
        return this.cache.get(cursor.getLong(i));
    }

    /**
     * Changes only the field; the cache is not updated, so an object already cached stays under
     * its old key.
     */
    @Override
    protected final void setId(Object obj, long j) {
        ((ChatInfo) obj).id = j;
    }

    /**
     * Writes each field at index = column position + 1, from ID at 1 and SN at 2 through to FLAGS
     * at 25. String and Double fields are null-checked and bound with bindNull, because
     * SQLiteStatement.bindString throws on null and unboxing a null Double throws
     * NullPointerException.
     */
    @Override
    protected final void bindValues(Object obj, SQLiteStatement sQLiteStatement) {
        // j is the 0/1 value for youArePending; it starts at 1 and is set to 0 when the flag is
        // false.
        long j = 1;
        ChatInfo chatInfo = (ChatInfo) obj;
        bindId(chatInfo, sQLiteStatement, 1);
        if (chatInfo.sn == null) {
            sQLiteStatement.bindNull(2);
        } else {
            sQLiteStatement.bindString(2, chatInfo.sn);
        }
        if (chatInfo.about == null) {
            sQLiteStatement.bindNull(3);
        } else {
            sQLiteStatement.bindString(3, chatInfo.about);
        }
        if (chatInfo.rules == null) {
            sQLiteStatement.bindNull(4);
        } else {
            sQLiteStatement.bindString(4, chatInfo.rules);
        }
        if (chatInfo.stamp == null) {
            sQLiteStatement.bindNull(5);
        } else {
            sQLiteStatement.bindString(5, chatInfo.stamp);
        }
        // Whole numbers all go through bindLong, so ints are widened: a friendsCount of 12 is
        // bound as 12L at index 6.
        sQLiteStatement.bindLong(6, (long) chatInfo.friendsCount);
        if (chatInfo.geoLat == null) {
            sQLiteStatement.bindNull(7);
        } else {
            // The Double is unboxed only after the null check, so a null geoLat never reaches
            // bindDouble.
            sQLiteStatement.bindDouble(7, chatInfo.geoLat.doubleValue());
        }
        if (chatInfo.geoLon == null) {
            sQLiteStatement.bindNull(8);
        } else {
            sQLiteStatement.bindDouble(8, chatInfo.geoLon.doubleValue());
        }
        if (chatInfo.location == null) {
            sQLiteStatement.bindNull(9);
        } else {
            sQLiteStatement.bindString(9, chatInfo.location);
        }
        sQLiteStatement.bindLong(10, (long) chatInfo.membersCount);
        sQLiteStatement.bindLong(11, (long) chatInfo.blockedCount);
        sQLiteStatement.bindLong(12, chatInfo.adminsCount);
        sQLiteStatement.bindLong(13, (long) chatInfo.yourRole);
        sQLiteStatement.bindLong(14, (long) chatInfo.position);
        // Writes 1 or 0, the encoding that readEntity decodes with != 0.
        sQLiteStatement.bindLong(15, chatInfo.showcase ? 1 : 0);
        if (chatInfo.membersVersion == null) {
            sQLiteStatement.bindNull(16);
        } else {
            sQLiteStatement.bindString(16, chatInfo.membersVersion);
        }
        if (chatInfo.infoVersion == null) {
            sQLiteStatement.bindNull(17);
        } else {
            sQLiteStatement.bindString(17, chatInfo.infoVersion);
        }
        sQLiteStatement.bindLong(18, chatInfo.creator ? 1 : 0);
        if (chatInfo.expoType == null) {
            sQLiteStatement.bindNull(19);
        } else {
            sQLiteStatement.bindString(19, chatInfo.expoType);
        }
        sQLiteStatement.bindLong(20, (long) chatInfo.defaultRole);
        sQLiteStatement.bindLong(21, (long) chatInfo.pendingCount);
        sQLiteStatement.bindLong(22, chatInfo.youAreBlocked ? 1 : 0);
        if (!chatInfo.youArePending) {
            j = 0;
        }
        // Index 23 here is read back from cursor column 22 in readEntity.
        sQLiteStatement.bindLong(23, j);
        if (chatInfo.membersIds == null) {
            sQLiteStatement.bindNull(24);
        } else {
            sQLiteStatement.bindString(24, chatInfo.membersIds);
        }
        sQLiteStatement.bindLong(25, (long) chatInfo.flags);
    }

    /**
     * Binds only the id, at the index the caller chooses, with the same rule as bindValues: an id
     * of 0 becomes NULL.
     */
    @Override
    protected final void bindPrimaryKey(Object obj, SQLiteStatement sQLiteStatement, int i) {
        bindId((ChatInfo) obj, sQLiteStatement, i);
    }

    /**
     * A new column has to go into this array, readEntity and bindValues at the same position, and
     * the array size has to grow with it. Each column gets a fresh ColumnBuilder, so no setting
     * from one column carries into the next.
     */
    public ChatInfo_Dao_(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase, 1);
        ColumnBuilder columnBuilder = new ColumnBuilder();
        columnBuilder.columnName = "ID";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        // The key is built without sinceVersion or defaultValue, and the same object is reused as
        // element 0, so getPrimaryKey and getColumns share it.
        this.primaryKey = columnBuilder.build();
        // One slot per ChatInfo field, matching cursor columns 0 to 24.
        ColumnInfo[] columnInfoArr = new ColumnInfo[25];
        columnInfoArr[0] = this.primaryKey;
        columnBuilder = new ColumnBuilder();
        // Most columns use sinceVersion 1; SN uses 4, FLAGS 5 and ADMINS_COUNT 8.
        columnBuilder.sinceVersion = 4;
        columnBuilder.columnName = "SN";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        // SN is the only column given a reference, named "IDX_SN" with a true flag; every other
        // column gets setReference(-1, "", false).
        columnInfoArr[1] = columnBuilder.setReference(7, "IDX_SN", true).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "ABOUT";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        // Text columns carry no constraint and default to NULL, matching String fields that may be
        // null.
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[2] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "RULES";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[3] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "STAMP";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[4] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "FRIENDS_COUNT";
        columnBuilder.columnType = "INTEGER";
        // Whole-number columns are declared NOT NULL with default 0, matching int, long and
        // boolean fields that cannot hold null.
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[5] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "GEO_LAT";
        // GEO_LAT and GEO_LON are the only REAL columns and may hold NULL, which readEntity checks
        // for.
        columnBuilder.columnType = "REAL";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[6] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "GEO_LON";
        columnBuilder.columnType = "REAL";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[7] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "LOCATION";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[8] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "MEMBERS_COUNT";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[9] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "BLOCKED_COUNT";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[10] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 8;
        columnBuilder.columnName = "ADMINS_COUNT";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[11] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "YOUR_ROLE";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[12] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "POSITION";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[13] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "SHOWCASE";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[14] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "MEMBERS_VERSION";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[15] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "INFO_VERSION";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[16] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "CREATOR";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[17] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "EXPO_TYPE";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[18] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "DEFAULT_ROLE";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[19] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "PENDING_COUNT";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[20] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "YOU_ARE_BLOCKED";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[21] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "YOU_ARE_PENDING";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[22] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "MEMBERS_IDS";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[23] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 5;
        columnBuilder.columnName = "FLAGS";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[24] = columnBuilder.setReference(-1, "", false).build();
        // Arrays.asList gives a fixed-size list backed by the array, and getColumns returns that
        // same list.
        this.columns = Arrays.asList(columnInfoArr);
        this.foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String getTableName() {
        return "CHAT_INFO";
    }

    @Override
    protected final ColumnInfo getPrimaryKey() {
        return this.primaryKey;
    }

    @Override
    protected final List<ColumnInfo> getColumns() {
        return this.columns;
    }

    @Override
    protected final List<TableSchema> getForeignKeys() {
        return this.foreignKeys;
    }

    // An id of 0 means the row is not stored yet, so SQLite assigns one
    private static void bindId(ChatInfo chatInfo, SQLiteStatement sQLiteStatement, int i) {
        if (chatInfo.id == 0) {
            sQLiteStatement.bindNull(i);
        } else {
            sQLiteStatement.bindLong(i, chatInfo.id);
        }
    }

    /**
     * Empties the whole cache; no rows in the database are touched.
     */
    @Override
    protected final void clearCache() {
        this.cache.removeAll();
    }
}
