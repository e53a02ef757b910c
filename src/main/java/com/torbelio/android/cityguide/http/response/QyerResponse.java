/*
 * Parses the envelope that every API reply shares. setDataFromJson turns the text into a
 * JSONObject and passes it to onSetDataFromJsonObj, which subclasses extend.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.lib.http.response.HttpTaskJsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the app's API server: {"status": int, "info": message, "data": ...}. Status 1 is a
 * success; status 2 says the access token sent is unknown or expired. A reply that cannot be
 * parsed leaves status 0, a failure.
 */
public class QyerResponse extends HttpTaskJsonResponse implements ResponseParams {

	private static final int	STATUS_SUCCESS		= 1;
	private static final int	STATUS_TOKEN_ERROR	= 2;

	private int					status;
	private String				info				= "";

	@Override
	public void setDataFromJson(String jsonStr) {
		try {
			// Any exception, such as malformed text or a missing key, is printed and dropped; the
			// fields keep whatever was set before it.
			onSetDataFromJsonObj(new JSONObject(jsonStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads status and info; subclasses call this first, then read "data".
	 */
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		// getInt throws when "status" is missing, so status stays 0 and isSuccess is false.
		setStatus(jsonObj.getInt(RESP_STATUS));
		// isNull is true both for a missing key and for JSON null; in either case info stays "".
		if (!jsonObj.isNull(RESP_INFO)) {
			info = jsonObj.getString(RESP_INFO);
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isSuccess() {
		return status == STATUS_SUCCESS;
	}

	public boolean isToeknError() {
		return status == STATUS_TOKEN_ERROR;
	}

	public String getInfo() {
		return info;
	}
}
