/*
 * Stores per-user records about points of interest in one SQLite table: want-go marks, been-there
 * adds and cancels, comments, and follow-up Sina Weibo and Qzone share rows. They can be read back
 * in insertion order, marked, or removed. Each save runs in one transaction. It first looks for a
 * pending row that the new record cancels or replaces, deletes it, and returns a two-slot array
 * holding the inserted row id and the removed row id. Readers list a user's rows by _id ascending,
 * optionally only those after a given id. Private helpers take the caller's open db so their work
 * shares its transaction.
 */
package com.torbelio.android.cityguide.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torbelio.android.cityguide.db.domain.PoiOfflineTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows carry a numeric type: the inserts below write 1 for want-go, 2 for been-add, 3 for
 * been-cancel, 4 for comment, 5 for Weibo and 6 for Qzone share rows, and updateOfflineTaskSended
 * overwrites the type with 7.
 */
public class OfflineTaskDao extends AndroidBaseDao {

	public OfflineTaskDao(Context context) {
		// The table name handed to the base class must match the one onCreate creates and every
		// query below names.
		super(context, "offlinetask");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id AUTOINCREMENT makes ids grow with each insert and never be reused, which the ORDER
		// BY _id and _id > ? queries rely on to mean insertion order.
		String sql = "CREATE TABLE offlinetask (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,poiid"
				+ " INTEGER,type INTEGER,wantgo INTEGER,been INTEGER,comment TEXT,star"
				+ " INTEGER,image_uri TEXT,sina_token TEXT,sina_text TEXT,qzone_token TEXT,"
				+ "qzone_summary_key TEXT,qzone_openid TEXT,qzone_title TEXT,"
				+ "qzone_url TEXT,qzone_comment TEXT,"
				+ "qzone_summary TEXT,qzone_images TEXT,qzone_site TEXT,qzone_formurl TEXT, "
				+ "qzone_taskid INTEGER)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * When no row matches or the query throws, the result is the freshly constructed
	 * PoiOfflineTask with its default field values, not null, so callers cannot detect absence by
	 * a null check.
	 */
	public PoiOfflineTask getOfflineTaskById(int id) {
		PoiOfflineTask poiOfflineTask = new PoiOfflineTask();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT _id, uid, poiid, type, wantgo, been"
					+ ", comment, star, image_uri, sina_token, sina_text, "
					+ "qzone_token, qzone_summary_key, qzone_openid, qzone_title, qzone_url, qzone_comment, "
					+ "qzone_summary, qzone_images, qzone_site, qzone_formurl,qzone_taskid"
					+ " FROM offlinetask WHERE _id = ?";
			// rawQuery takes only strings, so the int is converted; SQLite's INTEGER affinity on
			// _id still compares it as a number.
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				// Indexes 0 to 21 follow the SELECT list order; adding or reordering a column
				// means shifting every index here and in the two list readers.
				poiOfflineTask.setId(c.getInt(0));
				poiOfflineTask.setUid(c.getInt(1));
				poiOfflineTask.setPoiid(c.getInt(2));
				poiOfflineTask.setType(c.getInt(3));
				// Flags are stored as integers; only 1 reads as true, so 0 or any other value
				// gives false.
				poiOfflineTask.setWantgo(c.getInt(4) == 1 ? true : false);
				poiOfflineTask.setBeen(c.getInt(5) == 1 ? true : false);
				poiOfflineTask.setComment(c.getString(6));
				poiOfflineTask.setStar(c.getInt(7));
				poiOfflineTask.setImageUri(c.getString(8));
				poiOfflineTask.setSinaToken(c.getString(9));
				poiOfflineTask.setSinaText(c.getString(10));
				poiOfflineTask.setQzoneToken(c.getString(11));
				poiOfflineTask.setQzoneSummayKey(c.getString(12));
				poiOfflineTask.setQzoneOpenId(c.getString(13));
				poiOfflineTask.setQzoneTitle(c.getString(14));
				poiOfflineTask.setQzoneUrl(c.getString(15));
				poiOfflineTask.setQzoneComment(c.getString(16));
				poiOfflineTask.setQzoneSummary(c.getString(17));
				poiOfflineTask.setQzoneImageUrl(c.getString(18));
				poiOfflineTask.setQzoneSite(c.getString(19));
				poiOfflineTask.setQzoneFromUrl(c.getString(20));
				poiOfflineTask.setQzoneTaskId(c.getInt(21));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(c, db);
		}
		return poiOfflineTask;
	}

