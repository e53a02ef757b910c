/*
 * Builds the list of cover pictures for a place from a successful reply whose data is a JSON
 * array. Each element supplies an id, type, picture URL and value, which go into a RecommendTopPic
 * obtained from getRemoteInstance. The finished list replaces poiCovers only after every element
 * has parsed.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.db.domain.RecommendTopPic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi封面
 */
public class PoiCoverResponse extends QyerResponse {

	/**
	 * Null until a successful reply has been parsed or setPoiCovers has been called.
	 */
	private List<RecommendTopPic>	poiCovers;

	/**
	 * @return the poiCovers
	 */
	public List<RecommendTopPic> getPoiCovers() {
		return poiCovers;
	}

	/**
	 * @param poiCovers
	 *            the poiCovers to set
	 */
	public void setPoiCovers(List<RecommendTopPic> poiCovers) {
		this.poiCovers = poiCovers;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		if (isSuccess()) {
			// Here data is an array, not an object, and getJSONArray throws if it is anything
			// else.
			JSONArray coverArray = jsonObj.getJSONArray(RESP_DATA);

			// An empty array gives an empty list, not null.
			List<RecommendTopPic> covers = new ArrayList<RecommendTopPic>(5);
			RecommendTopPic cover = null;
			for (int i = 0; i < coverArray.length(); i++) {
				JSONObject coverJsonObj = coverArray.getJSONObject(i);
				cover = RecommendTopPic.getRemoteInstance();
				cover.setId(coverJsonObj.getInt(RESP_ID));
				cover.setRemoteCtegory(coverJsonObj.getInt(RESP_TYPE));
				cover.setRemotePicUri(coverJsonObj.getString(RESP_PIC));
				cover.setRemoteValue(coverJsonObj.getString(RESP_VALUE));
				covers.add(cover);
			}
			this.setPoiCovers(covers);
		}
	}
}
