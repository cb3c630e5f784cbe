/*
 * Stores upload records in the SQLite table MEDIA_UPLOAD_INFO by overriding the row hooks that
 * Table declares. The constructor builds fifteen column definitions. readEntity reads cursor
 * columns by the same fixed positions, and bindValues binds statement parameters by those
 * positions plus one. Because the mapping is purely positional, the field written to a column can
 * differ from the column's name; for example, isPublic goes to REMOVE_ORIGINAL. Entities that are
 * added or loaded are kept in a per-instance EntityCache keyed by their row id, which addToCache,
 * removeFromCache, getCachedEntity and clearCache maintain.
 */
package ru.pelraro.woof.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.b.a.a.a.a.EntityCache;
import com.b.a.a.a.a.Table;
import com.b.a.a.a.ColumnInfo;
import com.b.a.a.a.TableSchema;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaUploadInfo_Dao_ extends Table
{

	public MediaUploadInfo_Dao_(SQLiteDatabase db)
	{
		super(db, 1);
		// The id column is built without sinceVersion, a default value or a setReference call,
		// unlike every data column below.
		ColumnInfo.ColumnBuilder idBuilder = new ColumnInfo.ColumnBuilder();
		idBuilder.columnName = "ID";
		idBuilder.columnType = "INTEGER";
		idBuilder.constraints = "PRIMARY KEY AUTOINCREMENT";
		idColumn = idBuilder.build();
		// Index 0 is the id and indexes 1 to 14 are data columns; the index of a column here is
		// its cursor index in readEntity, and its statement index in bindValues is one higher.
		ColumnInfo columnArray[] = new ColumnInfo[15];
		columnArray[0] = idColumn;
		ColumnInfo.ColumnBuilder filePathBuilder = new ColumnInfo.ColumnBuilder();
		filePathBuilder.sinceVersion = 1;
		filePathBuilder.columnName = "FILE_PATH";
		filePathBuilder.columnType = "TEXT";
		filePathBuilder.constraints = "";
		// Nullable columns default to NULL, while each NOT NULL column below has a literal default
		// instead.
		filePathBuilder.defaultValue = "NULL";
		columnArray[1] = filePathBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder removeOriginalBuilder = new ColumnInfo.ColumnBuilder();
		removeOriginalBuilder.sinceVersion = 1;
		removeOriginalBuilder.columnName = "REMOVE_ORIGINAL";
		removeOriginalBuilder.columnType = "INTEGER";
		removeOriginalBuilder.constraints = "NOT NULL";
		removeOriginalBuilder.defaultValue = "0";
		columnArray[2] = removeOriginalBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder contentTypeBuilder = new ColumnInfo.ColumnBuilder();
		contentTypeBuilder.sinceVersion = 1;
		contentTypeBuilder.columnName = "CONTENT_TYPE";
		contentTypeBuilder.columnType = "INTEGER";
		contentTypeBuilder.constraints = "NOT NULL";
		contentTypeBuilder.defaultValue = "0";
		columnArray[3] = contentTypeBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder latBuilder = new ColumnInfo.ColumnBuilder();
		latBuilder.sinceVersion = 1;
		latBuilder.columnName = "LAT";
		latBuilder.columnType = "REAL";
		latBuilder.constraints = "";
		latBuilder.defaultValue = "NULL";
		columnArray[4] = latBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder lonBuilder = new ColumnInfo.ColumnBuilder();
		lonBuilder.sinceVersion = 1;
		lonBuilder.columnName = "LON";
		lonBuilder.columnType = "REAL";
		lonBuilder.constraints = "";
		lonBuilder.defaultValue = "NULL";
		columnArray[5] = lonBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder languageBuilder = new ColumnInfo.ColumnBuilder();
		languageBuilder.sinceVersion = 1;
		languageBuilder.columnName = "LANGUAGE";
		languageBuilder.columnType = "TEXT";
		languageBuilder.constraints = "";
		languageBuilder.defaultValue = "NULL";
		columnArray[6] = languageBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder overlayFilePathBuilder = new ColumnInfo.ColumnBuilder();
		overlayFilePathBuilder.sinceVersion = 1;
		overlayFilePathBuilder.columnName = "OVERLAY_FILE_PATH";
		overlayFilePathBuilder.columnType = "TEXT";
		overlayFilePathBuilder.constraints = "";
		overlayFilePathBuilder.defaultValue = "NULL";
		columnArray[7] = overlayFilePathBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder targetWidthBuilder = new ColumnInfo.ColumnBuilder();
		targetWidthBuilder.sinceVersion = 1;
		targetWidthBuilder.columnName = "TARGET_WIDTH";
		targetWidthBuilder.columnType = "INTEGER";
		targetWidthBuilder.constraints = "NOT NULL";
		targetWidthBuilder.defaultValue = "0";
		columnArray[8] = targetWidthBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder targetHeightBuilder = new ColumnInfo.ColumnBuilder();
		targetHeightBuilder.sinceVersion = 1;
		targetHeightBuilder.columnName = "TARGET_HEIGHT";
		targetHeightBuilder.columnType = "INTEGER";
		targetHeightBuilder.constraints = "NOT NULL";
		targetHeightBuilder.defaultValue = "0";
		columnArray[9] = targetHeightBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder hasAudioBuilder = new ColumnInfo.ColumnBuilder();
		hasAudioBuilder.sinceVersion = 1;
		hasAudioBuilder.columnName = "HAS_AUDIO";
		hasAudioBuilder.columnType = "INTEGER";
		hasAudioBuilder.constraints = "NOT NULL";
		hasAudioBuilder.defaultValue = "0";
		columnArray[10] = hasAudioBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder durationBuilder = new ColumnInfo.ColumnBuilder();
		durationBuilder.sinceVersion = 1;
		durationBuilder.columnName = "DURATION";
		durationBuilder.columnType = "INTEGER";
		durationBuilder.constraints = "NOT NULL";
		durationBuilder.defaultValue = "0";
		columnArray[11] = durationBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder messageIdsBuilder = new ColumnInfo.ColumnBuilder();
		messageIdsBuilder.sinceVersion = 1;
		messageIdsBuilder.columnName = "MESSAGE_IDS";
		messageIdsBuilder.columnType = "TEXT";
		messageIdsBuilder.constraints = "NOT NULL";
		messageIdsBuilder.defaultValue = "''";
		columnArray[12] = messageIdsBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder snapIdBuilder = new ColumnInfo.ColumnBuilder();
		snapIdBuilder.sinceVersion = 1;
		snapIdBuilder.columnName = "SNAP_ID";
		snapIdBuilder.columnType = "INTEGER";
		snapIdBuilder.constraints = "NOT NULL";
		snapIdBuilder.defaultValue = "0";
		columnArray[13] = snapIdBuilder.setReference(-1, "", false).build();
		ColumnInfo.ColumnBuilder fromCameraBuilder = new ColumnInfo.ColumnBuilder();
		fromCameraBuilder.sinceVersion = 1;
		fromCameraBuilder.columnName = "FROM_CAMERA";
		fromCameraBuilder.columnType = "INTEGER";
		fromCameraBuilder.constraints = "NOT NULL";
		fromCameraBuilder.defaultValue = "0";
		columnArray[14] = fromCameraBuilder.setReference(-1, "", false).build();
		// Arrays.asList gives a fixed-size list backed by the array, and getColumns hands out this
		// same list.
		columns = Arrays.asList(columnArray);
		// The table declares no foreign keys, so getForeignKeys always returns an empty list.
		foreignKeys = Collections.emptyList();
	}

	@Override
	protected final void addToCache(Object obj)
	{
		// Entries are keyed by the entity's current id, so an entity still holding id 0 is cached
		// under 0.
		EntityCache<MediaUploadInfo> cache = entityCache;
		long id = ((MediaUploadInfo)obj).id;
		cache.put(id, (MediaUploadInfo)obj);
	}

	@Override
	protected final void removeFromCache(Object obj)
	{
		// Removal is by id alone; a cast on any object that is not a MediaUploadInfo throws
		// ClassCastException.
		entityCache.remove(((MediaUploadInfo)obj).id);
	}

	@Override
	protected final Object readEntity(Cursor cursor)
	{
		// Assumes the cursor's columns are in the table's declared order; for example, cursor
		// index 3 is CONTENT_TYPE and is read into quality.
		MediaUploadInfo info = new MediaUploadInfo();
		info.id = cursor.getLong(0);
		info.filePath = cursor.getString(1);
		boolean isPublic;
		// Any non-zero integer reads as true, so a stored 2 and a stored 1 both yield isPublic ==
		// true.
		if(cursor.getInt(2) != 0)
			isPublic = true;
		else
			isPublic = false;
		info.isPublic = isPublic;
		info.quality = cursor.getInt(3);
		// NULL is tested first so that a missing coordinate stays null instead of being read as a
		// number.
		if(cursor.isNull(4))
		{
			info.latitude = null;
		} else
		{
			// The REAL value is read back at float precision, so a double bound by bindValues
			// round-trips only to float accuracy.
			float f = cursor.getFloat(4);
			Float latitude = Float.valueOf(f);
			info.latitude = latitude;
		}
		// Longitude follows the same null handling as latitude.
		if(cursor.isNull(5))
			info.longitude = null;
		else
			info.longitude = Float.valueOf(cursor.getFloat(5));
		info.language = cursor.getString(6);
		info.thumbnailPath = cursor.getString(7);
		int width = cursor.getInt(8);
		info.width = width;
		int height = cursor.getInt(9);
		info.height = height;
		boolean isEncrypted = cursor.getInt(10) != 0;
		info.isEncrypted = isEncrypted;
		// duration and snapId are read as long, matching the bindLong calls that write them.
		long duration = cursor.getLong(11);
		info.duration = duration;
		String caption = cursor.getString(12);
		info.caption = caption;
		long snapId = cursor.getLong(13);
		info.snapId = snapId;
		boolean isMuted;
		// FROM_CAMERA is mapped to isMuted under the same non-zero-is-true rule.
		if(cursor.getInt(14) != 0)
			isMuted = true;
		else
			isMuted = false;
		info.isMuted = isMuted;
		return info;
	}

	@Override
	protected final Object getCachedEntity(Cursor cursor, int i)
	{
		// The caller chooses which cursor column holds the id; the entity is then looked up in the
		// cache by that value.
		long id = cursor.getLong(i);
		return entityCache.get(id);
	}

	@Override
	protected final String getTableName()
	{
		return "MEDIA_UPLOAD_INFO";
	}

	@Override
	protected final ColumnInfo getPrimaryKey()
	{
		return idColumn;
	}

	@Override
	protected final List<ColumnInfo> getColumns()
	{
		return columns;
	}

	@Override
	protected final List<TableSchema> getForeignKeys()
	{
		return foreignKeys;
	}

	/**
	 * Writes the id supplied by the caller back into the entity, which overrides the zero that
	 * bindId turns into NULL.
	 */
	@Override
	protected final void setId(Object obj, long id)
	{
		((MediaUploadInfo)obj).id = id;
	}

	@Override
	protected final void bindValues(Object obj, SQLiteStatement statement)
	{
		MediaUploadInfo info = (MediaUploadInfo)obj;
		// Statement parameters are 1-based, so the ID goes to 1 and each data column goes to its
		// cursor index plus one; for example, REMOVE_ORIGINAL is cursor column 2 and parameter 3.
		bindId(info, statement, 1);
		String filePath = info.filePath;
		if(filePath == null)
		{
			statement.bindNull(2);
		} else
		{
			statement.bindString(2, filePath);
		}
		// Booleans are stored as 1 or 0, which readEntity turns back into booleans.
		statement.bindLong(3, info.isPublic ? 1L : 0L);
		statement.bindLong(4, info.quality);
		Float latitude = info.latitude;
		if(latitude == null)
		{
			statement.bindNull(5);
		} else
		{
			// The Float is widened to double because SQLiteStatement binds REAL values only as
			// double.
			double d = latitude.doubleValue();
			statement.bindDouble(5, d);
		}
		Float longitude = info.longitude;
		if(longitude == null)
		{
			statement.bindNull(6);
		} else
		{
			double d = longitude.doubleValue();
			statement.bindDouble(6, d);
		}
		String language = info.language;
		if(language == null)
		{
			statement.bindNull(7);
		} else
		{
			statement.bindString(7, language);
		}
		String thumbnailPath = info.thumbnailPath;
		if(thumbnailPath == null)
		{
			statement.bindNull(8);
		} else
		{
			statement.bindString(8, thumbnailPath);
		}
		statement.bindLong(9, info.width);
		statement.bindLong(10, info.height);
		statement.bindLong(11, info.isEncrypted ? 1L : 0L);
		statement.bindLong(12, info.duration);
		String caption = info.caption;
		if(caption == null)
		{
			statement.bindNull(13);
		} else
		{
			statement.bindString(13, caption);
		}
		statement.bindLong(14, info.snapId);
		statement.bindLong(15, info.isMuted ? 1L : 0L);
	}

	@Override
	protected final void bindPrimaryKey(Object obj, SQLiteStatement statement, int i)
	{
		MediaUploadInfo info = (MediaUploadInfo)obj;
		// Uses the same zero-to-NULL rule as the ID bound in bindValues, but at whatever parameter
		// index the caller supplies.
		bindId(info, statement, i);
	}

	@Override
	protected final void clearCache()
	{
		// Empties the cache but leaves the table's rows untouched.
		entityCache.removeAll();
	}

	// A zero id is bound as NULL so that the database assigns one
	private static void bindId(MediaUploadInfo info, SQLiteStatement statement, int i)
	{
		long id = info.id;
		if(id == 0L)
			statement.bindNull(i);
		else
			statement.bindLong(i, id);
	}

	/**
	 * The cache belongs to this DAO instance and is shared by all the cache hooks above.
	 */
	private final EntityCache<MediaUploadInfo> entityCache = new EntityCache<>();
	/**
	 * idColumn, columns and foreignKeys are assigned once in the constructor and returned as they
	 * are by the getters.
	 */
	private final ColumnInfo idColumn;
	private final List<ColumnInfo> columns;
	private final List<TableSchema> foreignKeys;
}
