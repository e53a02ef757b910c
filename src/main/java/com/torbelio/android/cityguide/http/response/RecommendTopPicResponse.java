/*
 * Reads the recommended header picture from a successful reply whose data is an array, keeping at
 * most one entry. Only the first element becomes a RecommendTopPic and any others are ignored; the
 * result is stored through a private setter.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.db.domain.RecommendTopPic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐头图
 */
public class RecommendTopPicResponse extends QyerResponse {

	private List<RecommendTopPic>	topPicss;

	/**
	 * @return the topPic
	 */
	public List<RecommendTopPic> getTopPics() {
		return topPicss;
	}

	/**
	 * @param topPic
	 *            the topPic to set
	 */
	private void setTopPics(List<RecommendTopPic> topPic) {
		this.topPicss = topPic;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		if (isSuccess()) {
			JSONArray topPicArray = jsonObj.getJSONArray(RESP_DATA);
			List<RecommendTopPic> topPics = new ArrayList<RecommendTopPic>();

			// Only index 0 is read, so an array of three yields a one-item list and an empty array
			// yields an empty list. getJSONArray throws rather than returning null, so only the
			// length test can skip this block.
			if (topPicArray != null && topPicArray.length() > 0) {
				JSONObject topPicJsonObj = topPicArray.getJSONObject(0);
				RecommendTopPic topPic = RecommendTopPic.getRemoteInstance();
				topPic.setId(topPicJsonObj.getInt(RESP_ID));
				topPic.setRemoteCtegory(topPicJsonObj.getInt(RESP_TYPE));
				topPic.setRemotePicUri(topPicJsonObj.getString(RESP_PIC));
				topPic.setRemoteValue(topPicJsonObj.getString(RESP_VALUE));

				topPics.add(topPic);
			}

			this.setTopPics(topPics);
		}
	}
}
