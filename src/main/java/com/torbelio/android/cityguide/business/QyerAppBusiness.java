/*
 * Saves the app list by writing the whole list object to one file, and reads it back with an
 * unchecked cast. Only lists written by saveQyerApps belong in that file.
 */
package com.torbelio.android.cityguide.business;

import android.content.Context;

import com.torbelio.android.cityguide.http.domain.QyerApp;
import com.torbelio.lib.util.IOUtil;

import java.io.File;
import java.util.List;

/**
 * Keeps the last "more apps" list from the server in a file in the app's internal files
 * directory, so the grid can be shown before (or without) a response.
 */
public class QyerAppBusiness {

	/**
	 * The same name is used for every save, so each save replaces the last.
	 */
	private final String	QYER_APPS_FILE_NAME	= "qyerApps";

	private File			mSaveDir;

	public QyerAppBusiness(Context context) {
		// The app's private files directory, kept across launches.
		mSaveDir = context.getFilesDir();
	}

	public void saveQyerApps(List<QyerApp> apps) {
		IOUtil.writeObj(apps, new File(mSaveDir, QYER_APPS_FILE_NAME));
	}

	/** null when nothing has been saved yet. */
	@SuppressWarnings("unchecked")
	public List<QyerApp> getQyerApps() {
		File f = new File(mSaveDir, QYER_APPS_FILE_NAME);
		// The exists check makes a first run return null rather than calling readObj.
		return f.exists() ? (List<QyerApp>) IOUtil.readObj(f) : null;
	}
}
