/*
 * Maps ShowcaseChat objects to a SHOWCASE_CHAT table of four columns, ID, SN, NAME and BUDDY_ICON,
 * through the hooks of Table. readEntity builds objects from cursor positions 0 to 3, bindValues
 * fills statement indices 1 to 4, and an id-keyed cache holds loaded instances across the
 * addToCache, getCachedEntity and removeFromCache calls. Every non-id column is nullable text with
 * a NULL default. Any column change has to be made in the list, the reads and the binds at
 * matching positions.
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

public class ShowcaseChat_Dao_ extends Table {
	/**
	 * Keyed by the public id field; removeAll in clearCache empties it in one call.
	 */
	private final EntityCache<ShowcaseChat> entityCache = new EntityCache<>();
	private final ColumnInfo idColumn;

	private final List<ColumnInfo> columns;
	private final List<com.b.a.a.a.TableSchema> foreignKeys;

	@Override
	protected final void addToCache(Object entity) {
		ShowcaseChat e = (ShowcaseChat) entity;
		entityCache.put(e.id, e);
	}

	@Override
	protected final void removeFromCache(Object entity) {
		ShowcaseChat e = (ShowcaseChat) entity;
		entityCache.remove(e.id);
	}

	@Override
	protected final Object readEntity(Cursor cursor) {
		ru.pelraro.woof.dao.ShowcaseChat entity = new ru.pelraro.woof.dao.ShowcaseChat();
		entity.id = cursor.getLong(0);
		entity.sn = cursor.getString(1);
		entity.name = cursor.getString(2);
		// If buddyIcon ends up null, ShowcaseChat.getBuddyIcon returns an empty string instead.
		entity.buddyIcon = cursor.getString(3);
		return entity;
	}

	/**
	 * Stores the new row's id on the object, so bindId binds it rather than NULL afterwards.
	 */
	@Override
	protected final void setId(Object entity, long lastInsertedId) {
		((ru.pelraro.woof.dao.ShowcaseChat) entity).id = lastInsertedId;
	}

	@Override
	protected final void bindPrimaryKey(Object entity, SQLiteStatement statement, int startIndex) {
		bindId((ru.pelraro.woof.dao.ShowcaseChat) entity, statement, startIndex + 0);
	}

	@Override
	protected final void bindValues(Object entity, SQLiteStatement statement) {
		ru.pelraro.woof.dao.ShowcaseChat e = (ru.pelraro.woof.dao.ShowcaseChat) entity;
		// Indices: 1 ID, 2 SN, 3 NAME, 4 BUDDY_ICON; each null string field binds SQL NULL, which
		// all three text columns allow.
		bindId(e, statement, 1);
		if (e.sn == null)
			statement.bindNull(2);
		else
			statement.bindString(2, e.sn);
		if (e.name == null)
			statement.bindNull(3);
		else
			statement.bindString(3, e.name);
		if (e.buddyIcon == null)
			statement.bindNull(4);
		else
			statement.bindString(4, e.buddyIcon);
	}

	@Override
	protected final Object getCachedEntity(Cursor cursor, int startIndex) {
		// Reads only the id at startIndex; no other column of the row is used for the lookup.
		long id = cursor.getLong(startIndex + 0);
		return entityCache.get(id);
	}

	public ShowcaseChat_Dao_(SQLiteDatabase database) {
		super(database, 5);
		ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
		builder.columnName = "ID";
		builder.columnType = "INTEGER";
		builder.constraints = "PRIMARY KEY AUTOINCREMENT";
		idColumn = builder.build();

		columns = Arrays.asList(
				idColumn,
				new ColumnInfo.ColumnBuilder(){{
					// SN takes "IDX_SN" like RECENT's SN column, but with false where RECENT
					// passes true; the other columns pass -1, "" and false.
					columnName = "SN";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(1, "IDX_SN", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "NAME";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "BUDDY_ICON";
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
		return "SHOWCASE_CHAT";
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
	private static void bindId(ru.pelraro.woof.dao.ShowcaseChat entity, SQLiteStatement statement, int index) {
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
