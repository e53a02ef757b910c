/*
 * Reads only "ret" and bases isSuccess on it.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ空间分享 sent from the offline queue: the Qzone reply carries "ret" (0 = shared) and "msg",
 * no status.
 */
public class TencentAddShareResp extends QyerResponse {

	/**
	 * -1 until parsed, so an unparsed reply counts as failed.
	 */
	private int	ret	= -1;

	@Override
	public boolean isSuccess() {
		return ret == 0;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		// super is not called, so status and info stay at their defaults.
		ret = jsonObj.getInt("ret");
	}
}
