/*
 * Reads and updates an encrypted SQLite city-guide database of places, categories, comments,
 * users, topics and pictures, turning rows into domain objects for the app. Each public method
 * gets a database from the base class, runs raw SQL, and maps cursor columns by position. Cursors
 * and databases are released in finally blocks. Private helpers take a database that is already
 * open, so one public call can run several queries on a single connection or within one
 * transaction. The write path changes a place's visit count, inserts or updates the user's
 * comment, adds the commenting user, bumps the comment count and recomputes the grade. Exceptions
 * are printed and the method returns whatever default or partial result it had built.
 */
package com.torbelio.android.cityguide.db;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.db.domain.CityIntroduction;
import com.torbelio.android.cityguide.db.domain.CityTopic;
import com.torbelio.android.cityguide.db.domain.CityTopicDetail;
import com.torbelio.android.cityguide.db.domain.MainRecommendData;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.android.cityguide.db.domain.PoiDetail;
import com.torbelio.android.cityguide.db.domain.PoiName;
import com.torbelio.android.cityguide.db.domain.TopicPoi;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.lib.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the city-guide schema (place_poi, poi_category, poi_comment, user, topic, pic,
 * info, citylocation, category), built on the helpers of sqlcipherBaseDao.
 */
public class CityGuideDao extends sqlcipherBaseDao {

	public CityGuideDao(Context context) {
		// The database name puts the app version code in front, so each installed version uses its
		// own file name; version code 12 gives "12_" followed by the configured asset name.
		super(context, AppInfoUtil.getVersionCode(context) + "_" + CityGuideConfig.ASSETS_DB_CITYGUIDE);
	}

