/*
 * Maps PhoneContact objects onto a three-column PHONE_CONTACT table by overriding the hooks of
 * Table. The constructor describes the columns, readEntity turns a cursor row into a new object,
 * bindValues and bindPrimaryKey copy fields into prepared statements, and the cache methods keep
 * instances keyed by id. The one piece of shared state is that id-keyed cache. Column order is
 * fixed in three places, the columns list, the read positions and the bind indices, and they must
 * change together.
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

public class PhoneContact_Dao_ extends Table {
	/**
	 * Cache used by addToCache, removeFromCache, getCachedEntity and clearCache, always keyed by
	 * the entity's id field.
	 */
	private final EntityCache<PhoneContact> entityCache = new EntityCache<>();
	private final ColumnInfo idColumn;

	private final List<ColumnInfo> columns;
	private final List<com.b.a.a.a.TableSchema> foreignKeys;

	@Override
	protected final void addToCache(Object entity) {
		PhoneContact e = (PhoneContact) entity;
		entityCache.put(e.id, e);
	}

	@Override
	protected final void removeFromCache(Object entity) {
		PhoneContact e = (PhoneContact) entity;
		entityCache.remove(e.id);
	}

	@Override
	protected final Object readEntity(Cursor cursor) {
		ru.pelraro.woof.dao.PhoneContact entity = new ru.pelraro.woof.dao.PhoneContact();
		// Cursor positions are 0-based and assume the row's columns arrive in the order of the
		// columns list: 0 ID, 1 PHONE_NUMBER, 2 NAME.
		entity.id = cursor.getLong(0);
		entity.phoneNumber = cursor.getString(1);
		entity.name = cursor.getString(2);
		return entity;
	}

	/**
	 * Stores the id SQLite gave an inserted row, so later binds send that id instead of NULL.
	 */
	@Override
	protected final void setId(Object entity, long lastInsertedId) {
		((ru.pelraro.woof.dao.PhoneContact) entity).id = lastInsertedId;
	}

	@Override
	protected final void bindPrimaryKey(Object entity, SQLiteStatement statement, int startIndex) {
		bindId((ru.pelraro.woof.dao.PhoneContact) entity, statement, startIndex + 0);
	}

	@Override
	protected final void bindValues(Object entity, SQLiteStatement statement) {
		ru.pelraro.woof.dao.PhoneContact e = (ru.pelraro.woof.dao.PhoneContact) entity;
		// Statement indices are 1-based, so the column at list position n (counting from 0) binds
		// at n + 1: ID at 1, PHONE_NUMBER at 2, NAME at 3.
		bindId(e, statement, 1);
		if (e.phoneNumber == null)
			statement.bindNull(2);
		else
			statement.bindString(2, e.phoneNumber);
		if (e.name == null)
			statement.bindNull(3);
		else
			statement.bindString(3, e.name);
	}

	@Override
	protected final Object getCachedEntity(Cursor cursor, int startIndex) {
		// Looks up the cache by the id found at startIndex, so startIndex must point at this
		// table's ID column within the cursor.
		long id = cursor.getLong(startIndex + 0);
		return entityCache.get(id);
	}

	public PhoneContact_Dao_(SQLiteDatabase database) {
		super(database, 1);
		ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
		builder.columnName = "ID";
		builder.columnType = "INTEGER";
		builder.constraints = "PRIMARY KEY AUTOINCREMENT";
		idColumn = builder.build();

		columns = Arrays.asList(
				idColumn,
				new ColumnInfo.ColumnBuilder(){{
					columnName = "PHONE_NUMBER";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "NAME";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(-1, "", false).build()
		);

		foreignKeys = Collections.emptyList();
	}

	@Override
	protected final String getTableName() {
		return "PHONE_CONTACT";
	}

	@Override
	protected final List<com.b.a.a.a.TableSchema> getForeignKeys() {
		return foreignKeys;
	}

	@Override
	protected final ColumnInfo getPrimaryKey() {
		return idColumn;
	}

	@Override
	protected final List<ColumnInfo> getColumns() {
		return columns;
	}

	// a zero id is bound as NULL so that SQLite assigns a new one
	private static void bindId(ru.pelraro.woof.dao.PhoneContact entity, SQLiteStatement statement, int index) {
		if (entity.id == 0)
			statement.bindNull(index);
		else
			statement.bindLong(index, entity.id);
	}
	

	@Override
	protected final void clearCache() {
		entityCache.removeAll();
	}
}
