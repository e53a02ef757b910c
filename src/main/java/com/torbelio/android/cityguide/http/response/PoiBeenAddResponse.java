/*
 * Parses a reply by reading the url_180 string from its photo object, keeping an empty string when
 * there is none.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * poi去过添加
 */
public class PoiBeenAddResponse extends QyerResponse {

	private String	photo_180	= "";

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		// Data is read without an isSuccess check, so any reply lacking a data object throws here.
		JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
		// isNull is true for both a missing key and an explicit JSON null, so either one leaves
		// the photo at its earlier value.
		if (!dataJsonObj.isNull("photo")) {
			JSONObject photoJsonObj = dataJsonObj.getJSONObject("photo");
			this.setPhoto180(photoJsonObj.getString("url_180"));
		}
	}

	/**
	 * @param photoUrl
	 *            the photo_180 to set
	 */
	public void setPhoto180(String photoUrl) {
		// Null is stored as an empty string, so getPhoto180 does not return null.
		this.photo_180 = (photoUrl == null ? "" : photoUrl);
	}

	/**
	 * @return the photo_180
	 */
	public String getPhoto180() {
		return photo_180;
	}

}
