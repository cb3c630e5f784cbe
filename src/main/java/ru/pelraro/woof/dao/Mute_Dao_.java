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
 * Maps Mute to the two-column MUTE table, with ID first and CONTACT_SN second. It has no indices.
 */
public class Mute_Dao_ extends a_2 {
    
    private final List<b_2> columns;
    private final b_2 idColumn;
    private final List<com.b.a.a.a.a_2> indices;
    
    private final g<Mute> cache = new g<Mute>();
    
    // A zero id marks an object that was never stored, so SQLite assigns the row id.
    private static void bindId(Mute object, SQLiteStatement stmt, int position) {
        if (object.id == 0) {
            stmt.bindNull(position);
        } else {
            stmt.bindLong(position, object.id);
        }
    }
    
    @Override
    protected final String hL() {
        return "MUTE";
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
     * The cache is keyed by row id. An unsaved object still has id 0.
     */
    @Override
    protected final void X(Object object_) {
        Mute object = (Mute) object_;
        cache.a(object.id, object);
    }

    @Override
    protected final void Y(Object object_) {
        Mute object = (Mute) object_;
        cache.m(object.id);
    }
    
    @Override
    protected final void clearCache() {
        cache.removeAll();
    }

    /**
     * Binds the id first, matching columnInfos[0]. An unsaved object binds NULL, so SQLite picks
     * the id.
     */
    @Override
    protected final void a(Object object_, SQLiteStatement stmt) {
        Mute object = (Mute) object_;
        int index = 1;
        bindId(object, stmt, index++);
        if (object.contactSn == null) {
            stmt.bindNull(index++);
        } else {
            stmt.bindString(index++, object.contactSn);
        }
    }
    
    @Override
    protected final void a(Object object_, long rowId) {
        Mute object = (Mute) object_;
        object.id = rowId;
    }
    
    @Override
    protected final void a(Object object_, SQLiteStatement stmt, int startIndex) {
        Mute object = (Mute) object_;
        bindId(object, stmt, startIndex);
    }
    
    /**
     * Returns only a cached instance, or null when the row's id is not cached.
     */
    @Override
    protected final Object a(Cursor cursor, int columnOffset) {
        long id = cursor.getLong(columnOffset);
        Mute cached = cache.get(id);
        return cached;
    }
    
    /**
     * Reads the columns in schema order: ID at 0, then CONTACT_SN at 1.
     */
    @Override
    protected final Object a(Cursor cursor) {
        Mute object = new Mute();
        int columnOffset = 0;
        object.id = cursor.getLong(columnOffset + 0);
        object.contactSn = (cursor.getString(columnOffset + 1));
        return object;
    }
    
    public Mute_Dao_(SQLiteDatabase db) {
        super(db, 1);
        
        // Column builder: LQ is the name, LR the SQL type, LS the constraints and vx the default value.
        b_2.a_2 idBuilder = new b_2.a_2();
        idBuilder.LQ = "ID";
        idBuilder.LR = "INTEGER";
        idBuilder.LS = "PRIMARY KEY AUTOINCREMENT";
        idColumn = idBuilder.hK();

        b_2[] columnInfos = new b_2[2];
        columnInfos[0] = idColumn;

        b_2.a_2 builder = new b_2.a_2();
        builder.LL = 1;
        builder.LQ = "CONTACT_SN";
        builder.LR = "TEXT";
        builder.LS = "";
        builder.vx = "NULL";
        columnInfos[1] = builder.a(-1, "", false).hK();

        columns = Arrays.asList(columnInfos);

        indices = Collections.emptyList();
    }
    
}
