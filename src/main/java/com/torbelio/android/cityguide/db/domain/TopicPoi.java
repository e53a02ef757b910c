/*
 * Extends Poi with an introduction text that starts empty, and whose setter stores null as an
 * empty string.
 */
package com.torbelio.android.cityguide.db.domain;

public class TopicPoi extends Poi{
	private static final long	serialVersionUID	= 1L;
	
	String		introduction	= "";
	
	public void setIntroduction(String introduction) {
		if (introduction == null) {
			introduction = "";
		}
		this.introduction = introduction;
	}
	
	public String getIntroduction() {
		return introduction;
	}
}
