/*
 * Persists Recent objects in a fifteen-column RECENT table by implementing Table's hooks. The
 * constructor declares each column's type, constraint and default. readEntity reads a row by
 * positions 0 to 14, and bindValues writes the same fields to indices 1 to 15, so a column at list
 * position n is read at n and bound at n + 1. Booleans go through INTEGER columns as 0 or 1, and
 * loaded instances are held in a cache keyed by id. Adding a column means appending it to the list
 * and to both methods at matching positions.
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

public class Recent_Dao_ extends Table {
	/**
	 * Cache keyed by Recent.id; clearCache empties it, and getCachedEntity reads from it.
	 */
	private final EntityCache<Recent> entityCache = new EntityCache<>();
	private final ColumnInfo idColumn;

	private final List<ColumnInfo> columns;
	private final List<com.b.a.a.a.TableSchema> foreignKeys;

	@Override
	protected final void addToCache(Object entity) {
		Recent e = (Recent) entity;
		entityCache.put(e.id, e);
	}

	@Override
	protected final void removeFromCache(Object entity) {
		Recent e = (Recent) entity;
		entityCache.remove(e.id);
	}

	@Override
	protected final Object readEntity(Cursor cursor) {
		// Uses Recent's package-private no-argument constructor, so sn stays unset until position
		// 2 is read.
		ru.pelraro.woof.dao.Recent entity = new ru.pelraro.woof.dao.Recent();
		entity.id = cursor.getLong(0);
		entity.updateTimestamp = cursor.getLong(1);
		entity.sn = cursor.getString(2);
		entity.name = cursor.getString(3);
		entity.firstUnreadHistoryId = cursor.getLong(4);
		entity.theirsLastDeliveredHistoryId = cursor.getLong(5);
		entity.theirsLastReadHistoryId = cursor.getLong(6);
		entity.lastReadToSend = cursor.getLong(7);
		// Any nonzero stored value reads as true; bindValues writes only 0 or 1, so a stored 2
		// loads as true and is bound back as 1.
		entity.lastOutTeleMsgUnwatched = cursor.getInt(8) != 0;
		entity.lastWatchedSent = cursor.getLong(9);
		entity.knownPatchVersion = cursor.getString(10);
		entity.needToRequeryHistory = cursor.getInt(11) != 0;
		entity.firstUnwatchedHistoryId = cursor.getLong(12);
		// Positions 13 and 14 match the last two list entries, the ones declared with sinceVersion
		// 9 and 10.
		entity.lastHistoryId = cursor.getLong(13);
		entity.lastNotificationSeenId = cursor.getLong(14);
		return entity;
	}

	/**
	 * Records the id of a newly inserted row on the object, after which bindId binds that id
	 * instead of NULL.
	 */
	@Override
	protected final void setId(Object entity, long lastInsertedId) {
		((ru.pelraro.woof.dao.Recent) entity).id = lastInsertedId;
	}

	@Override
	protected final void bindPrimaryKey(Object entity, SQLiteStatement statement, int startIndex) {
		bindId((ru.pelraro.woof.dao.Recent) entity, statement, startIndex + 0);
	}

	@Override
	protected final void bindValues(Object entity, SQLiteStatement statement) {
		ru.pelraro.woof.dao.Recent e = (ru.pelraro.woof.dao.Recent) entity;
		bindId(e, statement, 1);
		// updateTimestamp and the other long fields are always bound, never NULL, which fits their
		// NOT NULL INTEGER columns; an unset Java field is stored as 0.
		statement.bindLong(2, e.updateTimestamp);
		// Only the three text fields, sn, name and knownPatchVersion, can be bound as NULL.
		if (e.sn == null)
			statement.bindNull(3);
		else
			statement.bindString(3, e.sn);
		if (e.name == null)
			statement.bindNull(4);
		else
			statement.bindString(4, e.name);
		statement.bindLong(5, e.firstUnreadHistoryId);
		statement.bindLong(6, e.theirsLastDeliveredHistoryId);
		statement.bindLong(7, e.theirsLastReadHistoryId);
		statement.bindLong(8, e.lastReadToSend);
		// true binds 1 and false binds 0; readEntity reverses this at position 8.
		statement.bindLong(9, e.lastOutTeleMsgUnwatched ? 1 : 0);
		statement.bindLong(10, e.lastWatchedSent);
		if (e.knownPatchVersion == null)
			statement.bindNull(11);
		else
			statement.bindString(11, e.knownPatchVersion);
		statement.bindLong(12, e.needToRequeryHistory ? 1 : 0);
		statement.bindLong(13, e.firstUnwatchedHistoryId);
		statement.bindLong(14, e.lastHistoryId);
		statement.bindLong(15, e.lastNotificationSeenId);
	}

	@Override
	protected final Object getCachedEntity(Cursor cursor, int startIndex) {
		// Only the ID column at startIndex is read; the returned entity comes straight from the
		// cache.
		long id = cursor.getLong(startIndex + 0);
		return entityCache.get(id);
	}

	public Recent_Dao_(SQLiteDatabase database) {
		super(database, 1);
		ColumnInfo.ColumnBuilder builder = new ColumnInfo.ColumnBuilder();
		builder.columnName = "ID";
		builder.columnType = "INTEGER";
		builder.constraints = "PRIMARY KEY AUTOINCREMENT";
		// The id column is built before the list so that getPrimaryKey returns the same instance
		// that heads columns.
		idColumn = builder.build();

		columns = Arrays.asList(
				idColumn,
				new ColumnInfo.ColumnBuilder(){{
					columnName = "UPDATE_TIMESTAMP";
					columnType = "INTEGER";
					// Every NOT NULL column here carries a literal default (0, or a quoted string
					// for SN), while the nullable text columns default to NULL.
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					// SN is the only column here given a non-default reference, "IDX_SN" with
					// true; every other column passes -1, "" and false.
					columnName = "SN";
					columnType = "TEXT";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "''";
				}}.setReference(1, "IDX_SN", true).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "NAME";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "FIRST_UNREAD_HISTORY_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "THEIRS_LAST_DELIVERED_HISTORY_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "THEIRS_LAST_READ_HISTORY_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "LAST_READ_TO_SEND";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					// A boolean kept as INTEGER and written as 0 or 1 by bindValues.
					columnName = "LAST_OUT_TELE_MSG_UNWATCHED";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "LAST_WATCHED_SENT";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "KNOWN_PATCH_VERSION";
					columnType = "TEXT";
					constraints = "";
					sinceVersion = 1;
					defaultValue =  "NULL";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "NEED_TO_REQUERY_HISTORY";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "FIRST_UNWATCHED_HISTORY_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 1;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "LAST_HISTORY_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					// The sinceVersion here is 9, and on the next column 10, against 1 on every
					// other column that sets it.
					sinceVersion = 9;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build(),
				new ColumnInfo.ColumnBuilder(){{
					columnName = "LAST_NOTIFICATION_SEEN_ID";
					columnType = "INTEGER";
					constraints = "NOT NULL";
					sinceVersion = 10;
					defaultValue =  "0";
				}}.setReference(-1, "", false).build()
		);

		// No foreign keys; getForeignKeys returns this empty list.
		foreignKeys = Collections.emptyList();
	}

	@Override
	protected final String getTableName() {
		return "RECENT";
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
	private static void bindId(ru.pelraro.woof.dao.Recent entity, SQLiteStatement statement, int index) {
		if (entity.id == 0)
			statement.bindNull(index);
		else
			statement.bindLong(index, entity.id);
	}
	

	@Override
	protected final void clearCache() {
		// Drops every cached Recent; this call does not touch the rows in the table.
		entityCache.removeAll();
	}
}
