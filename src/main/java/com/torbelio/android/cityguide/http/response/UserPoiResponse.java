package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi去过、想去状态返回
 */
public class UserPoiResponse extends QyerResponse {

	private boolean	wantgo;
	private boolean	been;

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		// Not gated on isSuccess; "data" and both flags are required, and a missing one throws.
		JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
		{
			// Only the value 1 sets a flag; 0, 2 or any other value clears it.
			this.setWantgo(dataJsonObj.getInt(RESP_PLANTO) == 1 ? true : false);
			this.setBeen(dataJsonObj.getInt(RESP_BEENTO) == 1 ? true : false);
		}
	}

	/**
	 * @return the wantgo
	 */
	public boolean isWantgo() {
		return wantgo;
	}

	/**
	 * @param wantgo
	 *            the wantgo to set
	 */
	public void setWantgo(boolean wantgo) {
		this.wantgo = wantgo;
	}

	/**
	 * @return the been
	 */
	public boolean isBeen() {
		return been;
	}

	/**
	 * @param been
	 *            the been to set
	 */
	public void setBeen(boolean been) {
		this.been = been;
	}

}
