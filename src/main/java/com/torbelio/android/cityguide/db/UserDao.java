/*
 * Stores, per user id, which points of interest the user wants to visit or has visited, in one
 * table named poi inside the database opened under the name user. Single-point save methods check
 * whether a (uid, pid) row exists, then update it or insert one. The bulk save replaces all of a
 * user's rows inside one transaction. Reads turn the stored 1/0 columns back into booleans on
 * UserPoi objects, either for one point or as maps keyed by the point id as text. Public methods
 * print and swallow errors, so callers get empty or partly filled results rather than exceptions.
 */
package com.torbelio.android.cityguide.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.lib.util.CollectionUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDao extends AndroidBaseDao {

	public UserDao(Context context) {
		super(context, "user");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append("poi").append(
				" (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		// No unique constraint covers (uid, pid), so one row per pair depends on the
		// check-then-write in the save methods, and a list with a repeated pid creates duplicate
		// rows. Flags are stored as integers 1 or 0, and updatetime is declared text but receives
		// millisecond values written as strings.
		sql.append("pid integer,wantgo integer default 0,been integer default 0,uid integer,updatetime text)");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/*************************************************
	 *                  	Save                       *
	 *************************************************/

	/**
	 * 保存用户的想去、去过等感受数据
	 * true，赋值为1；false，赋值为0。
	 * @param uid
	 * @param wantgoPoiUsers
	 * @param beenPoiUsers
	 */
	public void saveUserFeelingList(int uid, List<UserPoi> wantgoPoiUsers, List<UserPoi> beenPoiUsers) {
		SQLiteDatabase db = null;
		try {
			// The delete and every insert below run on this one database. They are committed
			// together only once setTransactionSuccessful is reached; an exception skips that
			// call, and endTransaction in the finally block then rolls the batch back.
			db = getTransactionDatabase();
			// 先删除旧数据
			deletePoiUserByUid(db, uid);
			if (!CollectionUtil.isEmpty(wantgoPoiUsers)) {
				for (int i = 0; i < wantgoPoiUsers.size(); i++) {
					int pid = wantgoPoiUsers.get(i).getPid();
					// Each item gets the base time plus its index, so times rise with list
					// position. For example, three items at base 1000 get 1000, 1001 and 1002, and
					// getUserWantgoPoisLinkedMap later returns them in that order.
					addUserPoiWantgo(db, uid, pid, true, System.currentTimeMillis()+i);
				}
			}
			if (!CollectionUtil.isEmpty(beenPoiUsers)) {
				for (int i = 0; i < beenPoiUsers.size(); i++) {
					int pid = beenPoiUsers.get(i).getPid();
					// A point in both lists already has its wantgo row from the loop above, so it
					// is updated rather than given a second row. For wantgo [A, B] and been [B, C]
					// the rows become A (wantgo), B (wantgo and been) and C (been only).
					boolean exists = checkUserPoiExists(db, uid, pid);
					if (exists) {
						updateUserPoiBeen(db, uid, pid, true);
					} else {
						// Been-only rows get no updatetime and keep wantgo at its default 0.
						addUserPoiBeen(db, uid, pid, true);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
	}
	
	/**
	 * 想去某个Poi
	 * @param uid
	 * @param poiid
	 * @param wantgo
	 */
	public void saveUserPoiWantgo(int uid, int poiid, boolean wantgo) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// When the row exists, only wantgo and the timestamp change; the been flag is kept.
			boolean exists = checkUserPoiExists(db, uid, poiid);
			if (exists) {
				updateUserPoiWantgo(db, uid, poiid, wantgo, System.currentTimeMillis());
			} else {
				// A new row gets the current time, so it sorts after older wantgo entries.
				addUserPoiWantgo(db, uid, poiid, wantgo, System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * 去过某个Poi
	 * @param uid
	 * @param poiid
	 * @param been
	 */
	public void saveUserPoiBeen(int uid, int poiid, boolean been) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			boolean exists = checkUserPoiExists(db, uid, poiid);
			if (exists) {
				// Updating been leaves updatetime untouched, so the wantgo ordering does not move.
				updateUserPoiBeen(db, uid, poiid, been);
			} else {
				addUserPoiBeen(db, uid, poiid, been);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * 同时保存对某个Poi的想去和去过状态
	 * @param uid
	 * @param poiid
	 * @param wantgo
	 * @param been
	 */
	public void saveUserPoiWantgoAndBeen(int uid, int poiid, boolean wantgo, boolean been) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			boolean exists = checkUserPoiExists(db, uid, poiid);
			if (exists) {
				updateUserPoiWantgoAndBeen(db, uid, poiid, wantgo, been);
			} else {
				addUserPoiWantgoAndBeen(db, uid, poiid, wantgo, been);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/*************************************************
	 *                  	Get                        *
	 *************************************************/

	/** 是否已想去过某个poi */
	public UserPoi getUserPoiState(int uid, int poiid) {
		// This object is returned as constructed when no row matches or the query fails; only the
		// first matching row fills it.
		UserPoi userPoi = new UserPoi();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT _id").append(", pid").append(", wantgo").append(", been").append(", uid")
					.append(" FROM ").append("poi");
			sql.append(" WHERE pid = ? AND uid = ?");
			// The arguments follow the placeholder order, pid first and then uid, which is the
			// reverse of the other queries.
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(poiid), String.valueOf(uid) });
			if (cursor.moveToFirst()) {
				userPoi.setId(cursor.getInt(0));
				userPoi.setPid(cursor.getInt(1));
				// Any stored value other than 1 reads as false.
				userPoi.setWantgo(cursor.getInt(2) == 1);
				userPoi.setBeen(cursor.getInt(3) == 1);
				userPoi.setUid(cursor.getInt(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return userPoi;
	}

	/*************************************************
	 *                  	Delete                     *
	 *************************************************/

	/**
	 * 删除用户的全部Poi数据
	 * @param db
	 * @param uid
	 */
	private void deletePoiUserByUid(SQLiteDatabase db, int uid) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("poi").append(" WHERE uid = ?");
		// Removes every row of this user, whatever its flags; it is called only inside the bulk
		// save's transaction.
		db.execSQL(sql.toString(), new String[] { String.valueOf(uid) });
	}

	/*************************************************
	 *            		Other method                  *
	 *************************************************/

	private boolean checkUserPoiExists(SQLiteDatabase db, int uid, int poiid) throws Exception {
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT _id ").append("FROM ").append("poi")
					.append(" WHERE uid = ? AND pid = ?");
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid), String.valueOf(poiid) });
			if (cursor.moveToFirst()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			throw e;
		} finally {
			closeCusrsor(cursor);
		}
	}

	private boolean addUserPoiWantgo(SQLiteDatabase db, int uid, int pid, boolean wantgo, long updatetime) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append("poi").append(" (pid,wantgo,uid,updatetime) VALUES (?,?,?,?)");
		db.execSQL(sql.toString(), new String[] { String.valueOf(pid), String.valueOf(wantgo ? 1 : 0),
				String.valueOf(uid),String.valueOf(updatetime) });
		return true;
	}

	private boolean updateUserPoiWantgo(SQLiteDatabase db, int uid, int pid, boolean wantgo,long updatetime) {
		// A negative time updates only wantgo and keeps the stored updatetime, so an entry can be
		// toggled without moving its place in the ordered map.
		if (updatetime < 0) {
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ").append("poi").append(" SET wantgo = ? ")
					.append(" WHERE uid = ? AND pid = ?");
			db.execSQL(sql.toString(), new String[] { String.valueOf(wantgo ? 1 : 0), String.valueOf(uid),
					String.valueOf(pid) });
		} else {
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ").append("poi").append(" SET wantgo = ?,updatetime = ? ")
					.append(" WHERE uid = ? AND pid = ?");
			db.execSQL(sql.toString(), new String[] { String.valueOf(wantgo ? 1 : 0),String.valueOf(updatetime), String.valueOf(uid),
					String.valueOf(pid) });
		}
		return true;
	}

	private boolean addUserPoiBeen(SQLiteDatabase db, int uid, int pid, boolean been) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append("poi").append(" (pid,been,uid) VALUES (?,?,?)");
		db.execSQL(sql.toString(), new String[] { String.valueOf(pid), String.valueOf(been ? 1 : 0),
				String.valueOf(uid) });
		return true;
	}

	private boolean updateUserPoiBeen(SQLiteDatabase db, int uid, int pid, boolean been) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("poi").append(" SET been = ? ")
				.append(" WHERE uid = ? AND pid = ?");
		// Changes every row for this (uid, pid), so duplicate rows stay in step.
		db.execSQL(sql.toString(), new String[] { String.valueOf(been ? 1 : 0), String.valueOf(uid),
				String.valueOf(pid) });
		return true;
	}

	private boolean updateUserPoiWantgoAndBeen(SQLiteDatabase db, int uid, int pid, boolean wantgo, boolean been) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("poi")
				.append(" SET wantgo = ?, been = ? WHERE uid = ? AND pid = ?");
		db.execSQL(sql.toString(), new String[] { wantgo ? "1" : "0", been ? "1" : "0", String.valueOf(uid),
				String.valueOf(pid) });
		return true;
	}

	private boolean addUserPoiWantgoAndBeen(SQLiteDatabase db, int uid, int pid, boolean wantgo, boolean been) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append("poi")
				.append(" (pid,wantgo,been,uid,updatetime) VALUES (?,?,?,?,?)");
		// Unlike addUserPoiBeen, this insert stamps the current time, so a new row with wantgo set
		// sorts by its creation time.
		db.execSQL(sql.toString(), new String[] { String.valueOf(pid), wantgo ? "1" : "0",
				been ? "1" : "0", String.valueOf(uid), String.valueOf(System.currentTimeMillis()) });
		return true;
	}

	/** 获取用户想去的Poi数据Map */
	public Map<String, UserPoi> getUserWantgoPoisHashMap(int uid) {
		Map<String, UserPoi> poiMaps = new HashMap<String, UserPoi>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT _id").append(", pid").append(", been").append(", uid").append(" FROM ")
					.append("poi");
			// Only wantgo rows are read, so the wantgo column is not selected and setWantgo(true)
			// below needs no value from the cursor.
			sql.append(" WHERE uid = ? AND wantgo = 1");
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid) });
			while (cursor.moveToNext()) {
				UserPoi userPoi = new UserPoi();
				userPoi.setId(cursor.getInt(0));
				userPoi.setPid(cursor.getInt(1));
				userPoi.setWantgo(true);
				userPoi.setBeen(cursor.getInt(2) == 1);
				userPoi.setUid(cursor.getInt(3));
				// Keyed by the point id as text. If duplicate rows exist for a pid, the last row
				// read replaces the earlier ones.
				poiMaps.put(String.valueOf(userPoi.getPid()), userPoi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return poiMaps;
	}
	
	/** 获取用户想去的Poi数据Map，按更新时间排序 */
	public Map<String, UserPoi> getUserWantgoPoisLinkedMap(int uid) {
		Map<String, UserPoi> poiMaps = new LinkedHashMap<String, UserPoi>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT _id").append(", pid").append(", been").append(", uid").append(" FROM ")
					.append("poi");
			// ORDER BY on this text column compares strings, and millisecond values with the same
			// number of digits sort as they would as numbers. Rows whose updatetime is null, such
			// as a been-only row later given wantgo by updateUserPoiWantgoAndBeen, sort first in
			// SQLite.
			sql.append(" WHERE uid = ? AND wantgo = 1 ORDER BY updatetime");
			cursor = db.rawQuery(sql.toString(), new String[] { String.valueOf(uid) });
			int orderPos = 0;
			while (cursor.moveToNext()) {
				UserPoi userPoi = new UserPoi();
				userPoi.setId(cursor.getInt(0));
				userPoi.setPid(cursor.getInt(1));
				userPoi.setWantgo(true);
				userPoi.setBeen(cursor.getInt(2) == 1);
				userPoi.setUid(cursor.getInt(3));
				// orderPos counts rows in query order from 0. If a pid repeats, put replaces the
				// value but the LinkedHashMap keeps the key's first position, so that entry's
				// orderPos and its iteration position can differ.
				userPoi.setOrderPos(orderPos++);
				poiMaps.put(String.valueOf(userPoi.getPid()), userPoi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return poiMaps;
	}
}
