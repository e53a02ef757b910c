/*
 * Holds one app's name, package, thumb address and store link, set once by the constructor and
 * only read after that.
 */
package com.torbelio.android.cityguide.http.domain;

/**
 * One of the maker's other apps, shown in the settings screen's grid.
 */
public class QyerApp extends HttpBaseDomain {

	private static final long	serialVersionUID	= 1L;

	private String				subName;
	private String				packageName;
	private String				thumb;
	private String				appstoreUrl;

	/**
	 * Values are stored as passed, null included.
	 */
	public QyerApp(String subName, String packageName, String thumb, String appstoreUrl) {
		this.subName = subName;
		this.packageName = packageName;
		this.thumb = thumb;
		this.appstoreUrl = appstoreUrl;
	}

	public String getSubName() {
		return subName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAppstoreUrl() {
		return appstoreUrl;
	}
}
