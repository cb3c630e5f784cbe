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
 * Maps PhoneBookEntity to PHONE_BOOK_ENTITY with columns ID, CONTACT_ID, PHONE_NUMBER, NAME and
 * STATE, in that order. The binder, the reader and the column array must all agree on it.
 */
public class PhoneBookEntity_Dao_ extends a_2 {
    
    private final List<b_2> columns;
    private final b_2 idColumn;
    private final List<com.b.a.a.a.a_2> indices;
    
    private final g<PhoneBookEntity> cache = new g<PhoneBookEntity>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(PhoneBookEntity object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String hL() {
        return "PHONE_BOOK_ENTITY";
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

    @Override
    protected final void X(Object object_) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        cache.a(object.id, object);
    }

    @Override
    protected final void Y(Object object_) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        cache.m(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * Binds the id first, then the four fields in column order. Null strings are bound as SQL
     * NULL.
     */
    @Override
    protected final void a(Object object_, SQLiteStatement stmt) {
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
    
    @Override
    protected final void a(Object object_, long rowId) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        object.id = rowId;
    }
    
    @Override
    protected final void a(Object object_, SQLiteStatement stmt, int startIndex) {
        PhoneBookEntity object = (PhoneBookEntity) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * Returns the cached instance for the row's id, or null when it is not cached.
     */
    @Override
    protected final Object a(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        PhoneBookEntity cached = cache.get(id);
        return cached;
    }
    
    /**
     * Goes through the no-argument constructor, so state comes from the STATE column rather than
     * the default of 1.
     */
    @Override
    protected final Object a(Cursor cursor) {
        PhoneBookEntity object = new PhoneBookEntity();
        int columnOffset = 0;
        object.id = cursor.getLong(columnOffset + 0);
        object.contactId = cursor.getInt(columnOffset + 1);
        object.phoneNumber = (cursor.getString(columnOffset + 2));
        object.name = (cursor.getString(columnOffset + 3));
        object.state = cursor.getInt(columnOffset + 4);
        return object;
    }
    
    public PhoneBookEntity_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        // Column builder: LQ is the name, LR the SQL type, LS the constraints and vx the default value.
        b_2.a_2 idBuilder = new b_2.a_2();
        idBuilder.LQ = "ID";
        idBuilder.LR = "INTEGER";
        idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.hK();

        // There are five columns, and the id is at position 0.
        b_2[] columnInfos = new b_2[5];
        columnInfos[0] = idColumn;

        b_2.a_2 builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "CONTACT_ID";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[1] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "PHONE_NUMBER";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[2] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "NAME";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[3] = builder.a(-1, "", false).hK();
        builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "STATE";
        builder.LR = "INTEGER";
        builder.LS = "NOT NULL";
        builder.vx = "0";
        columnInfos[4] = builder.a(-1, "", false).hK();

        columns = Arrays.asList(columnInfos);

        indices = Collections.emptyList();
    }
    
}
