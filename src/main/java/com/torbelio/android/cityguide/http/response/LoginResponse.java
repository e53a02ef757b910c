/*
 * Reads the base status first and, only on success, the login data into its fields. A missing
 * required key throws and stops parsing, leaving the fields as they were when the exception was
 * thrown.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: on success "data" holds uid, access_token, expires_in (seconds) and user_info with the
 * user name and avatar.
 */
public class LoginResponse extends QyerResponse {

	private int		uid;
	private String	accessToken	= "";
	private long	expiresIn;
	private String	userName	= "";
	private String	avatar		= "";

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		// Must run first so that isSuccess reflects this reply.
		super.onSetDataFromJsonObj(jsonObj);
		if (isSuccess()) {
			// getJSONObject throws JSONException if "data" is absent; QyerResponse.setDataFromJson
			// catches it.
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
			setUid(dataJsonObj.getInt(RESP_UID));
			setAccessToken(dataJsonObj.getString(RESP_ACCESS_TOKEN));
			setExpiresIn(dataJsonObj.getLong(RESP_EXPIRES_IN));
			JSONObject userInfoJsonObj = dataJsonObj.getJSONObject(RESP_USER_INFO);
			setUserName(userInfoJsonObj.getString(RESP_USERNAME));
			// optString gives "" when the avatar is missing, so this is the only optional key.
			avatar = userInfoJsonObj.optString(RESP_AVATAR);
		}
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}
}
