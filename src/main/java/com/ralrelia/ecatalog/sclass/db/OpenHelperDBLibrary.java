/*
 * Keeps one SQLite table, library in library.db, with an autoincrement _id plus one TEXT column
 * for each name in COLUMNS, and finds rows by their source value. A caller builds the object, then
 * calls open() to put the writable database into mDB, then queries or writes, and finally calls
 * close() to release it through the helper. Every query method needs open() first, since mDB is
 * null until then. Insert and update pass their twelve arguments through values(), which pairs
 * them with COLUMNS by position, so the parameter order must match that array.
 */
package com.ralrelia.ecatalog.sclass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of library classes, one row per class source, with the columns of ItemLibrary.
 */
public class OpenHelperDBLibrary {
	static final String DB_NAME = "library.db";
	static final String TABLE = "library";
	/**
	 * Both the CREATE TABLE statement and values() follow this order. A database file that already
	 * exists keeps its old table, since onCreate runs only when the file is new and onUpgrade is
	 * empty.
	 */
	static final String[] COLUMNS = { "idx", "class_type", "class_name", "source", "cover_img",
			"cover_shadow_img", "ver", "library_order", "is_show", "is_new", "download_ver", "capacity" };

	Helper mHelper;
	SQLiteDatabase mDB;

	public OpenHelperDBLibrary(Context context) {
		mHelper = new Helper(context);
	}

	public OpenHelperDBLibrary open() throws SQLException {
		mDB = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/** The rows of that source, moved to the first one. */
	public Cursor getColumnSource(String source) {
		// A null column list returns every column, _id included. The cursor is moved to its first
		// row so callers can read at once, which means the caller must first be sure a row exists;
		// with no matching source there is no row to read.
		Cursor c = mDB.query(TABLE, null, "source = ?", new String[] { source }, null, null, null);
		c.moveToFirst();
		return c;
	}

	public long insertColumn(String idx, String class_type, String class_name, String source,
			String cover_img, String cover_shadow_img, String ver, String library_order,
			String is_show, String is_new, String download_ver, String capacity) {
		return mDB.insert(TABLE, null, values(idx, class_type, class_name, source, cover_img,
				cover_shadow_img, ver, library_order, is_show, is_new, download_ver, capacity));
	}

	public int updateColumn(String idx, String class_type, String class_name, String source,
			String cover_img, String cover_shadow_img, String ver, String library_order,
			String is_show, String is_new, String download_ver, String capacity) {
		// Rewrites every column, source included, of all rows whose source matches. It returns the
		// count of rows changed, which is 0 for a source not yet stored; such a source needs
		// insertColumn instead.
		return mDB.update(TABLE, values(idx, class_type, class_name, source, cover_img,
				cover_shadow_img, ver, library_order, is_show, is_new, download_ver, capacity),
				"source = ?", new String[] { source });
	}

	public int updateColumnDownloadVer(String source, String download_ver) {
		ContentValues cv = new ContentValues();
		cv.put("download_ver", download_ver);
		return mDB.update(TABLE, cv, "source = ?", new String[] { source });
	}

	/**
	 * Needs at least COLUMNS.length values: fewer throws ArrayIndexOutOfBoundsException, and extra
	 * ones are ignored.
	 */
	static ContentValues values(String... v) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], v[i]);
		}
		return cv;
	}

	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds, for example, CREATE TABLE library (_id INTEGER PRIMARY KEY AUTOINCREMENT,
			// idx TEXT, class_type TEXT, and so on through capacity TEXT).
			StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : COLUMNS) {
				sql.append(", ").append(column).append(" TEXT");
			}
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
