/*
 * Parses the poll reply into a poll interval and a list of messages, and only after a success
 * status.
 */
package com.torbelio.android.cityguide.http.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息: on success "data" holds "space", the seconds until the next poll, and "list", the
 * messages, each with its text ("content") and the number shown on the notification ("chart").
 */
public class PushResponse extends QyerResponse {

	private int					space;
	/**
	 * Null unless a successful reply was parsed fully.
	 */
	private List<PushEntity>	pushEntities;

	public int getSpace() {
		return space;
	}

	public List<PushEntity> getPushEntities() {
		return pushEntities;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		if (isSuccess()) {
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);
			// optInt gives 0 when "space" is missing.
			space = dataJsonObj.optInt(RESP_SPACE);
			List<PushEntity> entities = new ArrayList<PushEntity>();
			// A missing "list" gives null, which the loop condition turns into an empty list.
			JSONArray listArray = dataJsonObj.optJSONArray(RESP_LIST);
			for (int i = 0; listArray != null && i < listArray.length(); i++) {
				JSONObject entityObj = listArray.getJSONObject(i);
				// getString throws when a message has no content, which aborts the parse; a
				// missing chart gives 0.
				entities.add(new PushEntity(entityObj.getString(RESP_CONTENT), entityObj.optInt(RESP_CHART)));
			}
			// Assigned after the loop, so a failed item leaves pushEntities null rather than half
			// filled.
			pushEntities = entities;
		}
	}

	public static class PushEntity {

		private String	content;
		private int		chart;

		public PushEntity(String content, int chart) {
			this.content = content;
			this.chart = chart;
		}

		public String getContent() {
			return content;
		}

		public int getChart() {
			return chart;
		}
	}
}
