/*
 * Stand-in for SQLCipher for Android's SQLiteOpenHelper: opens the file through the platform's
 * android.database.sqlite.SQLiteOpenHelper and applies no key (the password is ignored).
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
		// The factory argument is dropped: the platform helper gets null, its default cursor
		// factory.
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public void close() {
		mHelper.close();
	}

	private static SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		return new SQLiteDatabase(db);
	}
}
