/*
 * Collects the JSON key names that the response parsers read. Interface fields are implicitly
 * public, static and final, and classes that implement the interface, directly or through a
 * parent, can use them unqualified. Some constants share one key: RESP_ID and RESP_ENTITY_ID are
 * both id, RESP_AVATAR and RESP_AUTHOR_ICON are both avatar, and RESP_URL and RESP_MAP_URL are
 * both url.
 */
package com.torbelio.android.cityguide.http.response;

/**
 * 响应参数
 */
public interface ResponseParams {

	/** 状态 */
	final String	RESP_STATUS				= "status";
	/** 数据 */
	final String	RESP_DATA				= "data";
	/**
	 * user_info is spelled with an underscore, unlike RESP_USERINFO's userinfo, which is the key
	 * the login parser reads.
	 */
	final String	RESP_USER_INFO			= "user_info";
	final String	RESP_USERNAME			= "username";

	final String	RESP_AVATAR				= "avatar";
	/**
	 * lists, in the plural, holds the city hotel array; RESP_LIST below is the singular list.
	 */
	final String	RESP_LISTS				= "lists";
	final String	RESP_COUNTS				= "counts";
	final String	RESP_DESC				= "description";
	final String	RESP_PIC_URL			= "pic_url";
	final String	RESP_ID					= "id";
	final String	RESP_TITLE				= "title";
	final String	RESP_TYPE				= "type";
	final String	RESP_VALUE				= "value";

	final String	RESP_USER				= "user";
	final String	RESP_COMMENT			= "comment";
	final String	RESP_DATETIME			= "datetime";
	final String	RESP_STAR				= "star";

	final String	RESP_INFO				= "info";
	final String	RESP_CONTENT			= "content";
	final String	RESP_ADDTIME			= "addtime";

	final String	RESP_ENTITY_ID			= "id";

	final String	RESP_NAME_CN			= "cn_name";
	final String	RESP_NAME_EN			= "en_name";
	final String	RESP_PIC				= "pic";
	final String	RESP_GRADE				= "grade";

	final String	RESP_LOWER_PRICE_RMB	= "lower_price_rmb";

	final String	RESP_NUM				= "num";

	final String	RESP_SPACE				= "space";

	final String	RESP_DISTANCE			= "distance";

	final String	RESP_BOOKING_URL		= "booking_url";

	final String	RESP_BOOKING_ID			= "booking_id";

	final String	RESP_LATITUDE			= "latitude";

	final String	RESP_LONGITUDE			= "longitude";

	final String	RESP_LOWER_PRICE		= "lower_price";

	/**
	 * currencycode has no underscore, unlike most of the multi-word keys here.
	 */
	final String	RESP_CURRENCY_CODE		= "currencycode";

	final String	RESP_TOTAL_NUMBER		= "total_number";

	final String	RESP_PHOTO_LIST			= "photo_list";

	final String	RESP_AUTHOR_UID			= "author_uid";

	final String	RESP_AUTHOR_NAME		= "author_name";

	/**
	 * Same key as RESP_AVATAR, so photo authors' icons are read from avatar.
	 */
	final String	RESP_AUTHOR_ICON		= "avatar";

	final String	RESP_URL				= "url";

	/** app */
	final String	RESP_THUMB				= "thumb";

	final String	RESP_APP_NAME			= "app_name";

	final String	RESP_APPSTORE_URL		= "appstore_url";

	final String	RESP_SUBNAME			= "sub_name";

	final String	RESP_PACKAGE			= "package";

	/** 登录 */
	final String	RESP_UID				= "uid";

	final String	RESP_ACCESS_TOKEN		= "access_token";

	final String	RESP_EXPIRES_IN			= "expires_in";

	final String	RESP_USERINFO			= "userinfo";

	final String	RESP_EMAIL				= "email";

	final String	RESP_SCOPE				= "scope";

	final String	RESP_CHART				= "chart";

	final String	RESP_LINK				= "link";

	final String	RESP_LIST				= "list";

	/** poi Been/Wantgo */
	final String	RESP_PLANTO				= "planto";

	/**
	 * Pairs with planto; the feeling list reply holds arrays under these keys, while the status
	 * reply holds 0 or 1 integers.
	 */
	final String	RESP_BEENTO				= "beento";

	/** 地图 */
	final String	RESP_SIZE				= "size";

	final String	RESP_CATEGORY			= "category";

	/**
	 * Same key as RESP_URL.
	 */
	final String	RESP_MAP_URL			= "url";

}
