/*
 * Stores one picture address and builds the sized addresses from it on demand; the name and icon
 * setters map null to "".
 */
package com.torbelio.android.cityguide.http.domain;

/**
 * A photo of a POI's album. The server gives one picture address; the grid's 180 px and the
 * browser's 670 px versions are that address with the width appended as a last path segment.
 */
public class PoiPhoto extends HttpBaseDomain {

	private static final long	serialVersionUID	= 1L;

	private String				picUrl				= "";
	private int					authorUid;
	private String				authorName			= "";
	private String				authorIcon			= "";

	public void setPicUrl(String picUrl) {
		// Null becomes "", which getPicBySize treats as no picture.
		this.picUrl = (picUrl == null ? "" : picUrl);
	}

	public String getPic180() {
		return getPicBySize(180);
	}

	public String getPic670() {
		return getPicBySize(670);
	}

	private String getPicBySize(int size) {
		// For example, "abc" with size 180 gives "abc/180"; an empty address stays "" instead of
		// becoming "/180".
		return picUrl.length() == 0 ? "" : picUrl + "/" + size;
	}

	public void setAuthorUid(int authorUid) {
		this.authorUid = authorUid;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = (authorName == null ? "" : authorName);
	}

	public String getAuthorIcon() {
		return authorIcon;
	}

	public void setAuthorIcon(String authorIcon) {
		this.authorIcon = (authorIcon == null ? "" : authorIcon);
	}
}
