/*
 * Handles replies to adding or removing place marks, adding nothing to the parent's parsing.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi 添加至去过、想去、删除去过、想去
 */
public class PoiFeelingResponse extends QyerResponse {

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
	}

}
