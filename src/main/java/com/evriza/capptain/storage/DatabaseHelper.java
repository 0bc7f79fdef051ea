/*
 * Builds its schema from the runtime types of the example record's values, which are kept only for
 * that purpose, and adds the id column separately. Upgrading discards all rows, because onUpgrade
 * drops the table before onCreate rebuilds it.
 */
package com.evriza.capptain.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a database holding one table whose columns (besides the "id" key) and their types are
 * those of an example record; a new version drops and recreates the table.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private final String dbName;
	final String tableName;
	final Map<String, Object> columnTypes = new HashMap<String, Object>();

	public DatabaseHelper(Context context, String dbName, int version, String tableName, ContentValues example) {
		super(context, dbName, null, version);
		this.dbName = dbName;
		this.tableName = tableName;
		for (Map.Entry<String, Object> e : example.valueSet()) {
			columnTypes.put(e.getKey(), e.getValue());
		}
	}

	public String getDbName() {
		return dbName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Object> e : columnTypes.entrySet()) {
			Object v = e.getValue();
			// byte[] maps to BLOB, Double or Float to REAL, other Number types to INTEGER, and
			// anything else, including Boolean, String and null, to TEXT. For example, {name:"a",
			// count:1} appends ", name TEXT, count INTEGER", in HashMap order.
			String type = v instanceof byte[] ? "BLOB" : (v instanceof Double || v instanceof Float) ? "REAL"
					: (v instanceof Number) ? "INTEGER" : "TEXT";
			sql.append(", ").append(e.getKey()).append(' ').append(type);
		}
		db.execSQL(sql.append(')').toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}
}
