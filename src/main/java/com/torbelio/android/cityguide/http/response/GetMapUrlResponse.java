/*
 * Reads a map's download URL and size from the data object of a successful reply; the setters are
 * private, so only this parsing fills them.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取区域地图URL
 */
public class GetMapUrlResponse extends QyerResponse {

	private String	mUrl;
	private long	mSize;

	public String getUrl() {
		return mUrl;
	}

	public long getSize() {
		return mSize;
	}

	private void setUrl(String url) {
		this.mUrl = url;
	}

	private void setSize(long size) {
		this.mSize = size;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		// A non-success reply leaves the URL null and the size 0.
		if (isSuccess()) {
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
			String url = dataJsonObj.getString(RESP_URL);
			long size = dataJsonObj.getLong(RESP_SIZE);
			setUrl(url);
			setSize(size);
		}
	}

}
