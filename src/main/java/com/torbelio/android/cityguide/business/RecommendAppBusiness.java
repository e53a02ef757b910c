/*
 * Writes the whole list of recommended apps as one object to one file and reads it back with an
 * unchecked cast. getReommendApps expects exactly what saveRecommendApps wrote.
 */
package com.torbelio.android.cityguide.business;

import android.content.Context;

import com.torbelio.android.cityguide.http.domain.RecommendApp;
import com.torbelio.lib.util.IOUtil;

import java.io.File;
import java.util.List;

/**
 * Keeps the last recommended-apps list from the server in a file in the app's internal files
 * directory, so it can be shown offline.
 */
public class RecommendAppBusiness {

	/**
	 * One fixed name, so a new save replaces the old list.
	 */
	private final String	RECOMMEND_APPS_FILE_NAME	= "recommendApps";

	private File			mSaveDir;

	public RecommendAppBusiness(Context context) {
		// The app's private files directory, kept between launches.
		mSaveDir = context.getFilesDir();
	}

	public void saveRecommendApps(List<RecommendApp> apps) {
		IOUtil.writeObj(apps, new File(mSaveDir, RECOMMEND_APPS_FILE_NAME));
	}

	/** null when nothing has been saved yet. */
	@SuppressWarnings("unchecked")
	public List<RecommendApp> getReommendApps() {
		File f = new File(mSaveDir, RECOMMEND_APPS_FILE_NAME);
		// A missing file yields null without calling readObj.
		return f.exists() ? (List<RecommendApp>) IOUtil.readObj(f) : null;
	}
}
