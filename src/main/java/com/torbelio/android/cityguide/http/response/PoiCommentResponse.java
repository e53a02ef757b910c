/*
 * Turns the reply to a posted place comment into one PoiComment holding its id, text, time, star
 * rating, and the poster's name and avatar URL.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.db.domain.PoiComment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表点评
 */
public class PoiCommentResponse extends QyerResponse {

	private PoiComment	poiComment;

	/**
	 * @return the poiComment
	 */
	public PoiComment getPoiComment() {
		return poiComment;
	}

	/**
	 * @param poiComment
	 *            the poiComment to set
	 */
	public void setPoiComment(PoiComment poiComment) {
		this.poiComment = poiComment;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		// Sets the status directly rather than calling the parent hook, and does so before
		// isSuccess is checked.
		this.setStatus(jsonObj.getInt(RESP_STATUS));
		if (isSuccess()) {
			JSONObject dataObj = jsonObj.getJSONObject(RESP_DATA);
			// A new comment is built only on success; otherwise the field keeps its last value,
			// which is null by default.
			poiComment = new PoiComment();
			{
				poiComment.setId(dataObj.getInt(RESP_ID));
				poiComment.setText(dataObj.getString(RESP_COMMENT));
				poiComment.setDateTime(dataObj.getLong(RESP_DATETIME));
				poiComment.setStar(dataObj.getInt(RESP_STAR));

				// The poster's name and avatar come from a nested user object, which must be
				// present or the parse throws.
				JSONObject userObj = dataObj.getJSONObject(RESP_USER);
				poiComment.setUserName(userObj.getString(RESP_USERNAME));
				poiComment.setHeadIconUrl(userObj.getString(RESP_AVATAR));
			}
		}
	}
}
