package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合登录
 */
public class LoginUnitedResponse extends LoginResponse {

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		// Sets the status directly instead of calling super; every field is optional and is applied
		// only when present, so absent keys keep their earlier values.
		this.setStatus(jsonObj.getInt(RESP_STATUS));
		if (jsonObj.has(RESP_DATA)) {
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);

			if (dataJsonObj.has(RESP_UID)) {
				setUid(dataJsonObj.getInt(RESP_UID));
			}

			if (dataJsonObj.has(RESP_ACCESS_TOKEN)) {
				setAccessToken(dataJsonObj.getString(RESP_ACCESS_TOKEN));
			}

			if (dataJsonObj.has(RESP_EXPIRES_IN)) {
				setExpiresIn(dataJsonObj.getLong(RESP_EXPIRES_IN));
			}

			// The user name is nested under "userinfo", not under "user_info".
			if (dataJsonObj.has(RESP_USERINFO)) {
				JSONObject userInfoJsonObj = dataJsonObj.getJSONObject(RESP_USERINFO);
				if (userInfoJsonObj.has(RESP_USERNAME)) {
					setUserName(userInfoJsonObj.getString(RESP_USERNAME));
				}
			}
		}
	}
}
