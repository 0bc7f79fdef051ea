/*
 * Keeps records as ContentValues rows in one SQLite table until a database call throws
 * SQLException; from then on, later calls are served from an in-memory map. Each public method
 * checks cache: null means database mode, and non-null means memory mode. A failing call reports
 * through switchToMemory and then finishes against the new map. Both modes keep at most 300
 * records.
 */
package com.evriza.capptain.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SQLite storage that switches to an in-memory map when a database operation
 * fails.
 */
public final class CapptainStorage implements Closeable {

	private final DatabaseHelper helper;
	private final Context context;
	private final ErrorListener listener;
	/**
	 * Stays set once switchToMemory fills it, until close() clears it, so every call after a
	 * failure uses memory.
	 */
	Map<Long, ContentValues> cache;
	/**
	 * Ids for memory-mode records start at 0 and are unrelated to database row ids.
	 */
	private long nextId;

	public CapptainStorage(Context context, String databaseName,
			int databaseVersion, String tableName,
			ContentValues contentExample, ErrorListener listener) {
		this.context = context;
		helper = new DatabaseHelper(context, databaseName, databaseVersion,
				tableName, contentExample);
		this.listener = listener;
	}

	/**
	 * If opening throws, the database file is deleted and opened once more so it is created again;
	 * a second SQLException reaches the caller, which switches to memory.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db;
		try {
			db = helper.getWritableDatabase();
		} catch (SQLException e) {
			// Delete the database and retry. It will be created again.
			context.deleteDatabase(helper.getDbName());
			db = helper.getWritableDatabase();
		}
		return db;
	}

	void switchToMemory(String operation) {
		// Each call installs a new empty map and drops any earlier in-memory records. Adding a
		// 301st record evicts the oldest inserted one.
		cache = new LinkedHashMap<Long, ContentValues>() {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, ContentValues> eldest) {
				return size() > 300;
			}
		};
		if (listener != null)
			listener.onError(operation);
	}

	public final Long insert(ContentValues values) {
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				long res = db.insertOrThrow(helper.tableName, null, values);

				// Too many records? Remove the oldest.
				Cursor cursor = queryAll();
				// If the table now holds more than 300 rows, the row the scan returns first is
				// deleted, using the id in its first column.
				if (cursor.getCount() > 300) {
					cursor.moveToNext();
					delete(cursor.getLong(0));
				}
				cursor.close();

				return res;
			} catch (SQLException e) {
				switchToMemory("put");
			}
		}
		// The caller's own object gets the id and is stored, not a copy. After a switch, the first
		// memory record gets id 0 and nextId becomes 1.
		values.put("id", nextId);
		cache.put(nextId, values);
		return nextId++;
	}

	public final boolean update(long id, ContentValues values) {
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				return db.update(helper.tableName, values, "id = " + id, null) > 0;
			} catch (SQLException e) {
				switchToMemory("update");
			}
		}
		ContentValues content = cache.get(id);
		boolean res;
		if (content == null)
			res = false;
		else {
			// Merges the new values into the stored record; an unknown id gives false.
			content.putAll(values);
			res = true;
		}
		return res;
	}

	public final void delete(long id) {
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				db.delete(helper.tableName, "id = " + id, null);
			} catch (SQLException e) {
				switchToMemory("delete");
			}
		} else
			cache.remove(id);
	}

	public final ContentValues get(long id) {
		ContentValues result;
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				Cursor cursor = db.query(helper.tableName, null, "id = " + id,
						null, null, null, null);
				result = cursor.moveToFirst() ? readRow(cursor) : null;
				cursor.close();
			} catch (SQLException e) {
				switchToMemory("get");
				result = null;
			}
		} else
			result = cache.get(id);
		return result;
	}

	public final RecordIterable openScan() {
		return new RecordIterable(this);
	}

	/**
	 * Skips null columns and reads id as a long. Other columns use the getter that matches their
	 * example value's type in helper.columnTypes, so an Integer example reads with getInt. Any
	 * other type falls back to strings.
	 */
	ContentValues readRow(Cursor cursor) {
		ContentValues record = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); ++i) {
			if (!cursor.isNull(i)) {
				String columnName = cursor.getColumnName(i);
				if (columnName.equals("id"))
					record.put(columnName, cursor.getLong(0));
				else {
					Object example = helper.columnTypes.get(columnName);
					if (example instanceof byte[])
						record.put(columnName, cursor.getBlob(i));
					else if (example instanceof Double)
						record.put(columnName, cursor.getDouble(i));
					else if (example instanceof Float)
						record.put(columnName, cursor.getFloat(i));
					else if (example instanceof Integer)
						record.put(columnName, cursor.getInt(i));
					else if (example instanceof Long)
						record.put(columnName, cursor.getLong(i));
					else if (example instanceof Short)
						record.put(columnName, cursor.getShort(i));
					else
						record.put(columnName, cursor.getString(i));
				}
			}
		}
		return record;
	}

	Cursor queryAll() {
		return openDatabase().query(helper.tableName, null, null, null, null,
				null, null);
	}

	public final void clear() {
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				db.delete(helper.tableName, null, null);
			} catch (SQLException e) {
				switchToMemory("clear");
			}
		} else
			cache.clear();
	}

	@Override
	public final void close() {
		if (cache == null) {
			try {
				SQLiteDatabase db = openDatabase();
				db.close();
			} catch (SQLException e) {
				switchToMemory("close");
			}
		} else {
			// Emptying the map and setting it to null sends the next call back to the database.
			cache.clear();
			cache = null;
		}
	}

}