	/**
	 * Returns every row for uid, oldest first. The token is not stored in the table; it is
	 * attached to each task as its access token. If reading fails midway, the rows read so far are
	 * returned.
	 */
	public List<PoiOfflineTask> getAllOfflineTaskByUid(int uid, String token) {
		List<PoiOfflineTask> tasks = new ArrayList<PoiOfflineTask>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT _id, uid, poiid, type, wantgo, been"
					+ ", comment, star, image_uri, sina_token, sina_text, "
					+ "qzone_token, qzone_summary_key, qzone_openid, qzone_title, qzone_url, qzone_comment, "
					+ "qzone_summary, qzone_images, qzone_site, qzone_formurl,qzone_taskid"
					+ " FROM offlinetask WHERE uid = ? ORDER BY _id ASC";
			c = db.rawQuery(sql, new String[] { String.valueOf(uid) });
			while (c.moveToNext()) {
				PoiOfflineTask poiOfflineTask = new PoiOfflineTask();
				poiOfflineTask.setId(c.getInt(0));
				poiOfflineTask.setUid(c.getInt(1));
				poiOfflineTask.setPoiid(c.getInt(2));
				poiOfflineTask.setType(c.getInt(3));
				poiOfflineTask.setWantgo(c.getInt(4) == 1 ? true : false);
				poiOfflineTask.setBeen(c.getInt(5) == 1 ? true : false);
				poiOfflineTask.setComment(c.getString(6));
				poiOfflineTask.setStar(c.getInt(7));
				poiOfflineTask.setImageUri(c.getString(8));
				poiOfflineTask.setAccessToken(token);
				poiOfflineTask.setSinaToken(c.getString(9));
				poiOfflineTask.setSinaText(c.getString(10));
				poiOfflineTask.setQzoneToken(c.getString(11));
				poiOfflineTask.setQzoneSummayKey(c.getString(12));
				poiOfflineTask.setQzoneOpenId(c.getString(13));
				poiOfflineTask.setQzoneTitle(c.getString(14));
				poiOfflineTask.setQzoneUrl(c.getString(15));
				poiOfflineTask.setQzoneComment(c.getString(16));
				poiOfflineTask.setQzoneSummary(c.getString(17));
				poiOfflineTask.setQzoneImageUrl(c.getString(18));
				poiOfflineTask.setQzoneSite(c.getString(19));
				poiOfflineTask.setQzoneFromUrl(c.getString(20));
				poiOfflineTask.setQzoneTaskId(c.getInt(21));
				tasks.add(poiOfflineTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(c);
			closeDB(db);
		}
		return tasks;
	}

	// 获取某用户所有离线任务的id
	public List<Integer> getOfflineTaskIdsByUid(int uid) {
		List<Integer> taskIds = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT _id FROM offlinetask WHERE uid = ? ORDER BY _id ASC";
			c = db.rawQuery(sql, new String[] { String.valueOf(uid) });
			while (c.moveToNext()) {
				taskIds.add(c.getInt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(c, db);
		}
		return taskIds;
	}

	/**
	 * Only rows whose _id is strictly greater than id are returned, so passing the last id already
	 * handled yields those inserted after it. Passing 0 returns all of the user's rows, since
	 * AUTOINCREMENT ids start at 1.
	 */
	public List<PoiOfflineTask> getOfflineTasksByUidAfterId(int id, int uid, String token) {
		List<PoiOfflineTask> poiOfflineTasks = new ArrayList<PoiOfflineTask>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT _id, uid, poiid, type, wantgo, been"
					+ ", comment, star, image_uri, sina_token, sina_text, "
					+ "qzone_token, qzone_summary_key, qzone_openid, qzone_title, qzone_url, qzone_comment, "
					+ "qzone_summary, qzone_images, qzone_site, qzone_formurl,qzone_taskid"
					+ " FROM offlinetask WHERE _id > ? AND uid = ? ORDER BY _id ASC";
			// Arguments follow placeholder order: id for _id > ?, then uid.
			c = db.rawQuery(sql, new String[] { String.valueOf(id), String.valueOf(uid) });
			while (c.moveToNext()) {
				PoiOfflineTask poiOfflineTask = new PoiOfflineTask();
				poiOfflineTask.setId(c.getInt(0));
				poiOfflineTask.setUid(c.getInt(1));
				poiOfflineTask.setPoiid(c.getInt(2));
				poiOfflineTask.setType(c.getInt(3));
				poiOfflineTask.setWantgo(c.getInt(4) == 1 ? true : false);
				poiOfflineTask.setBeen(c.getInt(5) == 1 ? true : false);
				poiOfflineTask.setComment(c.getString(6));
				poiOfflineTask.setStar(c.getInt(7));
				poiOfflineTask.setImageUri(c.getString(8));
				poiOfflineTask.setAccessToken(token);
				poiOfflineTask.setSinaToken(c.getString(9));
				poiOfflineTask.setSinaText(c.getString(10));

				poiOfflineTask.setQzoneToken(c.getString(11));
				poiOfflineTask.setQzoneSummayKey(c.getString(12));
				poiOfflineTask.setQzoneOpenId(c.getString(13));
				poiOfflineTask.setQzoneTitle(c.getString(14));
				poiOfflineTask.setQzoneUrl(c.getString(15));
				poiOfflineTask.setQzoneComment(c.getString(16));
				poiOfflineTask.setQzoneSummary(c.getString(17));
				poiOfflineTask.setQzoneImageUrl(c.getString(18));
				poiOfflineTask.setQzoneSite(c.getString(19));
				poiOfflineTask.setQzoneFromUrl(c.getString(20));
				poiOfflineTask.setQzoneTaskId(c.getInt(21));
				poiOfflineTasks.add(poiOfflineTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(c);
			closeDB(db);
		}
		return poiOfflineTasks;
	}

	/**
	 * Id-only form of getOfflineTasksByUidAfterId, e.g. id 7 with rows 3, 7 and 9 gives [9].
	 */
	public List<Integer> getOfflineTaskIdsByUidAfterId(int id, int uid) {
		List<Integer> ids = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT _id FROM offlinetask WHERE _id > ? AND uid = ? ORDER BY _id ASC";
			c = db.rawQuery(sql, new String[] { String.valueOf(id), String.valueOf(uid) });
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		} catch (Exception e) {
			closeDB(db);
		} finally {
			closeCursorAndDB(c, db);
		}
		return ids;
	}

	/**
	 * Dispatches on the task type to the matching save routine. The id argument reaches the three
	 * toggle-style saves and is not used by the comment save. Any other type writes nothing and
	 * returns {0, 0}.
	 */
	public int[] savePoiOfflineTask(PoiOfflineTask poiOfflineTask, int id) {
		if (poiOfflineTask.getType() == PoiOfflineTask.TYPE_POI_WANTGO)
			return savePoiWantgoTask(poiOfflineTask, id);// 想去
		else if (poiOfflineTask.getType() == PoiOfflineTask.TYPE_POI_BEEN_ADD)
			return savePoiBeenAddTask(poiOfflineTask, id);// 去过
		else if (poiOfflineTask.getType() == PoiOfflineTask.TYPE_POI_BEEN_CANCEL)
			return savePoiBeenCancelTask(poiOfflineTask, id);// 取消去过
		else if (poiOfflineTask.getType() == PoiOfflineTask.TYPE_POI_COMMENT)
			return savePoiCommentTask(poiOfflineTask);// 点评
		return new int[2];
	}

	/**
	 * 0 保存的新id <br>
	 * 1 取消的旧id
	 */
	private int[] savePoiWantgoTask(PoiOfflineTask poiOfflineTask, int id) {
		SQLiteDatabase db = null;
		int[] results = new int[2];
		try {
			// Every read, delete and insert below uses this one db, so they commit together;
			// setTransactionSuccessful is reached only when none of them threw.
			db = getTransactionDatabase();
			if (poiOfflineTask.getId() != 0) {
				deleteOfflineTaskById(db, poiOfflineTask.getId());
				results[0] = savePoiWantgo(db, poiOfflineTask);
				results[1] = poiOfflineTask.getId();
			} else {
				// Passes the negation of the requested flag so the query finds the opposite
				// pending state.
				int wantgoExistsTaskId = getWantgoStateTaskId(db, poiOfflineTask, !poiOfflineTask.isWantgo());
				System.out.println("save poi wantgo wantgo -> " + !poiOfflineTask.isWantgo() + " exists = " + wantgoExistsTaskId + ", firstTaskId=" + id);
				if (wantgoExistsTaskId != -1) {
					deleteOfflineTaskById(db, wantgoExistsTaskId);
					results[1] = wantgoExistsTaskId;
					// Example: row 12 holds wantgo=1 and the user now sends wantgo=0, so row 12 is
					// deleted and results[1]=12. A new row is written, filling results[0], only
					// when id is 12; otherwise results[0] stays 0.
					if (wantgoExistsTaskId == id) {
						results[0] = savePoiWantgo(db, poiOfflineTask);
					}
				} else {
					results[0] = savePoiWantgo(db, poiOfflineTask);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
		return results;
	}

	/**
	 * Replaces the pending comment for the uid and poiid. The first existing type-4 row found for
	 * that pair is deleted and reported in results[1], and the new comment is inserted in either
	 * branch.
	 */
	private int[] savePoiCommentTask(PoiOfflineTask poiOfflineTask) {
		SQLiteDatabase db = null;
		int[] results = new int[2];
		try {
			db = getTransactionDatabase();
			// A non-zero id means the task was read from the table, so its own row is swapped for
			// a fresh one whose _id is larger.
			if (poiOfflineTask.getId() != 0) {
				deleteOfflineTaskById(db, poiOfflineTask.getId());
				results[0] = savePoiComment(db, poiOfflineTask);
				results[1] = poiOfflineTask.getId();
			} else {
				int poiCommentId = getPoiCommentTaskId(db, poiOfflineTask);
				if (poiCommentId != -1) {
					deleteOfflineTaskById(db, poiCommentId);
					results[1] = poiCommentId;
				}
				results[0] = savePoiComment(db, poiOfflineTask);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Rolled back, so nothing was saved or removed.
			results = new int[2];
		} finally {
			endTransaction(db);
		}
		return results;
	}

	/**
	 * Mirrors the want-go toggle against pending been-cancel rows (type 3, been 0). Share rows are
	 * added only in the branch where no cancel was pending and a new been-add row is written; the
	 * replace and cancel branches write none.
	 */
	private int[] savePoiBeenAddTask(PoiOfflineTask poiOfflineTask, int id) {
		SQLiteDatabase db = null;
		int[] results = new int[2];
		try {
			db = getTransactionDatabase();
			if (poiOfflineTask.getId() != 0) {
				deleteOfflineTaskById(db, poiOfflineTask.getId());
				results[0] = savePoiBeenAdd(db, poiOfflineTask);
				results[1] = poiOfflineTask.getId();
			} else {
				// A pending cancel for the same uid and poiid and this add cancel out, as in the
				// want-go case.
				int beenCancelTaskId = getBeenCancelStateTaskId(db, poiOfflineTask);
				if (beenCancelTaskId != -1) {
					deleteOfflineTaskById(db, beenCancelTaskId);
					results[1] = beenCancelTaskId;
					if (beenCancelTaskId == id) {
						results[0] = savePoiBeenAdd(db, poiOfflineTask);
					}
				} else {
					results[0] = savePoiBeenAdd(db, poiOfflineTask);
					// Share rows are inserted after the been-add row so its new id is known. The
					// Qzone row stores that id in qzone_taskid, which updateQzoneImage matches
					// later. Example: the been-add insert returns 40, so the Qzone row gets
					// qzone_taskid 40.
					if (poiOfflineTask.isSinaWeibo()) {
						savePoiSinaWeiboTask(db, poiOfflineTask);
					}
					if (poiOfflineTask.isQzone()) {
						savePoiQzoneTask(db, poiOfflineTask, results[0]);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
		return results;
	}

	/**
	 * Counterpart of savePoiBeenAddTask. It searches for a pending been-add row (type 2, been 1)
	 * and deletes it, recording a cancel only if that row was id; with nothing pending it records
	 * the cancel directly. savePoiBeenCancel returns -1 instead of throwing, and that value lands
	 * in results[0].
	 */
	private int[] savePoiBeenCancelTask(PoiOfflineTask poiOfflineTask, int id) {
		SQLiteDatabase db = null;
		int[] results = new int[2];
		try {
			db = getTransactionDatabase();
			if (poiOfflineTask.getId() != 0) {
				deleteOfflineTaskById(db, poiOfflineTask.getId());
				results[0] = savePoiBeenCancel(db, poiOfflineTask);
				results[1] = poiOfflineTask.getId();
			} else {
				int beenAddTaskId = getBeenAddStateTaskId(db, poiOfflineTask);
				if (beenAddTaskId != -1) {
					deleteOfflineTaskById(db, beenAddTaskId);
					results[1] = beenAddTaskId;
					if (beenAddTaskId == id) {
						results[0] = savePoiBeenCancel(db, poiOfflineTask);
					}
				} else {
					results[0] = savePoiBeenCancel(db, poiOfflineTask);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
		return results;
	}

	// 保存微薄
	private void savePoiSinaWeiboTask(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) {
		String sql = "INSERT INTO offlinetask (uid,poiid,type,sina_token,"
				+ "sina_text,image_uri) VALUES (?,?,5,?,?,?)";
		db.execSQL(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), poiOfflineTask.getSinaToken(), poiOfflineTask.getSinaText(),
				poiOfflineTask.getImageUri() });
	}

	/**
	 * Type-6 row; id is the _id of the been-add row just inserted, and it goes into qzone_taskid
	 * as a string.
	 */
	private void savePoiQzoneTask(SQLiteDatabase db, PoiOfflineTask poiOfflineTask, int id) {
		String sql = "INSERT INTO offlinetask (uid,poiid,type,qzone_token,"
				+ "qzone_summary_key,qzone_openid,qzone_title,qzone_url,qzone_comment,qzone_summary,"
				+ "qzone_images,qzone_site,qzone_formurl,qzone_taskid) VALUES (?,?,6,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), poiOfflineTask.getQzoneToken(), poiOfflineTask.getQzoneSummayKey(),
				poiOfflineTask.getQzoneOpenId(), poiOfflineTask.getQzoneTitle(), poiOfflineTask.getQzoneUrl(), poiOfflineTask.getQzoneComment(), poiOfflineTask.getQzoneSummary(),
				poiOfflineTask.getQzoneImageUrl(), poiOfflineTask.getQzoneSite(), poiOfflineTask.getQzoneFromUrl(), String.valueOf(id) });
	}

	/**
	 * Inserts a type-1 row with the wantgo flag as 0 or 1 and returns its new _id cast to int.
	 * Exceptions are rethrown so the caller's transaction is not marked successful; the statement
	 * is closed either way.
	 */
	private int savePoiWantgo(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) throws Exception {
		SQLiteStatement sqLiteStatement = null;
		try {
			sqLiteStatement = db
					.compileStatement("INSERT INTO offlinetask (uid,poiid,type,wantgo"
							+ ") VALUES (?,?,1,?)");
			sqLiteStatement.bindLong(1, poiOfflineTask.getUid());
			sqLiteStatement.bindLong(2, poiOfflineTask.getPoiid());
			sqLiteStatement.bindLong(3, poiOfflineTask.isWantgo() ? 1 : 0);
			return (int) sqLiteStatement.executeInsert();
		} catch (Exception e) {
			throw e;
		} finally {
			closeStatement(sqLiteStatement);
		}
	}

	@SuppressWarnings("unused")
	private void deletePoiOfflineTaskByUidPoiid(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) {
		String sql = "DELETE FROM offlinetask WHERE uid = ? AND poiid = ? AND type = ?";
		db.execSQL(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), String.valueOf(poiOfflineTask.getType()) });
	}

	/**
	 * Returns the _id of the first type-1 row for this uid and poiid whose wantgo equals the given
	 * flag, or -1 when none exists. Errors propagate into the caller's transaction.
	 */
	private int getWantgoStateTaskId(SQLiteDatabase db, PoiOfflineTask poiOfflineTask, boolean wantgo) throws Exception {
		Cursor cursor = null;
		try {
			String sql = "SELECT _id FROM offlinetask WHERE uid = ? AND poiid = ? AND "
					+ "type = 1 AND wantgo = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), wantgo ? "1" : "0" });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeCusrsor(cursor);
		}
	}

	/**
	 * Same lookup for type-4 comment rows, with no flag filter.
	 */
	private int getPoiCommentTaskId(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) throws Exception {
		Cursor cursor = null;
		try {
			String sql = "SELECT _id FROM offlinetask WHERE uid = ? AND poiid = ? AND "
					+ "type = 4";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()) });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeCusrsor(cursor);
		}
	}

	/**
	 * Finds a pending been-add row (type 2, been 1). Unlike its siblings it catches errors itself
	 * and returns -1, so a failed query looks the same as nothing pending and the caller goes on
	 * to insert a cancel row.
	 */
	private int getBeenAddStateTaskId(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) {
		Cursor cursor = null;
		try {
			String sql = "SELECT _id FROM offlinetask WHERE uid = ? AND poiid = ? AND "
					+ "type = 2 AND been = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), "1" });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return -1;
	}

	/**
	 * Finds a pending been-cancel row (type 3, been 0) for the uid and poiid, or returns -1;
	 * errors propagate.
	 */
	private int getBeenCancelStateTaskId(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) throws Exception {
		Cursor cursor = null;
		try {
			String sql = "SELECT _id FROM offlinetask WHERE uid = ? AND poiid = ? AND "
					+ "type = 3 AND been = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiOfflineTask.getUid()), String.valueOf(poiOfflineTask.getPoiid()), "0" });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeCusrsor(cursor);
		}
	}

	/**
	 * Throws when the row can't be inserted (bindString rejects a null comment on Android), so the
	 * caller's transaction is rolled back and an older pending comment stays.
	 */
	private int savePoiComment(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) throws Exception {
		SQLiteStatement sqLiteStatement = null;
		try {
			sqLiteStatement = db.compileStatement("INSERT INTO offlinetask (uid,poiid,type,comment,"
					+ "star) VALUES (?,?,4,?,?)");
			sqLiteStatement.bindLong(1, poiOfflineTask.getUid());
			sqLiteStatement.bindLong(2, poiOfflineTask.getPoiid());
			sqLiteStatement.bindString(3, poiOfflineTask.getComment());
			sqLiteStatement.bindLong(4, poiOfflineTask.getStar());
			return (int) sqLiteStatement.executeInsert();
		} catch (Exception e) {
			throw e;
		} finally {
			closeStatement(sqLiteStatement);
		}
	}

	/**
	 * Inserts a type-3 row and returns its _id. Because the exception is caught here, it returns
	 * -1 if compiling or inserting threw.
	 */
	private int savePoiBeenCancel(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) {
		SQLiteStatement sqLiteStatement = null;
		try {
			sqLiteStatement = db.compileStatement("INSERT INTO offlinetask (uid,poiid,type,been"
					+ ") VALUES (?,?,3,?)");
			sqLiteStatement.bindLong(1, poiOfflineTask.getUid());
			sqLiteStatement.bindLong(2, poiOfflineTask.getPoiid());
			// A been-cancel row always stores been = 0; getBeenCancelStateTaskId relies on this
			// value.
			sqLiteStatement.bindLong(3, 0);
			return (int) sqLiteStatement.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStatement(sqLiteStatement);
		}
		return -1;
	}

	/**
	 * Counts every row for uid regardless of type, so rows already set to type 7 by
	 * updateOfflineTaskSended are included. Returns 0 on error.
	 */
	public int getPoiOfflineTaskCount(int uid) {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getWritableDatabase();
			String sql = "SELECT COUNT(_id) FROM offlinetask WHERE uid = ?";
			c = db.rawQuery(sql, new String[] { String.valueOf(uid) });
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(c);
			closeDB(db);
		}
		return count;
	}

	/**
	 * Inserts a type-2 row carrying the comment, star and image_uri. As with savePoiComment,
	 * bindString rejects null, so a missing comment or image uri throws and the caller's
	 * transaction is not marked successful.
	 */
	private int savePoiBeenAdd(SQLiteDatabase db, PoiOfflineTask poiOfflineTask) throws Exception {
		SQLiteStatement sqLiteStatement = null;
		try {
			sqLiteStatement = db.compileStatement("INSERT INTO offlinetask (uid,poiid,type,been,"
					+ "comment,star,image_uri) VALUES (?,?,2,?,?,?,?)");
			sqLiteStatement.bindLong(1, poiOfflineTask.getUid());
			sqLiteStatement.bindLong(2, poiOfflineTask.getPoiid());
			// A been-add row always stores been = 1, the value getBeenAddStateTaskId searches for.
			sqLiteStatement.bindLong(3, 1);
			sqLiteStatement.bindString(4, poiOfflineTask.getComment());
			sqLiteStatement.bindLong(5, poiOfflineTask.getStar());
			sqLiteStatement.bindString(6, poiOfflineTask.getImageUri());
			return (int) sqLiteStatement.executeInsert();
		} catch (Exception e) {
			throw e;
		} finally {
			closeStatement(sqLiteStatement);
		}
	}

	public void savePoiOfflineTaskAtLast(PoiOfflineTask poiOfflineTask) {
	}

	/**
	 * Standalone delete outside any save; it opens its own db and runs without a transaction.
	 * Deleting an _id that is not present changes nothing.
	 */
	public void deleteOfflineTaskById(int id) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			deleteOfflineTaskById(db, id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * Uses the caller's db, so inside a save the delete commits or is discarded together with the
	 * rest of that transaction.
	 */
	private void deleteOfflineTaskById(SQLiteDatabase db, int id) {
		String sql = "DELETE FROM offlinetask WHERE _id = ?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
	}

	/**
	 * Matches by qzone_taskid, not _id. taskId is the been-add row id stored in the Qzone row, so
	 * every Qzone row linked to it is updated.
	 */
	public void updateQzoneImage(int taskId, String qzoneImage) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql = "UPDATE offlinetask SET qzone_images = ? WHERE qzone_taskid = ?";
			db.execSQL(sql, new String[] { qzoneImage, String.valueOf(taskId) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * Overwrites the row's type with 7 instead of deleting it. The per-user readers filter only on
	 * uid and _id, so they still return the row, now with type 7.
	 */
	public void updateOfflineTaskSended(PoiOfflineTask offlineTask) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			String sql = "UPDATE offlinetask SET type = 7 WHERE _id = ?";
			db.execSQL(sql, new String[] { String.valueOf(offlineTask.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}
}
