/*
 * Wraps an SQLiteOpenHelper for one database file and hands the helper's create and upgrade calls
 * to overridable methods, so a subclass only overrides onCreate and onUpgrade. Writes go through
 * getWritableDatabase, or through getTransactionDatabase paired with endTransaction. The close
 * helpers release cursors and statements but never the database, which the helper keeps open for
 * reuse.
 */
package com.torbelio.android.cityguide.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbelio.lib.util.AppInfoUtil;

/**
 * The plain-SQLite twin of sqlcipherBaseDao, for the app's own databases (no key). Subclasses
 * create their tables in onCreate.
 */
class AndroidBaseDao extends BaseDao {
	/**
	 * One helper per DAO, made in the constructor.
	 */
	private DBHelper mDBHelper;

	private class DBHelper extends SQLiteOpenHelper {

		/**
		 * Integer.parseInt throws NumberFormatException if the version code is not numeric; a
		 * higher code after an update makes the helper call onUpgrade.
		 */
		protected DBHelper(Context context, String dbName) {
			// Same versioning as sqlcipherBaseDao: the schema version is the app's version code.
			super(context, dbName, null, Integer.parseInt(AppInfoUtil.getVersionCode(context)));
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Calls the outer class so that subclass overrides run; the helper calls this only
			// when the database file is first created.
			AndroidBaseDao.this.onCreate(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The default onUpgrade below does nothing, so tables from the old version are kept as
			// they are.
			AndroidBaseDao.this.onUpgrade(db, oldVersion, newVersion);
		}
	}

	protected AndroidBaseDao(Context context, String dbName) {
		// Building the helper opens nothing; the file is opened or created on the first
		// getWritableDatabase call.
		mDBHelper = new DBHelper(context, dbName);
	}

	protected SQLiteDatabase getWritableDatabase() {
		return mDBHelper.getWritableDatabase();
	}

	/** return a writable sqlitedatabase start with transaction */
	protected SQLiteDatabase getTransactionDatabase() {
		// The caller must pass the result to endTransaction, even after a failure.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Call setTransactionSuccessful before endTransaction to commit; without it,
		// endTransaction rolls back.
		db.beginTransaction();
		return db;
	}

	protected void closeCusrsor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/** The database stays open, as in sqlcipherBaseDao. */
	protected void closeDB(SQLiteDatabase db) {
	}

	protected void closeCursorAndDB(Cursor cursor, SQLiteDatabase db) {
		// Only the cursor is closed. The database stays open, as in closeDB.
		if (cursor != null)
			cursor.close();
	}

	protected void closeStatement(SQLiteStatement statement) {
		if (statement != null)
			statement.close();
	}

	protected void endTransaction(SQLiteDatabase db) {
		// The null check lets callers use this in a finally block even when getting the database
		// failed.
		if (db != null)
			db.endTransaction();
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
