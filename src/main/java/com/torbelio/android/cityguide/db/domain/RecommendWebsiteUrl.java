/*
 * Carries two website addresses, one for bbs and one for ask, and keeps both non-null by storing
 * null as an empty string.
 */
package com.torbelio.android.cityguide.db.domain;

/**
 * bbs,ask,推荐网址域对象
 */
public class RecommendWebsiteUrl {
	private String bbsUrl = "";
	private String askUrl = "";
	
	public RecommendWebsiteUrl(){
		//empty
	}
	
	public RecommendWebsiteUrl(String bbsUrl, String askUrl){
		setBbsUrl(bbsUrl);
		setAskUrl(askUrl);
	}
	
	public String getBbsUrl() {
		return bbsUrl;
	}
	
	public void setBbsUrl(String bbsUrl) {
		if (bbsUrl == null) {
			bbsUrl = "";
		}
		this.bbsUrl = bbsUrl;
	}
	
	public String getAskUrl() {
		return askUrl;
	}
	
	public void setAskUrl(String askUrl) {
		if (askUrl == null) {
			askUrl = "";
		}
		this.askUrl = askUrl;
	}
}
