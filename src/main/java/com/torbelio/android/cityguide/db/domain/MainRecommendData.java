/*
 * Bundles two lists, recommended top pictures and city topics, so callers can pass them together.
 * The setters keep the given list references as they are, with no copying or null handling.
 */
package com.torbelio.android.cityguide.db.domain;

import java.util.List;

public class MainRecommendData {

	private List<RecommendTopPic>	recommendTopPics;
	private List<CityTopic>			cityTopics;

	public void setRecommendTopPics(List<RecommendTopPic> recommendTopPics) {
		this.recommendTopPics = recommendTopPics;
	}

	public List<RecommendTopPic> getRecommendTopPics() {
		return recommendTopPics;
	}

	public void setCityTopics(List<CityTopic> cityTopics) {
		this.cityTopics = cityTopics;
	}

	public List<CityTopic> getCityTopics() {
		return cityTopics;
	}

}
