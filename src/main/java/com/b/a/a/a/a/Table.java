package com.b.a.a.a.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.ColumnInfo;
import com.b.a.a.a.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the generated table DAOs: builds the table's SQL from the schema the subclass describes,
 * and stores, reads and removes entities through the subclass's bind and read hooks. Rows are read
 * with their columns in getColumns() order; an entity already in the subclass's id cache is
 * returned instead of a new object.
 * A column's second version and name (ColumnInfo.dropVersion, refTableName) are those of its index,
 * and its flag (indexed) makes that index unique.
 */
public abstract class Table<T> {
    public final SQLiteDatabase database;
    /** The schema version that introduced the table. */
    public final int version;
    /** Shared buffer for the statements being built; takeSql empties it. */
    public final StringBuilder sql = new StringBuilder();

    protected Table(SQLiteDatabase database, int version) {
        this.database = database;
        this.version = version;
    }

    protected abstract String getTableName();

    protected abstract ColumnInfo getPrimaryKey();

    protected abstract List<ColumnInfo> getColumns();

    protected abstract List<TableSchema> getForeignKeys();

    protected abstract void addToCache(Object entity);

    protected abstract void removeFromCache(Object entity);

    protected abstract void clearCache();

    protected abstract Object readEntity(Cursor cursor);

    protected abstract Object getCachedEntity(Cursor cursor, int idIndex);

    protected abstract void setId(Object entity, long id);

    protected abstract void bindValues(Object entity, SQLiteStatement statement);

    protected abstract void bindPrimaryKey(Object entity, SQLiteStatement statement, int index);

    public static String takeSql(StringBuilder builder) {
        String text = builder.toString();
        builder.setLength(0);
        return text;
    }

    public final String getName() {
        return getTableName();
    }

    public final List<ColumnInfo> getColumnInfos() {
        return getColumns();
    }

    /** CREATE TABLE with the columns that exist at the given schema version. */
    public final String createSql(boolean ifNotExists, int version) {
        sql.append("CREATE TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append('\'').append(getTableName()).append("' (");
        String separator = "";
        for (ColumnInfo column : getColumns()) {
            if (column.sinceVersion <= version) {
                sql.append(separator).append(column.columnName).append(' ').append(column.columnType);
                if (column.constraints.length() > 0) {
                    sql.append(' ').append(column.constraints);
                }
                if (column.defaultValue != null) {
                    sql.append(" DEFAULT ").append(column.defaultValue);
                }
                separator = ", ";
            }
        }
        sql.append(')');
        return takeSql(sql);
    }

    /** Brings the stored table to the given version: creates the indices it has at that version. */
    public final void setVersion(int version) {
        for (ColumnInfo column : getColumns()) {
            if (column.sinceVersion <= version && column.dropVersion != -1 && column.dropVersion <= version) {
                addColumn(column);
            }
        }
        for (TableSchema index : getForeignKeys()) {
            if (index.enabled && index.version <= version) {
                sql.append("CREATE INDEX IF NOT EXISTS ").append(index.name).append(" ON '").append(getTableName()).append("' (");
                String separator = "";
                for (TableSchema.ColumnRef ref : index.columns) {
                    sql.append(separator).append(ref.column.columnName);
                    separator = ", ";
                }
                database.execSQL(takeSql(sql.append(')')));
            }
        }
    }

    /** Brings in the index of the column at its index version. */
    public final void addColumn(ColumnInfo column) {
        sql.append(column.indexed ? "CREATE UNIQUE INDEX " : "CREATE INDEX ").append("IF NOT EXISTS ").append(column.refTableName);
        sql.append(" ON '").append(getTableName()).append("' (").append(column.columnName).append(')');
        database.execSQL(takeSql(sql));
    }

    private String columnNames() {
        String separator = "";
        StringBuilder names = new StringBuilder();
        for (ColumnInfo column : getColumns()) {
            names.append(separator).append(column.columnName);
            separator = ", ";
        }
        return names.toString();
    }

    private SQLiteStatement writeStatement(String verb) {
        List<ColumnInfo> columns = getColumns();
        sql.append(verb).append(" INTO '").append(getTableName()).append("' (").append(columnNames()).append(") VALUES (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        return database.compileStatement(takeSql(sql.append(')')));
    }

    private void write(String verb, T entity) {
        SQLiteStatement statement = writeStatement(verb);
        try {
            bindValues(entity, statement);
            setId(entity, statement.executeInsert());
            addToCache(entity);
        } finally {
            statement.close();
        }
    }

    /** Stores a new row; an entity with id 0 gets the id SQLite assigns. */
    public final void insert(T entity) {
        write("INSERT", entity);
    }

    public final void insert(Iterable<? extends T> entities) {
        for (T entity : entities) {
            insert(entity);
        }
    }

    /** Inserts the entity, or replaces the row with its id. */
    public final void save(T entity) {
        write("INSERT OR REPLACE", entity);
    }

    public final void update(T entity) {
        sql.append("UPDATE '").append(getTableName()).append("' SET ");
        List<ColumnInfo> columns = getColumns();
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).columnName).append(" = ?");
        }
        sql.append(" WHERE ").append(getPrimaryKey().columnName).append(" = ?");
        SQLiteStatement statement = database.compileStatement(takeSql(sql));
        try {
            bindValues(entity, statement);
            bindPrimaryKey(entity, statement, columns.size() + 1);
            statement.executeUpdateDelete();
            addToCache(entity);
        } finally {
            statement.close();
        }
    }

    public final void update(Iterable<? extends T> entities) {
        for (T entity : entities) {
            update(entity);
        }
    }

    public final void delete(T entity) {
        sql.append("DELETE FROM '").append(getTableName()).append("' WHERE ").append(getPrimaryKey().columnName).append(" = ?");
        SQLiteStatement statement = database.compileStatement(takeSql(sql));
        try {
            bindPrimaryKey(entity, statement, 1);
            statement.executeUpdateDelete();
            removeFromCache(entity);
        } finally {
            statement.close();
        }
    }

    public final void delete(Iterable<? extends T> entities) {
        for (T entity : entities) {
            delete(entity);
        }
    }

    /** Empties the table and the cache. */
    public final void deleteAll() {
        database.execSQL(takeSql(sql.append("DELETE FROM '").append(getTableName()).append('\'')));
        clearCache();
    }

    /**
     * Rows matching the selection (which may go on with ORDER BY and LIMIT; an empty selection
     * matches every row), the selection's ? bound to args in order.
     */
    @SuppressWarnings("unchecked")
    public final List<T> query(String selection, String... args) {
        sql.append("SELECT ").append(columnNames()).append(" FROM '").append(getTableName()).append('\'');
        if (selection.length() > 0) {
            sql.append(" WHERE ").append(selection);
        }
        int idIndex = getColumns().indexOf(getPrimaryKey());
        List<T> result = new ArrayList<>();
        Cursor cursor = database.rawQuery(takeSql(sql), args);
        try {
            while (cursor.moveToNext()) {
                Object entity = getCachedEntity(cursor, idIndex);
                if (entity == null) {
                    entity = readEntity(cursor);
                    addToCache(entity);
                }
                result.add((T) entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first row matching the selection, or null. */
    public final T querySingle(String selection, String... args) {
        List<T> result = query(selection, args);
        return result.isEmpty() ? null : result.get(0);
    }

    /** Runs the task in one transaction, committed when the task returns normally. */
    public final void runInTransaction(Runnable task) {
        database.beginTransaction();
        try {
            task.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
