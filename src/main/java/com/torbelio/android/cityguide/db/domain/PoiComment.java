/*
 * Carries one comment's author, text, rating and time. The string setters turn null into "", so
 * the string getters never return null.
 */
package com.torbelio.android.cityguide.db.domain;

/**
 * A comment on a POI. star is on the doubled scale (whole stars x 2); time is already formatted
 * as yyyy-MM-dd. text is never null.
 */
public class PoiComment extends DBBaseDomain {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Id of the commenting user, apart from the comment's own id.
	 */
	private int					uid;
	private String				text				= "";
	private String				time				= "";
	/** 服务器返回的点评时间 */
	private long				dateTime;
	/**
	 * For example, 7 means three and a half stars and 10 means five stars.
	 */
	private int					star;
	private String				userName			= "";
	private String				headIconUrl			= "";

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Null becomes "", matching the field's starting value.
		this.text = text != null ? text : "";
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time != null ? time : "";
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName != null ? userName : "";
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl != null ? headIconUrl : "";
	}
}