	/**
	 * 获取餐饮/住宿/购物/导览介绍信息
	 * 
	 * @return
	 */
	public List<CityIntroduction> getCityIntroductions() {
		List<CityIntroduction> cityIntros = new ArrayList<CityIntroduction>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Maps each row of the category table, in whatever order the database returns them, to
			// an id, name and content triple. A failed query yields the rows read so far.
			final String sql = "SELECT id, name, content FROM category";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				cityIntros.add(new CityIntroduction(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return cityIntros;
	}

	/**
	 * 检测poi是否存在数据库 id: poi id
	 * 
	 * @param id
	 * @return
	 */
	public boolean checkPoiExistsById(int id) {
		boolean isExists = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// COUNT always returns exactly one row, so moveToFirst succeeds whenever the query
			// runs; the result is true only for a count above zero.
			final String sql = "SELECT COUNT(id) FROM place_poi WHERE id = ?";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				isExists = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(cursor, db);
		}
		return isExists;
	}

	/**
	 * 通过uid和poiid获取用户的点评
	 * 
	 * @param uid
	 * @param poiid
	 * @return
	 */
	public PoiComment getPoiCommentByUidPid(int uid, int poiid) {
		// When the user has no comment on this place, the caller gets this empty PoiComment with
		// default star and text, not null.
		PoiComment comment = new PoiComment();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			final String sql = "SELECT star, comment FROM poi_comment WHERE uid = ? AND poiid = ?";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(poiid) });
			if (cursor.moveToFirst()) {
				comment.setStar(cursor.getInt(0));
				comment.setText(cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return comment;
	}

	/**
	 * 通过poiId获取poi所有点评
	 * 
	 * @param poiId
	 *            poi id
	 * @return
	 */
	public List<PoiComment> getPoiCommentsByPoiId(int poiId) {
		// Stays null if the database cannot be opened, unlike most methods here, which return an
		// empty list; a limit of -1 asks the helper for every comment.
		List<PoiComment> poiComments = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			poiComments = getPoiCommentsByPoiId(db, poiId, -1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return poiComments;
	}

	/**
	 * 通过poiId获取poi最新3条点评
	 * 
	 * @param poiId
	 *            poi id
	 * @return
	 */
	public List<PoiComment> get3PoiCommentsByPoiId(int poiId) {
		List<PoiComment> poiComments = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// Same helper with a limit of 3; since the helper orders by datetime descending, these
			// are the newest three.
			poiComments = getPoiCommentsByPoiId(db, poiId, 3);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return poiComments;
	}

	/**
	 * 获取poi点评列表，自己的点评显示最前
	 * 
	 * @param uid
	 * @param poiid
	 * @return
	 */
	public List<PoiComment> getPoiCommentsByUidPoiid(int uid, int poiid) {
		List<PoiComment> allComments = new ArrayList<PoiComment>();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// The user's own comment, if any, goes first; every other comment follows, newest
			// first. A user with no comment gets only the others.
			PoiComment userComment = getPoiCommentsByUid(db, uid, poiid);
			if (userComment != null) {
				allComments.add(userComment);
			}
			allComments.addAll(getPoiCommentsByNoUid(db, uid, poiid));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return allComments;
	}

	/**
	 * 获取用户点评
	 * 
	 * @param db
	 * @param uid
	 * @param poiid
	 * @return
	 */
	private PoiComment getPoiCommentsByUid(SQLiteDatabase db, int uid, int poiid) {
		PoiComment poiComment = null;
		Cursor cursor = null;
		try {
			// Joins the user table to get the commenter's name and face image; the left join keeps
			// a comment whose uid has no user row, with null name and face. The stored datetime is
			// Unix seconds, formatted here as a year-month-day string.
			final String sql = "select pc.id, pc.uid, pc.comment, strftime('%Y-%m-%d',pc.datetime,'unixepoch'), pc.star, ur.username, ur.face from poi_comment pc left join user ur on"
					+ " (pc.uid=ur.id)" + " where pc.poiid = ? AND pc.uid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiid), String.valueOf(uid) });
			// Only the first matching row is read, so a single comment per uid and place is
			// assumed.
			if (cursor.moveToFirst()) {
				poiComment = new PoiComment();
				poiComment.setId(cursor.getInt(0));
				poiComment.setUid(cursor.getInt(1));
				poiComment.setText(cursor.getString(2));
				poiComment.setTime(cursor.getString(3));
				poiComment.setStar(cursor.getInt(4));
				poiComment.setUserName(cursor.getString(5));
				poiComment.setHeadIconUrl(cursor.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return poiComment;
	}

	/**
	 * 获取非用户点评
	 * 
	 * @param db
	 * @param uid
	 * @param poiid
	 * @return
	 */
	private List<PoiComment> getPoiCommentsByNoUid(SQLiteDatabase db, int uid, int poiid) {
		List<PoiComment> poiComments = new ArrayList<PoiComment>();
		Cursor cursor = null;
		try {
			final String sql = "select pc.id, pc.comment, strftime('%Y-%m-%d',pc.datetime,'unixepoch'), pc.star, ur.username, ur.face from poi_comment pc left join user ur on"
					+ " (pc.uid=ur.id)" + " where pc.poiid = ? AND pc.uid != ? order by pc.datetime desc";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiid), String.valueOf(uid) });
			while (cursor.moveToNext()) {
				PoiComment poiComment = new PoiComment();
				poiComment.setId(cursor.getInt(0));
				poiComment.setText(cursor.getString(1));
				poiComment.setTime(cursor.getString(2));
				poiComment.setStar(cursor.getInt(3));
				poiComment.setUserName(cursor.getString(4));
				poiComment.setHeadIconUrl(cursor.getString(5));
				poiComments.add(poiComment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return poiComments;
	}

	/**
	 * 保存足迹和用户点评
	 * 
	 * @param user
	 * @param poiid
	 * @param star
	 * @param comment
	 * @param been
	 *            true:添加到足迹, false:移除足迹
	 */
	public void savePoiBeenStatus(User user, int poiid, int star, String comment, boolean been) {
		SQLiteDatabase db = null;
		try {
			// The visit change and the optional comment run in one transaction;
			// setTransactionSuccessful is reached only when both steps finish without throwing.
			db = getTransactionDatabase();
			savePoiBeenStatus(db, poiid, been);
			// TextUtils.isEmpty is true for null and for "", so a visit change with no text leaves
			// the comment tables alone.
			if (!TextUtils.isEmpty(comment)) {
				saveUserPoiComment(db, user, poiid, star, comment);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 没登录保存足迹
	 * 
	 * @param poiid
	 * @param been
	 *            true:添加到足迹, false:移除足迹
	 */
	public void savePoiBeenStatus(int poiid, boolean been) {
		SQLiteDatabase db = null;
		try {
			// Used without a user, so only the visit count changes and no transaction is opened
			// for the single statement.
			db = getWritableDatabase();
			savePoiBeenStatus(db, poiid, been);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
	}

	/**
	 * 保存用户点评
	 * 
	 * @param user
	 * @param poiId
	 * @param star
	 * @param comment
	 */
	public void saveUserPoiComment(User user, int poiId, int star, String comment) {
		SQLiteDatabase db = null;
		try {
			db = getTransactionDatabase();
			saveUserPoiComment(db, user, poiId, star, comment);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 保存足迹<br/>
	 * 只不过在已有足迹基础上+1或-1
	 * 
	 * @param db
	 * @param poiid
	 * @param been
	 *            true:添加到足迹, false:移除足迹
	 */
	private void savePoiBeenStatus(SQLiteDatabase db, int poiid, boolean been) {
		String sql = null;
		if (been) {
			// The count is changed in place relative to its stored value, not read and rewritten,
			// so each call moves it by exactly one.
			sql = "UPDATE place_poi SET beentocounts = beentocounts+1 WHERE id = ?";
		} else {
			sql = "UPDATE place_poi SET beentocounts = beentocounts-1 WHERE id = ?";
		}
		db.execSQL(sql, new String[] { String.valueOf(poiid) });
	}

	/**
	 * 保存用户poi comment<br/>
	 * 
	 * @param db
	 * @param user
	 * @param poiId
	 * @param star
	 * @param comment
	 */
	private void saveUserPoiComment(SQLiteDatabase db, User user, int poiId, int star, String comment) {
		// Decides between insert and update. checkUserCommentExists returns false for uid 0, so a
		// uid of 0 always takes the insert branch.
		boolean result = checkUserCommentExists(db, poiId, user.getUid());
		if (result) {// 已点评，则更新
			updateUserPoiComment(db, user.getUid(), poiId, star, comment);
		} else {// 未点评，则添加
			// Only a new comment adds the user row and raises commentcounts; an edit changes the
			// text, star and time but leaves the count unchanged.
			result = addUserPoiComment(db, user.getUid(), poiId, star, comment);
			if (result) {
				addPoiCommentUser(db, user);
				updatePoiCommentCount(db, poiId);
			}
		}

		// 保存完点评信息以后,更新点评得分
		updatePoiCommentGrade(db, poiId);
	}

	/**
	 * 更新POI点评得分
	 * 
	 * @param db
	 * @param poiid
	 * @return
	 */
	private int updatePoiCommentGrade(SQLiteDatabase db, int poiid) {
		int commentGrade = 0;
		Cursor cursor = null;
		try {
			// AVG is computed over every star for the place. With no comments it is NULL, getInt
			// reads that as 0, and 0 is stored.
			String sql = "SELECT AVG(star) FROM poi_comment WHERE poiid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiid) });
			if (cursor.moveToFirst()) {
				// The average is read as an integer, which truncates toward zero: stars 4 and 5
				// average 4.5 and store 4.
				commentGrade = cursor.getInt(0);
			}

			sql = "UPDATE place_poi SET grade = ? WHERE id = ?";
			// The grade is written even when the select found nothing, so the place grade always
			// matches the truncated average of its current comments.
			db.execSQL(sql, new String[] { String.valueOf(commentGrade), String.valueOf(poiid) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return commentGrade;
	}

	private boolean checkUserCommentExists(SQLiteDatabase db, int poiId, int uid) {
		boolean result = false;
		// A uid of 0 returns false before any query, so that uid never counts as having commented.
		if (uid == 0) {
			return result;
		}
		Cursor cursor = null;
		try {
			final String sql = "SELECT COUNT(id) FROM poi_comment WHERE uid = ? AND poiid = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(poiId) });
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return result;
	}

	/**
	 * 保存用户点评
	 * 
	 * @param uid
	 * @param poiid
	 * @param star
	 * @param comment
	 * @return
	 */
	private boolean addUserPoiComment(SQLiteDatabase db, int uid, int poiid, int star, String comment) {
		// datetime is stored as Unix seconds (milliseconds divided by 1000), the unit that the
		// strftime 'unixepoch' reads expect.
		final String sql = "INSERT INTO poi_comment (uid,poiid,comment,datetime,star) VALUES (?,?,?,?,?)";
		db.execSQL(sql,
				new String[] { String.valueOf(uid), String.valueOf(poiid), comment, String.valueOf(System.currentTimeMillis() / 1000), String.valueOf(star) });
		// execSQL throws on failure rather than returning a status, so this true only reports that
		// the statement did not throw.
		return true;
	}

	/**
	 * 更新用户点评
	 * 
	 * @param uid
	 * @param poiid
	 * @param star
	 * @param comment
	 * @return
	 */
	private boolean updateUserPoiComment(SQLiteDatabase db, int uid, int poiid, int star, String comment) {
		final String sql = "UPDATE poi_comment SET comment = ?, datetime = ?, star = ? WHERE uid = ? AND poiid = ?";
		// Replaces text and star and moves the timestamp to now, so an edited comment sorts as the
		// newest in datetime-descending lists.
		db.execSQL(sql,
				new String[] { comment, String.valueOf(System.currentTimeMillis() / 1000),/* 点评时间 */
				String.valueOf(star), String.valueOf(uid), String.valueOf(poiid) });
		return true;
	}

	/**
	 * 添加点评用户
	 * 
	 * @param db
	 * @param user
	 * @return
	 */
	private boolean addPoiCommentUser(SQLiteDatabase db, User user) {
		// Inserts the user row only if the id is new, so later comments from the same user do not
		// duplicate it. Name and avatar stay as they were first stored.
		if (!checkedUserExists(db, user.getUid())) {
			final String sql = "INSERT INTO user (id,username,face) VALUES (?,?,?)";
			db.execSQL(sql, new String[] { String.valueOf(user.getUid()), user.getUserName(), user.getAvatar() });
		}
		return true;
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param db
	 * @param uid
	 * @return
	 */
	private boolean checkedUserExists(SQLiteDatabase db, int uid) {
		boolean exists = false;
		Cursor cursor = null;
		try {
			final String sql = "SELECT COUNT(id) FROM user WHERE id = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
			if (cursor.moveToFirst()) {
				exists = cursor.getInt(0) > 0;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return exists;
	}

	/**
	 * 更新添加点评的数目
	 * 
	 * @param db
	 * @param poiid
	 * @return
	 */
	private boolean updatePoiCommentCount(SQLiteDatabase db, int poiid) {
		// Called only after a new comment is inserted, so commentcounts follows the number of
		// inserted comments rather than a fresh COUNT.
		final String sql = "UPDATE place_poi SET commentcounts = commentcounts+1 WHERE id = ?";
		db.execSQL(sql, new String[] { String.valueOf(poiid) });
		return true;
	}

	/**
	 * 获取poi name列表，包括中文名、英文名和本地名
	 * 
	 * @param searchKey
	 *            搜索关键字
	 * @return
	 */
	public List<PoiName> getPoiNamesBySearcheKey(String searchKey) {
		List<PoiName> pois = new ArrayList<PoiName>();
		// A null or empty key returns an empty list without opening the database.
		if (!TextUtils.isEmpty(searchKey)) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				// Matches the key anywhere in any of the three names; results are ordered by
				// visits, then grade, then comment count, all descending.
				final String sql = "SELECT id, chinesename, englishname, localname FROM place_poi WHERE chinesename LIKE ? OR englishname LIKE ?"
						+ " OR localname LIKE ? ORDER BY beentocounts DESC, grade DESC, commentcounts DESC";
				// The key "ab" becomes "%ab%"; any % or _ in the key also act as LIKE wildcards.
				final String likeKey = "%" + searchKey + "%";
				db = getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] { likeKey, likeKey, likeKey });
				while (cursor.moveToNext()) {
					PoiName poi = new PoiName(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
					pois.add(poi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCusrsor(cursor);
				closeDB(db);
			}
		}
		return pois;
	}

	/**
	 * 获取所有的poi列表
	 * 
	 * @param filteUnUsefuleLocation
	 *            true-过滤掉无效经纬度, false-不过滤无效经纬度
	 * 
	 * @return
	 */
	public List<Poi> getAllPois(Map<String, UserPoi> userPoiMap, boolean filteUnUsefuleLocation) {
		// Initial capacity only; the list grows to hold every row that passes the filter.
		List<Poi> pois = new ArrayList<Poi>(100);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Column positions are fixed by this SELECT and must match the getInt and getString
			// indexes below: 10 is mapstatus, 15 and 16 are the joined category id and name.
			final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.tagtext, pp.beentocounts, pp.commentcounts, pp.grade, pp.lat, pp.lng, pp.mapstatus, pp.pic_s, pp.pic_b, pp.pic_b1, pp.pic_b2, pc.id, pc.name FROM place_poi pp LEFT JOIN poi_category pc ON (pp.cateid = pc.id)";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				final int locationUsefuleFlag = cursor.getInt(10);
				// When filtering, only rows whose mapstatus is exactly 1 are kept; 0, 2 or NULL
				// (read as 0) are skipped.
				if (filteUnUsefuleLocation && (locationUsefuleFlag != 1)) {
					continue;
				}
				Poi poi = new Poi();
				poi.setId(cursor.getInt(0));
				poi.setNameCn(cursor.getString(1));
				poi.setNameEn(cursor.getString(2));
				poi.setNameLocal(cursor.getString(3));
				// Tag text is "<category name>,<tagtext>", e.g. "Food" and "noodles" give
				// "Food,noodles". When no category row joins, the concatenation turns the null name
				// into "null".
				poi.setTagText(cursor.getString(16) + "," + cursor.getString(4));

				poi.setBeenCount(cursor.getInt(5));
				poi.setCommentCount(cursor.getInt(6));
				poi.setRemarkGrade(cursor.getInt(7));
				poi.setLat(cursor.getDouble(8));
				poi.setLng(cursor.getDouble(9));
				poi.setLocationUseful(locationUsefuleFlag);
				poi.setPic320_180(cursor.getString(11));
				poi.setPic640_360(cursor.getString(12));
				poi.setPic800_450(cursor.getString(13));
				poi.setPic1080_608(cursor.getString(14));
				PoiCategory category = new PoiCategory(cursor.getInt(15), cursor.getString(16));
				poi.setCategory(category);
				// User flags come from the map keyed by the place id as a decimal string, so id 42
				// is looked up as "42". A null map or a missing key leaves the Poi's default
				// flags.
				if (userPoiMap != null) {
					UserPoi userPoi = userPoiMap.get(String.valueOf(poi.getId()));
					if (userPoi != null) {
						poi.setUserWantgo(userPoi.isWantgo());
						poi.setUserBeen(userPoi.isBeen());
					}
				}
				pois.add(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return pois;
	}

	/**
	 * 根据category id分类查询poi列表
	 * 
	 * @param category
	 * @param filteUnUsefulLocation
	 *            true-过滤掉无效经纬度, false-不过滤无效经纬度
	 * @return
	 */
	public List<Poi> getPoisByCategory(int category, Map<String, UserPoi> userPoiMap, boolean filteUnUsefulLocation) {
		// Same column layout and mapping as getAllPois, limited to one category id.
		List<Poi> pois = new ArrayList<Poi>(20);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.tagtext, pp.beentocounts, pp.commentcounts, pp.grade, pp.lat, pp.lng, pp.mapstatus, pp.pic_s, pp.pic_b, pp.pic_b1, pp.pic_b2, pc.id, pc.name FROM place_poi pp LEFT JOIN poi_category pc ON (pp.cateid = pc.id) WHERE pp.cateid = ?";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(category) });
			while (cursor.moveToNext()) {
				final int locationUsefuleFlag = cursor.getInt(10);
				if (filteUnUsefulLocation && (locationUsefuleFlag != 1)) {
					continue;
				}
				Poi poi = new Poi();
				poi.setId(cursor.getInt(0));
				poi.setNameCn(cursor.getString(1));
				poi.setNameEn(cursor.getString(2));
				poi.setNameLocal(cursor.getString(3));
				// Tag text is built as in getAllPois: category name, a comma, then tagtext.
				poi.setTagText(cursor.getString(16) + "," + cursor.getString(4));

				poi.setBeenCount(cursor.getInt(5));
				poi.setCommentCount(cursor.getInt(6));
				poi.setRemarkGrade(cursor.getInt(7));
				poi.setLat(cursor.getDouble(8));
				poi.setLng(cursor.getDouble(9));
				poi.setLocationUseful(locationUsefuleFlag);
				poi.setPic320_180(cursor.getString(11));
				poi.setPic640_360(cursor.getString(12));
				poi.setPic800_450(cursor.getString(13));
				poi.setPic1080_608(cursor.getString(14));
				PoiCategory c = new PoiCategory(cursor.getInt(15), cursor.getString(16));
				poi.setCategory(c);
				if (userPoiMap != null) {
					UserPoi userPoi = userPoiMap.get(String.valueOf(poi.getId()));
					if (userPoi != null) {
						poi.setUserWantgo(userPoi.isWantgo());
						poi.setUserBeen(userPoi.isBeen());
					}
				}
				pois.add(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return pois;
	}

	/**
	 * 获取栏目下3km距离内POI,
	 * <p>
	 * 如果不够5个，动态加到5km距离内
	 * 
	 * @param centerPoiId
	 * @param lat
	 * @param lng
	 * @param category
	 * @return
	 */
	public List<Poi> getNearPoisByCategory(int centerPoiId, double lat, double lng, int category, Map<String, UserPoi> userPoiMap) {
		List<Poi> pois3km = new ArrayList<Poi>();
		List<Poi> pois5km = new ArrayList<Poi>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The SQL already drops the centre place and any row whose mapstatus is not 1, and
			// orders by visits descending.
			final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.tagtext, pp.beentocounts, pp.commentcounts, pp.grade, pp.lat, pp.lng, pp.mapstatus, pp.pic_s, pp.pic_b, pp.pic_b1, pp.pic_b2, pc.id, pc.name FROM place_poi pp LEFT JOIN poi_category pc ON (pp.cateid = pc.id) WHERE pp.cateid = ? AND pp.id != ? AND pp.mapstatus = 1 ORDER BY beentocounts DESC";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(category), String.valueOf(centerPoiId) });
			// One float slot reused for every row; Location.distanceBetween writes the distance in
			// meters into result[0].
			float[] result = new float[1];
			while (cursor.moveToNext()) {
				Poi poi = new Poi();
				poi.setId(cursor.getInt(0));
				poi.setNameCn(cursor.getString(1));
				poi.setNameEn(cursor.getString(2));
				poi.setNameLocal(cursor.getString(3));
				poi.setTagText(cursor.getString(16) + "," + cursor.getString(4));
				poi.setBeenCount(cursor.getInt(5));
				poi.setCommentCount(cursor.getInt(6));
				poi.setRemarkGrade(cursor.getInt(7));
				poi.setLat(cursor.getDouble(8));
				poi.setLng(cursor.getDouble(9));
				poi.setLocationUseful(cursor.getInt(10));
				poi.setPic320_180(cursor.getString(11));
				poi.setPic640_360(cursor.getString(12));
				poi.setPic800_450(cursor.getString(13));
				poi.setPic1080_608(cursor.getString(14));
				PoiCategory c = new PoiCategory(cursor.getInt(15), cursor.getString(16));
				poi.setCategory(c);
				if (userPoiMap != null) {
					UserPoi userPoi = userPoiMap.get(String.valueOf(poi.getId()));
					if (userPoi != null) {
						poi.setUserWantgo(userPoi.isWantgo());
						poi.setUserBeen(userPoi.isBeen());
					}
				}

				Location.distanceBetween(lat, lng, poi.getLat(), poi.getLng(), result);
				float distance = result[0];
				// Places within 3000 m go into the main list and those from 3000 to 5000 m into a
				// reserve; anything farther is dropped.
				if (distance <= 3000.0F) {
					pois3km.add(poi);
				} else if (distance <= 5000.0F) {
					pois5km.add(poi);
				}
			}

			// The 5 km reserve is used only when fewer than five places are within 3 km: 3 near
			// and 4 reserve give 7 results, while 6 near leave the reserve out.
			if (pois3km.size() < 5) {
				pois3km.addAll(pois5km);
			}

			// The lists are appended, not merged, so a re-sort is needed to put the combined list
			// back in descending visit order. Collections.sort is stable, so ties keep the SQL
			// order.
			Collections.sort(pois3km, new Comparator<Poi>() {

				@Override
				public int compare(Poi lhs, Poi rhs) {
					// A positive value when rhs has more visits puts rhs first, which gives a
					// descending order by beenCount.
					return rhs.getBeenCount() > lhs.getBeenCount() ? 1 : (rhs.getBeenCount() < lhs.getBeenCount() ? -1 : 0);
				}
			});

			// The finally block still runs after this return and closes the cursor and database.
			// The return after the catch hands back whatever had been collected when an exception
			// occurred.
			return pois3km;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(cursor, db);
		}
		return pois3km;
	}

	/**
	 * 获取想去的地点列表
	 * 
	 * @param userPoiMap
	 * @return
	 */
	public List<Poi> getPoisByUserWantgo(Map<String, UserPoi> userPoiMap) {
		List<Poi> pois = null;
		// Null or empty map gives an empty list without touching the database.
		if ((userPoiMap == null) || (userPoiMap.size() == 0)) {
			pois = new ArrayList<Poi>(0);
			return pois;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		pois = new ArrayList<Poi>();
		StringBuilder ids = new StringBuilder();
		// 每个id占一个位置，按UserPoi的顺序填充
		Iterator<String> iterator = userPoiMap.keySet().iterator();
		while (iterator.hasNext()) {
			ids.append(iterator.next());
			ids.append(',');
			pois.add(new Poi());
		}

		if (ids.length() != 0) {
			// Removes the trailing comma: keys "3" and "8" give "3,8".
			ids.deleteCharAt(ids.length() - 1);
		}
		try {
			final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.tagtext, pp.beentocounts, pp.commentcounts, pp.grade, pp.lat, pp.lng, pp.mapstatus, pp.pic_s, pp.pic_b, pp.pic_b1, pp.pic_b2, pc.id, pc.name FROM place_poi pp LEFT JOIN poi_category pc ON (pp.cateid = pc.id) WHERE pp.id IN ("
					+ ids.toString() + ")";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// getString on the integer id column gives its decimal form, which matches the
				// string keys of the map.
				UserPoi userPoi = userPoiMap.get(cursor.getString(0));
				if (userPoi != null) {
					// Each row fills the slot at userPoi.getOrderPos(), which must be a distinct
					// index below the map size. This lets the list follow the user's order instead
					// of the SQL order.
					Poi poi = pois.get(userPoi.getOrderPos());
					if (poi != null) {
						poi.setId(cursor.getInt(0));
						poi.setNameCn(cursor.getString(1));
						poi.setNameEn(cursor.getString(2));
						poi.setNameLocal(cursor.getString(3));
						poi.setTagText(cursor.getString(16) + "," + cursor.getString(4));
						poi.setBeenCount(cursor.getInt(5));
						poi.setCommentCount(cursor.getInt(6));
						poi.setRemarkGrade(cursor.getInt(7));
						poi.setLat(cursor.getDouble(8));
						poi.setLng(cursor.getDouble(9));
						poi.setLocationUseful(cursor.getInt(10));
						poi.setPic320_180(cursor.getString(11));
						poi.setPic640_360(cursor.getString(12));
						poi.setPic800_450(cursor.getString(13));
						poi.setPic1080_608(cursor.getString(14));
						PoiCategory c = new PoiCategory(cursor.getInt(15), cursor.getString(16));
						poi.setCategory(c);
						poi.setUserWantgo(userPoi.isWantgo());
						poi.setUserBeen(userPoi.isBeen());
					}

				}
			}
			// 移除数据库中没有找到的占位poi
			for (int i = 0; i < pois.size(); i++) {
				// A placeholder never filled keeps id 0, meaning its id had no place_poi row.
				// Going back one index after a removal checks the element that shifted into the
				// freed slot, so slots [A, empty, B] end as [A, B].
				if (pois.get(i).getId() == 0) {
					pois.remove(i);
					i--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
			closeDB(db);
		}
		return pois;
	}

	/**
	 * poi详情
	 * 
	 * @param poiId
	 * @param uid
	 * @return
	 */
	public PoiDetail getPoiDetailById(int poiId, int uid, UserPoi userPoi) {
		PoiDetail poiDetail = new PoiDetail();
		SQLiteDatabase db = null;
		try {
			// Detail, the newest three comments and the remarked flag all come from one open
			// connection. A uid of 0 always gives remarked false.
			db = getReadableDatabase();
			// Replaces the placeholder made above; the helper itself returns an empty PoiDetail
			// when the id is missing.
			poiDetail = getPoiDetailById(db, poiId, userPoi);
			poiDetail.setComments(getPoiCommentsByPoiId(db, poiId, 3));
			poiDetail.setRemarked(checkUserCommentExists(db, poiId, uid));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}
		return poiDetail;
	}

	/**
	 * 获取poi详情
	 * 
	 * @param id
	 * @return
	 */
	private PoiDetail getPoiDetailById(SQLiteDatabase db, int id, UserPoi userPoi) {
		PoiDetail poiDetail = new PoiDetail();
		Cursor cursor = null;
		try {
			// The column order differs from the list queries: pic_b is at 4, category name at 20,
			// and pic_s, pic_b1, pic_b2 come last at 21 to 23, so the indexes below follow this
			// SELECT only.
			final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.pic_b, pp.tagtext, pp.grade, pp.commentcounts, "
					+ "pp.introduction, pp.address, pp.wayto, pp.opentime, pp.price, pp.phone, pp.site, pp.tips, pp.lat, pp.lng, "
					+ "pp.mapstatus, pc.id, pc.name, pp.pic_s, pp.pic_b1, pp.pic_b2 FROM place_poi" + " pp LEFT JOIN poi_category pc ON (pp.cateid=pc.id) WHERE pp.id = ?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				poiDetail.setId(cursor.getInt(0));
				poiDetail.setNameCn(cursor.getString(1));
				poiDetail.setNameEn(cursor.getString(2));
				poiDetail.setNameLocal(cursor.getString(3));
				poiDetail.setPic640_360(cursor.getString(4));
				// Tag text uses the category name at index 20 and tagtext at index 5.
				poiDetail.setTagText(cursor.getString(20) + "," + cursor.getString(5));
				poiDetail.setRemarkGrade(cursor.getInt(6));
				poiDetail.setCommentCount(cursor.getInt(7));
				poiDetail.setIntroduce(cursor.getString(8));
				poiDetail.setAddress(cursor.getString(9));
				poiDetail.setWayto(cursor.getString(10));
				poiDetail.setOpenTime(cursor.getString(11));
				poiDetail.setTicket(cursor.getString(12));
				poiDetail.setPhone(cursor.getString(13));
				poiDetail.setWebSite(cursor.getString(14));
				poiDetail.setTip(cursor.getString(15));
				poiDetail.setLat(cursor.getDouble(16));
				poiDetail.setLng(cursor.getDouble(17));
				poiDetail.setLocationUseful(cursor.getInt(18));
				PoiCategory category = new PoiCategory(cursor.getInt(19), cursor.getString(20));
				poiDetail.setCategory(category);
				poiDetail.setPic320_180(cursor.getString(21));
				poiDetail.setPic800_450(cursor.getString(22));
				poiDetail.setPic1080_608(cursor.getString(23));
				// A null userPoi leaves the want-go and been flags at their defaults.
				if (userPoi != null) {
					poiDetail.setUserWantgo(userPoi.isWantgo());
					poiDetail.setUserBeen(userPoi.isBeen());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return poiDetail;
	}

	/**
	 * 获取poi comments
	 * 
	 * @param db
	 * @param poiId
	 * @param limit
	 *            -1: 获取全部, 1-n:获取n条点评
	 * @return
	 */
	private List<PoiComment> getPoiCommentsByPoiId(SQLiteDatabase db, int poiId, int limit) {
		final List<PoiComment> comments = new ArrayList<PoiComment>();
		Cursor cursor = null;
		try {
			String sql = "SELECT pc.id, pc.comment, strftime('%Y-%m-%d',pc.datetime,'unixepoch'), pc.star, ur.username, ur.face FROM poi_comment "
					+ "pc LEFT JOIN user ur ON (pc.uid=ur.id) WHERE pc.poiid = ? order by pc.datetime desc";
			// -1 appends nothing and returns every comment; 3 appends " LIMIT 3". A limit of 0
			// also passes this check and yields an empty list.
			if (limit >= 0) {
				sql = sql + " LIMIT " + limit;
			}
			cursor = db.rawQuery(sql, new String[] { String.valueOf(poiId) });
			while (cursor.moveToNext()) {
				PoiComment comment = new PoiComment();
				comment.setId(cursor.getInt(0));
				comment.setText(cursor.getString(1));
				comment.setTime(cursor.getString(2));
				comment.setStar(cursor.getInt(3));
				comment.setUserName(cursor.getString(4));
				comment.setHeadIconUrl(cursor.getString(5));
				comments.add(comment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return comments;
	}

	/**
	 * 获取主页推荐信息<br/>
	 * 城市简介、数据库中的专题列表、游记和问答
	 * 
	 * @param cityName
	 * @return
	 */
	public MainRecommendData getMainRecommendData(String cityName) {
		// The topic list is built in a fixed order: city intro first, up to nine database topics
		// by order_num, then the forum and ask entries.
		MainRecommendData mainRecommendData = new MainRecommendData();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			List<CityTopic> cityTopics = new ArrayList<CityTopic>();

			// Pictures are keyed by category; "intro", "forum" and "ask" are read here, and a
			// missing key gives a null picture.
			Map<String, String> pics = getPics(db);

			CityTopic introTopic = getIntroCityTopic(cityName, pics.get("intro"));

			cityTopics.add(introTopic);

			cityTopics.addAll(getCityTopics(db));

			cityTopics.addAll(getForumAndAskCityTopics(db, cityName, pics.get("forum"), pics.get("ask")));

			// The topics are set only once every step has run, so a failure to open the database
			// leaves the data object with no topics set here.
			mainRecommendData.setCityTopics(cityTopics);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(db);
		}

		return mainRecommendData;
	}

	/**
	 * 获取主页推荐列表的图片.<br/>
	 * 
	 * @param db
	 * @return
	 */
	private Map<String, String> getPics(SQLiteDatabase db) {
		Map<String, String> pics = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			final String sql = "SELECT category, pic_url FROM pic";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				pics.put(cursor.getString(0), "assets:///" + cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return pics;
	}

	/**
	 * 获取城市简介
	 * 
	 * @param cityName
	 * @return
	 */
	private CityTopic getIntroCityTopic(String cityName, String picUri) {
		// Built in code with no query: the title is the city name plus a fixed suffix, and one
		// picture serves both orientations.
		CityTopic introTopic = new CityTopic(CityTopic.TYPE_INTRO);
		introTopic.setTitle(cityName + "简介");
		introTopic.setPicHorUri(picUri);
		introTopic.setPicVerUri(picUri);
		return introTopic;
	}

	/**
	 * 从数据库获取专题列表
	 * 
	 * @return
	 */
	private List<CityTopic> getCityTopics(SQLiteDatabase db) {
		List<CityTopic> cityTopics = new ArrayList<CityTopic>();
		Cursor cursor = null;
		try {
			// At most nine topics, ordered by order_num ascending; pic1 becomes the vertical
			// picture and pic2 the horizontal one.
			final String sql = "SELECT id, title, pic1, pic2, poinum, order_num FROM topic ORDER BY order_num LIMIT 9";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CityTopic cityTopic = new CityTopic(CityTopic.TYPE_POI);
				cityTopic.setId(cursor.getInt(0));
				cityTopic.setTitle(cursor.getString(1));
				cityTopic.setPicVerUri("assets:///" + cursor.getString(2));
				cityTopic.setPicHorUri("assets:///" + cursor.getString(3));
				cityTopic.setPoiCount(cursor.getInt(4));
				cityTopic.setOrderNum(cursor.getInt(5));
				cityTopics.add(cityTopic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return cityTopics;
	}

	private List<CityTopic> getForumAndAskCityTopics(SQLiteDatabase db, String cityName, String forumPic, String askPic) {
		List<CityTopic> cityTopics = new ArrayList<CityTopic>();
		Cursor cursor = null;
		try {
			// Only the first info row is read. With no rows the list stays empty and neither the
			// forum nor the ask entry is shown.
			final String sql = "SELECT thread_list_url, ask_list_url FROM info";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				CityTopic threadCityTopic = new CityTopic(CityTopic.TYPE_FORUM);
				threadCityTopic.setTitle("游记");
				// Both entries carry a web URL from the same row, column 0 for the forum list and
				// column 1 for the ask list, with fixed titles.
				threadCityTopic.setWebUrl(cursor.getString(0));
				threadCityTopic.setPicHorUri(forumPic);
				threadCityTopic.setPicVerUri(forumPic);
				cityTopics.add(threadCityTopic);
				
				CityTopic askCityTopic = new CityTopic(CityTopic.TYPE_ASK);
				askCityTopic.setTitle("问答");
				askCityTopic.setWebUrl(cursor.getString(1));
				askCityTopic.setPicHorUri(askPic);
				askCityTopic.setPicVerUri(askPic);
				cityTopics.add(askCityTopic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCusrsor(cursor);
		}
		return cityTopics;
	}

	/**
	 * 某个城市的推荐列表内容
	 * 
	 * @param id
	 * @param userPoiMap
	 * @return
	 */
	public CityTopicDetail getCityTopicDetailById(int id, Map<String, UserPoi> userPoiMap) {
		CityTopicDetail detail = new CityTopicDetail();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The topic's poiid column holds a comma-separated list of place ids that drives the
			// place query.
			final String sql = "SELECT id, title, description, poiid, pic1, pic2 FROM topic WHERE id = ?";
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				detail.setId(cursor.getInt(0));
				detail.setTitle(cursor.getString(1));
				detail.setDesc(cursor.getString(2));
				// "5,9,12" splits into three ids for the IN clause. A NULL poiid throws here, so
				// id, title and description are already set but the pictures are not.
				detail.setTopicPois(getTopicPoisByPoiIds(db, userPoiMap, cursor.getString(3).split(",")));
				detail.setPicVerUri("assets:///" + cursor.getString(4));
				detail.setPicHorUri("assets:///" + cursor.getString(5));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(cursor, db);
		}
		return detail;
	}

	private List<TopicPoi> getTopicPoisByPoiIds(SQLiteDatabase db, Map<String, UserPoi> userPoiMap, String[] poiIds) {
		List<TopicPoi> topicPois = new ArrayList<TopicPoi>();
		if ((poiIds != null) && (poiIds.length != 0)) {
			StringBuilder selectPoiIds = new StringBuilder();
			// Rejoins the split ids with commas and drops the last one, so the IN clause matches
			// the stored list; the ids go into the SQL unquoted.
			for (int i = 0; i < poiIds.length; i++) {
				selectPoiIds.append(poiIds[i]);
				selectPoiIds.append(",");
			}
			selectPoiIds.deleteCharAt(selectPoiIds.length() - 1);
			Cursor cursor = null;
			try {
				final String sql = "SELECT pp.id, pp.chinesename, pp.englishname, pp.localname, pp.tagtext, "
						+ "pp.beentocounts, pp.commentcounts, pp.grade, pp.lat, pp.lng, pp.mapstatus, pp.pic_s, "
						+ "pp.pic_b, pp.pic_b1, pp.pic_b2, pc.id, pc.name, pp.introduction FROM place_poi pp LEFT JOIN "
						+ "poi_category pc ON (pp.cateid = pc.id) WHERE pp.id IN (" + selectPoiIds + ")";
				// There is no ORDER BY, so places come back in the database's order, not the order
				// of poiIds. Ids with no matching row are simply absent.
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					TopicPoi tp = new TopicPoi();
					tp.setId(cursor.getInt(0));
					tp.setNameCn(cursor.getString(1));
					tp.setNameEn(cursor.getString(2));
					tp.setNameLocal(cursor.getString(3));
					tp.setTagText(cursor.getString(16) + "," + cursor.getString(4));
					tp.setBeenCount(cursor.getInt(5));
					tp.setCommentCount(cursor.getInt(6));
					tp.setRemarkGrade(cursor.getInt(7));
					tp.setLat(cursor.getDouble(8));
					tp.setLng(cursor.getDouble(9));
					tp.setLocationUseful(cursor.getInt(10));
					tp.setPic320_180(cursor.getString(11));
					tp.setPic640_360(cursor.getString(12));
					tp.setPic800_450(cursor.getString(13));
					tp.setPic1080_608(cursor.getString(14));
					PoiCategory category = new PoiCategory(cursor.getInt(15), cursor.getString(16));
					tp.setCategory(category);
					// Besides the usual list columns, topic places also carry the introduction
					// text from column 17.
					tp.setIntroduction(cursor.getString(17));
					if (userPoiMap != null) {
						UserPoi userPoi = userPoiMap.get(String.valueOf(tp.getId()));
						if (userPoi != null) {
							tp.setUserWantgo(userPoi.isWantgo());
							tp.setUserBeen(userPoi.isBeen());
						}
					}
					topicPois.add(tp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCusrsor(cursor);
			}
		}
		return topicPois;
	}

	/**
	 * 获取六个城市坐标,提供请求周边POI时使用
	 * 
	 * @return
	 */
	public double[] getCityLocations() {
		// A fixed six-slot array filled in row order. Fewer rows leave trailing zeros. A seventh
		// row throws, which is caught, so the first six values are kept.
		double[] locations = new double[6];
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			final String sql = "SELECT vlue FROM citylocation";
			cursor = db.rawQuery(sql, null);
			int index = 0;
			while (cursor.moveToNext()) {
				locations[index++] = cursor.getDouble(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursorAndDB(cursor, db);
		}
		return locations;
	}

}
