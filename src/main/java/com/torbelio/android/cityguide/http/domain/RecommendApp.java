/*
 * Holds a recommended app's four strings, fixed by the constructor; RecommendAppResponse builds it
 * and RecommendAppAdapter shows it.
 */
package com.torbelio.android.cityguide.http.domain;

/**
 * A recommended app of another maker: title, description, icon address and the link it opens.
 */
public class RecommendApp extends HttpBaseDomain {

	private static final long	serialVersionUID	= 1L;

	private String				title;
	private String				desc;
	private String				picUrl;
	private String				link;

	/**
	 * No null mapping; values are stored as passed.
	 */
	public RecommendApp(String title, String desc, String picUrl, String link) {
		this.title = title;
		this.desc = desc;
		this.picUrl = picUrl;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getLink() {
		return link;
	}
}
