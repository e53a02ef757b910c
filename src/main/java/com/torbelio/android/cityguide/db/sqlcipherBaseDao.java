/*
 * Base class for DAOs whose database is opened through SQLCipher's SQLiteOpenHelper with a fixed
 * key; each DAO holds its own helper. Subclasses override onCreate and onUpgrade, which the inner
 * helper forwards to, and use the protected getters and close helpers. The database stays open
 * until closeDataBase is called.
 */
package com.torbelio.android.cityguide.db;

import android.content.Context;
import android.database.Cursor;

import com.torbelio.lib.util.AppInfoUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

class sqlcipherBaseDao extends BaseDao {
	private final String DB_KEY = "YOUR_DB_PASSWORD";
	private DBHelper mDBHelper;

	private class DBHelper extends SQLiteOpenHelper {

		protected DBHelper(Context context, String dbName) {
			// The schema version is the app version code parsed as an int, so each higher version
			// code triggers onUpgrade, and a non-numeric code throws NumberFormatException.
			super(context, dbName, null, Integer.parseInt(AppInfoUtil.getVersionCode(context)));
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			sqlcipherBaseDao.this.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			sqlcipherBaseDao.this.onUpgrade(db, oldVersion, newVersion);
		}
	}

	protected sqlcipherBaseDao(Context context, String dbName) {
		mDBHelper = new DBHelper(context, dbName);
	}

	protected SQLiteDatabase getWritableDatabase() {
		return mDBHelper.getWritableDatabase(DB_KEY);
	}

	protected SQLiteDatabase getReadableDatabase() {
		return mDBHelper.getWritableDatabase(DB_KEY);
	}

	/** return a writable sqlitedatabase start with transaction */
	protected SQLiteDatabase getTransactionDatabase() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase(DB_KEY);
		// The caller must finish with endTransaction, after calling setTransactionSuccessful if
		// the work is to be committed.
		db.beginTransaction();
		return db;
	}

	public void closeDataBase() {
		try {
			// Closes the helper's open database; errors are printed, not thrown.
			mDBHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeCusrsor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/** The database stays open; it is closed through closeDataBase(). */
	protected void closeDB(SQLiteDatabase db) {
	}

	protected void closeCursorAndDB(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null)
			cursor.close();
	}

	protected void closeStatement(SQLiteStatement statement) {
		if (statement != null)
			statement.close();
	}

	protected void endTransaction(SQLiteDatabase db) {
		if (db != null)
			db.endTransaction();
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
