/*
 * Maps PhoneBookEntity objects to the five-column PHONE_BOOK_ENTITY table. The constructor
 * declares ID, CONTACT_ID, PHONE_NUMBER, NAME and STATE in that order, bindValues fills parameters
 * 1 to 5 in the same order, and readEntity reads cursor columns 0 to 4. A new object's id is 0 and
 * is bound as NULL so SQLite assigns a row id, which setId copies back; the cache keys objects by
 * that id. PhoneBookEntityQueries_Impl_ reads rows through this mapper's query method.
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

public class PhoneBookEntity_Dao_ extends Table {
    
    private final List<ColumnInfo> columns;
    private final ColumnInfo idColumn;
    private final List<com.b.a.a.a.TableSchema> indices;
    
    /**
     * Row-id keyed; the cache overrides read the object's current id, so an object cached before
     * setId would sit under 0.
     */
    private final EntityCache<PhoneBookEntity> cache = new EntityCache<PhoneBookEntity>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(PhoneBookEntity object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String getTableName() {
        return "PHONE_BOOK_ENTITY";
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

    @Override
    protected final void addToCache(Object object_) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        cache.put(object.id, object);
    }

    @Override
    protected final void removeFromCache(Object object_) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        cache.remove(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * Binds ID, CONTACT_ID, PHONE_NUMBER, NAME and STATE at parameters 1 to 5; contactId and state
     * are ints bound with bindLong, and null strings become SQL NULL. Example: a new
     * PhoneBookEntity(7, number, name) binds NULL, 7, number, name, 1.
     */
    @Override
    protected final void bindValues(Object object_, SQLiteStatement stmt) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        int index = 1;
        bindId(object, stmt, index++);
        stmt.bindLong(index++, object.contactId);
        if (object.phoneNumber == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.phoneNumber);
        }
        if (object.name == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.name);
        }
        stmt.bindLong(index++, object.state);
    }
    
    /**
     * Copies the assigned row id back, so a later bindId binds it instead of NULL.
     */
    @Override
    protected final void setId(Object object_, long rowId) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        object.id = rowId;
    }
    
    /**
     * Binds only the id at the caller's position, whereas bindValues always uses parameter 1.
     */
    @Override
    protected final void bindPrimaryKey(Object object_, SQLiteStatement stmt, int startIndex) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * Only the ID value at columnOffset is read; a cached object is returned without refreshing
     * its other fields from the row.
     */
    @Override
    protected final Object getCachedEntity(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        PhoneBookEntity cached = cache.get(id);
        return cached;
    }
    
    /**
     * Uses the package-private no-arg constructor, then overwrites every field from columns 0 to
     * 4, so the cursor must list columns in storage order; NULL text columns read as null.
     */
    @Override
    protected final Object readEntity(Cursor cursor) {
        PhoneBookEntity object = new PhoneBookEntity();
        int columnOffset = 0;
        object.id = cursor.getLong(columnOffset + 0);
        object.contactId = cursor.getInt(columnOffset + 1);
        object.phoneNumber = (cursor.getString(columnOffset + 2));
        object.name = (cursor.getString(columnOffset + 3));
        object.state = cursor.getInt(columnOffset + 4);
        return object;
    }
    
    /**
     * Builds the id column and four more, each since version 1: the INTEGER ones NOT NULL with
     * default 0, the TEXT ones unconstrained with default NULL.
     */
    public PhoneBookEntity_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
        idBuilder.columnName = "ID";
        idBuilder.columnType = "INTEGER";
        idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.build();

        // Five slots: the shared idColumn first, then the four value columns.
        ColumnInfo[] columnInfos = new ColumnInfo[5];
        columnInfos[0] = idColumn;

        ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "CONTACT_ID";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[1] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "PHONE_NUMBER";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[2] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "NAME";
        builder.columnType = "TEXT";
        builder.constraints = "";
        builder.defaultValue = "NULL";
        columnInfos[3] = builder.setReference(-1, "", false).build();
        builder = new ColumnInfo.ColumnBuilder();
        builder.sinceVersion = 1;
        builder.columnName = "STATE";
        builder.columnType = "INTEGER";
        builder.constraints = "NOT NULL";
        builder.defaultValue = "0";
        columnInfos[4] = builder.setReference(-1, "", false).build();

        columns = Arrays.asList(columnInfos);

        // Immutable empty list, so this table declares no extra index or foreign key schema.
        indices = Collections.emptyList();
    }
    
}
