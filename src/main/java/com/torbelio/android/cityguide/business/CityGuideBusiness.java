/*
 * Front end for the city guide data: every query and write except the recommended top pictures is
 * passed straight to a CityGuideDao built from the constructor's Context. The top-picture list is
 * kept instead as one stored object in a file under the app's private files directory. Callers
 * build one instance, use the query and save methods, and call releaseDataBase to close the
 * database the DAO holds.
 */
package com.torbelio.android.cityguide.business;

import android.content.Context;

import com.torbelio.android.cityguide.db.CityGuideDao;
import com.torbelio.android.cityguide.db.domain.CityIntroduction;
import com.torbelio.android.cityguide.db.domain.CityTopicDetail;
import com.torbelio.android.cityguide.db.domain.MainRecommendData;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.android.cityguide.db.domain.PoiDetail;
import com.torbelio.android.cityguide.db.domain.PoiName;
import com.torbelio.android.cityguide.db.domain.RecommendTopPic;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.lib.util.IOUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CityGuideBusiness {

	/**
	 * File name inside mSaveDir, shared by the save and read methods so both address the same
	 * file.
	 */
	private final String	RECOMMEND_TOP_PIC_FILE_NAME	= "recommendTopPics";

	private File			mSaveDir;
	private CityGuideDao	mCityGuideDao;

	public CityGuideBusiness(Context context) {
		// getFilesDir is app-private internal storage, so the stored top-picture list does not
		// depend on external storage being mounted.
		mSaveDir = context.getFilesDir();
		mCityGuideDao = new CityGuideDao(context);
	}

	public MainRecommendData getMainRecommendData(String cityName) {
		return mCityGuideDao.getMainRecommendData(cityName);
	}

	public void saveRecommendTopPics(List<RecommendTopPic> remoteRtps) {
		// Writes the whole list as a single object to the same file that getRecommendTopPics reads
		// back.
		File f = new File(mSaveDir, RECOMMEND_TOP_PIC_FILE_NAME);
		IOUtil.writeObj(remoteRtps, f);
	}

	public List<RecommendTopPic> getRecommendTopPics() {
		File f = new File(mSaveDir, RECOMMEND_TOP_PIC_FILE_NAME);
		// Returns null, not an empty list, when nothing has been saved yet; the cast checks only
		// that the object is a List, not its element type.
		return f.exists() ? (List<RecommendTopPic>) IOUtil.readObj(f) : null;
	}

	public List<CityIntroduction> getCityIntroductions() {
		return mCityGuideDao.getCityIntroductions();
	}

	public boolean checkPoiExistsById(int poiid) {
		return mCityGuideDao.checkPoiExistsById(poiid);
	}

	public List<PoiComment> getPoiCommentsByPoiId(int poiid) {
		return mCityGuideDao.getPoiCommentsByPoiId(poiid);
	}

	public List<PoiComment> getPoiCommentsByUidPoiid(int uid, int poiid) {
		return mCityGuideDao.getPoiCommentsByUidPoiid(uid, poiid);
	}

	public void savePoiBeenStatus(int pid, boolean isBeen) {
		mCityGuideDao.savePoiBeenStatus(pid, isBeen);
	}

	public void saveUserPoiComment(User user, int pid, int rating, String content) {
		mCityGuideDao.saveUserPoiComment(user, pid, rating, content);
	}

	public PoiComment getPoiCommentByUidPid(int uid, int pid) {
		return mCityGuideDao.getPoiCommentByUidPid(uid, pid);
	}

	public void releaseDataBase() {
		// Closes the database behind the shared DAO that every query method in this class goes
		// through.
		mCityGuideDao.closeDataBase();
	}

	public List<PoiName> getPoiNamesBySearcheKey(String searchKey) {
		return mCityGuideDao.getPoiNamesBySearcheKey(searchKey);
	}

	public List<Poi> getAllPois(Map<String, UserPoi> userPoiMap) {
		// Same DAO query as getAllPoisLocUseful; the boolean passed is the only difference, false
		// here and true there.
		return mCityGuideDao.getAllPois(userPoiMap, false);
	}

	public List<Poi> getAllPoisLocUseful(Map<String, UserPoi> userPoiMap) {
		return mCityGuideDao.getAllPois(userPoiMap, true);
	}

	public List<Poi> getPoisByCategory(int category, Map<String, UserPoi> userPoiMap) {
		// Mirrors getPoisByCategoryLocUseful with the boolean set to false; the user POI map is
		// handed through unchanged.
		return mCityGuideDao.getPoisByCategory(category, userPoiMap, false);
	}

	public List<Poi> getPoisByCategoryLocUseful(int category, Map<String, UserPoi> userPoiMap) {
		return mCityGuideDao.getPoisByCategory(category, userPoiMap, true);
	}

	public List<Poi> getNearPoisByCategory(int centerPoiId, double lat, double lng, int category, Map<String, UserPoi> userPoiMap) {
		// Unlike the other category queries, this passes no location flag and instead takes a
		// centre POI id and coordinates.
		return mCityGuideDao.getNearPoisByCategory(centerPoiId, lat, lng, category, userPoiMap);
	}

	public List<Poi> getPoisByUserWantgo(Map<String, UserPoi> userPoiMap) {
		return mCityGuideDao.getPoisByUserWantgo(userPoiMap);
	}

	/**
	 * 获取poi信息
	 */
	public PoiDetail getPoiDetailById(int poiid, int uid, UserPoi userPoi) {
		return mCityGuideDao.getPoiDetailById(poiid, uid, userPoi);
	}

	public CityTopicDetail getCityTopicDetailByTopicId(int topicId, Map<String, UserPoi> userPoiHashMap) {
		return mCityGuideDao.getCityTopicDetailById(topicId, userPoiHashMap);
	}

	public double[] getCityLocations() {
		// The array comes back from the DAO as is; the order of its values is set there.
		return mCityGuideDao.getCityLocations();
	}

}
