/*
 * Stand-in for SQLCipher for Android's SQLiteStatement, wrapping the platform's
 * android.database.sqlite.SQLiteStatement. Applies no key.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement mStatement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		mStatement = statement;
	}

	public void close() {
		mStatement.close();
	}
}
