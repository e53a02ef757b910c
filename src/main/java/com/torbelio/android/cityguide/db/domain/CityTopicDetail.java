/*
 * Extends a city topic with a description and its POI list, and keeps the inherited POI count tied
 * to that list.
 */
package com.torbelio.android.cityguide.db.domain;

import com.torbelio.lib.util.CollectionUtil;

import java.util.List;

public class CityTopicDetail extends CityTopic {

	private static final long	serialVersionUID	= 1L;

	private String				desc				= "";
	private List<TopicPoi>	topicPois;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc != null ? desc : "";
	}

	public List<TopicPoi> getTopicPois() {
		return topicPois;
	}

	/**
	 * The count is derived here: a three-item list sets it to 3, and a list that CollectionUtil
	 * reports as empty sets it to 0.
	 */
	public void setTopicPois(List<TopicPoi> topicPois) {
		this.topicPois = topicPois;
		if (CollectionUtil.isEmpty(topicPois)) {
			super.setPoiCount(0);
		} else {
			super.setPoiCount(topicPois.size());
		}
	}
}
