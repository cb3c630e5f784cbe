/*
 * Maps Contact objects to rows of the CONTACT table with 11 columns, and caches loaded contacts by
 * id. Positions line up with the column array: cursor column k in readEntity and statement index k
 * + 1 in bindValues, so SN is read at column 4 and bound at index 5. Cache entries are keyed on
 * Contact.id, which setId writes and bindId reads.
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

public class Contact_Dao_ extends Table {
    /**
     * Filled by addToCache, emptied by removeFromCache or clearCache, and read by getCachedEntity.
     */
    private final EntityCache<Contact> cache = new EntityCache<>();
    private final ColumnInfo primaryKey;
    private final List<ColumnInfo> columns;
    private final List<TableSchema> foreignKeys;

    /**
     * Keys the entry on the contact's id as it is now, so the id should stay fixed while the
     * contact is cached.
     */
    @Override
    protected final void addToCache(Object obj) {
        Contact contact = (Contact) obj;
        this.cache.put(contact.id, contact);
    }

    /**
     * Removes by the current id; an entry stored under an earlier id is not the one removed.
     */
    @Override
    protected final void removeFromCache(Object obj) {
        this.cache.remove(((Contact) obj).id);
    }

    /**
     * Needs all 11 columns in the constructor's order, ID first. Every numeric field is a
     * primitive, so no NULL checks are made; booleans decode as != 0.
     */
    @Override
    protected final Object readEntity(Cursor cursor) {
        Contact contact = new Contact();
        contact.id = cursor.getLong(0);
        contact.isChatting = cursor.getInt(1) != 0;
        contact.userType = cursor.getInt(2);
        contact.lastSeen = cursor.getInt(3);
        contact.sn = cursor.getString(4);
        contact.name = cursor.getString(5);
        contact.nickname = cursor.getString(6);
        contact.buddyIcon = cursor.getString(7);
        contact.readonly = cursor.getInt(8) != 0;
        contact.isPublic = cursor.getInt(9) != 0;
        contact.isShowcase = cursor.getInt(10) != 0;
        return contact;
    }

    /**
     * Reads the id from cursor column i, chosen by the caller, and returns whatever the cache
     * holds under it.
     */
    @Override
    protected final Object getCachedEntity(Cursor cursor, int i) {
        return this.cache.get(cursor.getLong(i));
    }

    /**
     * Sets only the field; the cache entry, if any, keeps its old key.
     */
    @Override
    protected final void setId(Object obj, long j) {
        ((Contact) obj).id = j;
    }

    /**
     * Binds each field at column position + 1, from ID at 1 to IS_SHOWCASE at 11, and binds NULL
     * for each null String because bindString throws on null.
     */
    @Override
    protected final void bindValues(Object obj, SQLiteStatement sQLiteStatement) {
        // j is the 0/1 value for isShowcase, bound last at index 11; it drops to 0 when the flag
        // is false.
        long j = 1;
        Contact contact = (Contact) obj;
        bindId(contact, sQLiteStatement, 1);
        // Booleans are written as 1 or 0, the encoding readEntity reads back with != 0.
        sQLiteStatement.bindLong(2, contact.isChatting ? 1 : 0);
        sQLiteStatement.bindLong(3, (long) contact.userType);
        // lastSeen is widened from int, so a value of 300 is bound as 300L at index 4.
        sQLiteStatement.bindLong(4, (long) contact.lastSeen);
        if (contact.sn == null) {
            sQLiteStatement.bindNull(5);
        } else {
            sQLiteStatement.bindString(5, contact.sn);
        }
        if (contact.name == null) {
            sQLiteStatement.bindNull(6);
        } else {
            sQLiteStatement.bindString(6, contact.name);
        }
        if (contact.nickname == null) {
            sQLiteStatement.bindNull(7);
        } else {
            sQLiteStatement.bindString(7, contact.nickname);
        }
        if (contact.buddyIcon == null) {
            sQLiteStatement.bindNull(8);
        } else {
            sQLiteStatement.bindString(8, contact.buddyIcon);
        }
        sQLiteStatement.bindLong(9, contact.readonly ? 1 : 0);
        sQLiteStatement.bindLong(10, contact.isPublic ? 1 : 0);
        if (!contact.isShowcase) {
            j = 0;
        }
        sQLiteStatement.bindLong(11, j);
    }

    /**
     * Binds just the id at the caller's index, with an id of 0 bound as NULL.
     */
    @Override
    protected final void bindPrimaryKey(Object obj, SQLiteStatement sQLiteStatement, int i) {
        bindId((Contact) obj, sQLiteStatement, i);
    }

    /**
     * Lists the columns in the order that readEntity and bindValues use; a new column must go into
     * all three at the same position. Each column gets a fresh ColumnBuilder so no setting carries
     * over.
     */
    public Contact_Dao_(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase, 1);
        ColumnBuilder columnBuilder = new ColumnBuilder();
        columnBuilder.columnName = "ID";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        // The same ColumnInfo serves as element 0 of the columns and as getPrimaryKey's result.
        this.primaryKey = columnBuilder.build();
        // One slot per persisted Contact field, matching cursor columns 0 to 10.
        ColumnInfo[] columnInfoArr = new ColumnInfo[11];
        columnInfoArr[0] = this.primaryKey;
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "IS_CHATTING";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[1] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "USER_TYPE";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[2] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "LAST_SEEN";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[3] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "SN";
        columnBuilder.columnType = "TEXT";
        // SN is the only text column declared NOT NULL, with a default of ''; the other text
        // columns default to NULL.
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "''";
        columnInfoArr[4] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "NAME";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[5] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        // Most columns use sinceVersion 1; READONLY and IS_PUBLIC use 11, IS_SHOWCASE 12 and
        // NICKNAME 13.
        columnBuilder.sinceVersion = 13;
        columnBuilder.columnName = "NICKNAME";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[6] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 1;
        columnBuilder.columnName = "BUDDY_ICON";
        columnBuilder.columnType = "TEXT";
        columnBuilder.constraints = "";
        columnBuilder.defaultValue = "NULL";
        columnInfoArr[7] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 11;
        columnBuilder.columnName = "READONLY";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[8] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 11;
        columnBuilder.columnName = "IS_PUBLIC";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[9] = columnBuilder.setReference(-1, "", false).build();
        columnBuilder = new ColumnBuilder();
        columnBuilder.sinceVersion = 12;
        columnBuilder.columnName = "IS_SHOWCASE";
        columnBuilder.columnType = "INTEGER";
        columnBuilder.constraints = "NOT NULL";
        columnBuilder.defaultValue = "0";
        columnInfoArr[10] = columnBuilder.setReference(-1, "", false).build();
        // Arrays.asList gives a fixed-size list backed by the array, and getColumns returns it as
        // is.
        this.columns = Arrays.asList(columnInfoArr);
        this.foreignKeys = Collections.emptyList();
    }

    @Override
    protected final String getTableName() {
        return "CONTACT";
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
    private static void bindId(Contact contact, SQLiteStatement sQLiteStatement, int i) {
        if (contact.id == 0) {
            sQLiteStatement.bindNull(i);
        } else {
            sQLiteStatement.bindLong(i, contact.id);
        }
    }

    /**
     * Empties every cached contact, leaving the table's rows untouched.
     */
    @Override
    protected final void clearCache() {
        this.cache.removeAll();
    }
}
