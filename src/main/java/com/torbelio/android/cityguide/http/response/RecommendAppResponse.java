/*
 * After a success status, reads "data" as an array and turns every element into a RecommendApp.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.RecommendApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐应用: on success "data" is an array of apps with title, description, pic_url and link.
 */
public class RecommendAppResponse extends QyerResponse {

	private List<RecommendApp>	apps;

	public List<RecommendApp> getApps() {
		return apps;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		if (isSuccess()) {
			// getJSONArray throws if "data" is not an array.
			JSONArray appArray = jsonObj.getJSONArray(RESP_DATA);
			List<RecommendApp> list = new ArrayList<RecommendApp>(appArray.length());
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject appObj = appArray.getJSONObject(i);
				// All four keys are required; if one is missing, this throws and apps stays null.
				list.add(new RecommendApp(appObj.getString(RESP_TITLE), appObj.getString(RESP_DESC), appObj
						.getString(RESP_PIC_URL), appObj.getString(RESP_LINK)));
			}
			// Set after the loop, so apps is never a partial list.
			apps = list;
		}
	}
}
