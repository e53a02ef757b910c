/*
 * Holds one city topic record: a type code from the four TYPE_ constants, a title, two
 * list-picture URIs, a web URL, an order number and a POI count. The type is fixed at construction
 * because its setter is private. Every string setter turns null into an empty string, so the
 * string getters never return null.
 */
package com.torbelio.android.cityguide.db.domain;

public class CityTopic extends DBBaseDomain {

	public static final int		TYPE_POI	= 0;
	public static final int		TYPE_FORUM	= 1;
	public static final int		TYPE_ASK	= 2;
	public static final int		TYPE_INTRO	= 3;

	private int					id;
	/** 话题类型 */
	private int					type				= TYPE_POI;
	/** topic名称 */
	private String				title				= "";
	/** 横屏列表图片 */
	private String				picHorUri			= "";
	/** 竖屏列表图片 */
	private String				picVerUri			= "";
	private String				webUrl				= "";
	private int					orderNum;
	/** POI话题下POI个数 */
	private int					poiCount;

	public CityTopic() {
		super();
	}

	/**
	 * This is the only way to give a topic a type other than TYPE_POI. The value is stored without
	 * being checked against the constants.
	 */
	public CityTopic(int topicType) {
		super();
		setType(topicType);
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	private void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title != null ? title : "";
	}

	public void setPoiCount(int poiCount) {
		this.poiCount = poiCount;
	}

	public int getPoiCount() {
		return poiCount;
	}

	public String getPicHorUri() {
		return picHorUri;
	}

	public void setPicHorUri(String picHorUri) {
		this.picHorUri = picHorUri != null ? picHorUri : "";
	}

	public String getPicVerUri() {
		return picVerUri;
	}

	public void setPicVerUri(String picVerUri) {
		this.picVerUri = picVerUri != null ? picVerUri : "";
	}

	/** 话题url */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl != null ? webUrl : "";
	}

	public String getWebUrl() {
		return webUrl;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

}
