/*
 * Splits a user's place marks into two lists of UserPoi. Ids under planto become want-to-go
 * entries, and ids under beento become visited entries. Both lists are recreated at the start of
 * every parse, so they never carry entries over from an earlier reply.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.db.domain.UserPoi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi 我的想去/去过信息列表
 */
public class PoiFeelingListResponse extends QyerResponse {

	private List<UserPoi>	wantgoPoiUsers;
	private List<UserPoi>	beenPoiUsers;

	/**
	 * @return the wantgoPoiUsers
	 */
	public List<UserPoi> getWantgoPoiUsers() {
		return wantgoPoiUsers;
	}

	/**
	 * @return the beenPoiUsers
	 */
	public List<UserPoi> getBeenPoiUsers() {
		return beenPoiUsers;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {

		// Created before the parent hook runs, so even a reply that throws or has no data leaves
		// empty lists rather than null.
		wantgoPoiUsers = new ArrayList<UserPoi>();
		beenPoiUsers = new ArrayList<UserPoi>();

		super.onSetDataFromJsonObj(jsonObj);
		// There is no isSuccess check, so data is parsed whatever the status, and missing or null
		// data yields two empty lists.
		if (!jsonObj.isNull(RESP_DATA)) {
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
			JSONArray poiJsonArray = null;
			JSONObject poiJsonObj = null;
			UserPoi poiUser = null;

			// Each key may be missing or null on its own; for example, planto [{id:3}] with no
			// beento gives one want-to-go entry with pid 3 and an empty visited list.
			if (!dataJsonObj.isNull(RESP_PLANTO)) {
				poiJsonArray = dataJsonObj.getJSONArray(RESP_PLANTO);
				for (int i = 0; i < poiJsonArray.length(); i++) {
					poiJsonObj = poiJsonArray.getJSONObject(i);
					poiUser = new UserPoi();
					poiUser.setPid(poiJsonObj.getInt(RESP_ID));
					// Only the matching flag is set; the other keeps UserPoi's default.
					poiUser.setWantgo(true);
					wantgoPoiUsers.add(poiUser);
				}
			}

			if (!dataJsonObj.isNull(RESP_BEENTO)) {
				poiJsonArray = dataJsonObj.getJSONArray(RESP_BEENTO);
				for (int i = 0; i < poiJsonArray.length(); i++) {
					poiJsonObj = poiJsonArray.getJSONObject(i);
					poiUser = new UserPoi();
					poiUser.setPid(poiJsonObj.getInt(RESP_ID));
					poiUser.setBeen(true);
					beenPoiUsers.add(poiUser);
				}
			}

		}
	}
}
