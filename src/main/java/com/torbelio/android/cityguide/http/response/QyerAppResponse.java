/*
 * Parses a successful reply whose data is an array of apps into QyerApp objects, each built from a
 * sub name, package, thumbnail and store URL. The list can also be supplied through the
 * constructor or setApps without any parsing.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.QyerApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用列表获取
 */
public class QyerAppResponse extends QyerResponse {

	/**
	 * Null unless it is set through the constructor, setApps or a successful parse.
	 */
	private List<QyerApp>	apps;

	public QyerAppResponse() {

	}

	public QyerAppResponse(List<QyerApp> apps) {
		this.apps = apps;
	}

	/**
	 * @return the apps
	 */
	public List<QyerApp> getApps() {
		return apps;
	}

	/**
	 * @param apps
	 *            the apps to set
	 */
	public void setApps(List<QyerApp> apps) {
		this.apps = apps;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		if (isSuccess()) {
			JSONArray appData = jsonObj.getJSONArray(RESP_DATA);
			List<QyerApp> apps = new ArrayList<QyerApp>(5);
			QyerApp app = null;
			JSONObject appObj = null;
			for (int i = 0; i < appData.length(); i++) {
				appObj = appData.getJSONObject(i);
				// The arguments are passed in the order sub_name, package, thumb, appstore_url,
				// and all four keys must exist or the parse throws.
				app = new QyerApp(appObj.getString(RESP_SUBNAME), appObj.getString(RESP_PACKAGE),
						appObj.getString(RESP_THUMB), appObj.getString(RESP_APPSTORE_URL));

				apps.add(app);
			}

			this.setApps(apps);
		}
	}

}
