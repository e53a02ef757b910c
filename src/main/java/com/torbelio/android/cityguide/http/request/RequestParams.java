/*
 * Constants shared by the request builders in RequestUtil, in three groups: fixed values (VAL_),
 * endpoint addresses (URL_) and form field names (REQ_). RequestUtil implements this interface so
 * it can use them unqualified, and each request pairs a REQ_ key with either a VAL_ constant or
 * caller data. Several VAL_ values are read from CityGuideConfig when the interface is
 * initialised, so a change there reaches every request that sends them.
 */
package com.torbelio.android.cityguide.http.request;

import com.torbelio.android.cityguide.context.CityGuideConfig;

public interface RequestParams {

	/**
	 * Sent under REQ_CITY_GUIDE_ID, only by getRecommendPoiCovers.
	 */
	String VAL_CITY_GUIDE_ID				= CityGuideConfig.APP_ID_QYER;

	/**
	 * The same city value goes out under two different keys: REQ_CITYID in getFeelingTask and
	 * REQ_CITY_ID in getCityHotelList.
	 */
	String VAL_CITY_ID						= CityGuideConfig.CITY_ID;//城市ID
	String VAL_CLIENT_ID					= CityGuideConfig.APP_KEY_QYER;
	/**
	 * Sent under the plain "id" key (REQ_ID), only by getMapUrl.
	 */
	String VAL_ID							= CityGuideConfig.APP_PACKAGE_ID_QYER;

	String VAL_CLIENT_SECRET				= CityGuideConfig.APP_SEC_QYER;//客户端密钥
	String VAL_DEVICE_TYPE_ANDROID			= "3";// device type android
	String VAL_APP_VERSION_ALL				= "all";//应用版本,all表示所有版本
	/**
	 * Sent as grant_type by getLogin only.
	 */
	String VAL_GRANT_TYPE					= "password";
	/**
	 * VAL_OPER_* picks which mark an add_feeling request edits, and VAL_OPT_* is chosen from the
	 * caller's isAdd flag: true sends "2", false sends "1".
	 */
	String VAL_OPER_WANTGO					= "planto";
	String VAL_OPER_BEENTO					= "beento";
	String VAL_OPT_ADD						= "2";
	String VAL_OPT_CANCEL					= "1";
	/**
	 * The city id from CityGuideConfig is concatenated inside the single quotes once, at class
	 * initialisation, so the query is fixed for the whole process; it is sent as the q parameter.
	 */
	String VAL_YAHOO_WEATHER_SELECT			= "select * from rss where url='http://xml.weather.yahoo.com/forecastrss/"+CityGuideConfig.CITY_YAHOO_WEATHER_ID+"'";

	/**
	 * Every first-party endpoint appends a path to URL_BASE, which ends in a slash, so the paths
	 * below must not begin with one.
	 */
	String URL_BASE 						= "https://open.torbelio.com/";
	String URL_QYER_MORE_APP 				= URL_BASE + "app/relations";
	String URL_RECOMMEND_APP 				= URL_BASE + "app/out_relations";
	String URL_FEEDBACK 					= URL_BASE + "app_feedback/add";
	String URL_GETADVERT 					= URL_BASE + "app/get_ad";
	String URL_GET_PUSH 					= URL_BASE + "app/get_push";
	String URL_GET_NEAR_HOTEL 				= URL_BASE + "poi/get_near_hotel";
	String URL_GET_POI_PHOTO 				= URL_BASE + "poi/get_pic_list";
	String URL_GET_USER_FEELING 			= URL_BASE + "poi/get_user_feeling";
	String URL_ADD_FEELING 					= URL_BASE + "poi/add_feeling";
	String URL_ADD_FEELING_3IN1 			= URL_BASE + "poi/three_in_one";
	String URL_GET_RECOMMEND_POICOVERS 		= URL_BASE + "city/guide/top_pic/get_list";
	String URL_REGISTER 					= URL_BASE + "user/register";
	String URL_LOGIN 						= URL_BASE + "user/login";
	String URL_GET_FEELING 					= URL_BASE + "poi/get_feeling";
	String URL_LOGIN_ACCESSTOKEN	 		= URL_BASE + "access_token";
	String URL_POI_UPLOAD_PHOTO 			= URL_BASE + "album/photo/upload";
	String URL_POI_COMMENT_EDIT 			= URL_BASE + "poi/comment/post";
	String URL_POI_CITY_HOTEL 				= URL_BASE + "poi/get_city_hotel";
	String URL_POI_RECOMMEND_TOP_PIC 		= URL_BASE + "city/guide/top_pic/get_business_pos";
	String URL_GET_MAP_URL 					= URL_BASE + "city/guide/common/get_map_url";
	String URL_FORCE_UPDATE					= URL_BASE + "app/verify_version";

	/**
	 * Lies outside URL_BASE, and requests to it carry no client credentials.
	 */
	String URL_YAHOO_WEATHER				= "http://query.yahooapis.com/v1/public/yql";
	
	String REQ_APP_VERSION 					= "app_version";
	String REQ_OPER 						= "oper";
	String REQ_OPT 							= "opt";
	String REQ_CONTENT 						= "content";
	String REQ_USERNAME 					= "username";
	String REQ_PASSWORD 					= "password";
	String REQ_EMAIL 						= "email";
	String REQ_DEVICE_ID 					= "device_id";
	String REQ_MODIFIED 					= "modified";
	String REQ_GRANT_TYPE 					= "grant_type";
	String REQ_DEVICE_TYPE 					= "device_type";
	String REQ_DEVICE_NUMBER 				= "device_number";
	String REQ_CLIENT_SECRET 				= "client_secret";
	String REQ_CLIENT_ID 					= "client_id";
	String REQ_UID 							= "uid";
	String REQ_POI_ID 						= "poi_id";
	String REQ_ID 							= "id";
	/**
	 * Endpoints differ in the key spelling they use: getUserPoiStatus and the add_feeling builders
	 * send "poiid", while the others, including the three_in_one request, send "poi_id".
	 */
	String REQ_POIID 						= "poiid";
	String REQ_COMMENT						= "comment";
	String REQ_CITYID 						= "cityid";
	String REQ_GRADE 						= "grade";
	String REQ_COUNT 						= "count";
	String REQ_PAGE 						= "page";
	String REQ_PHOTO 						= "photo";
	String REQ_CITY_GUIDE_ID 				= "city_guide_id";
	String REQ_CITY_ID 						= "city_id";
	String REQ_STAR 						= "star";
	/**
	 * The user's access token always travels under the key "oauth_token"; the share builders in
	 * RequestUtil use their own literal "access_token" key instead.
	 */
	String REQ_ACCESS_TOKEN 				= "oauth_token";
	String REQ_POI_PHOTO_MAX_ID 			= "max_id";
	String REQ_YAHOO_WEATHER_Q				= "q";
	String REQ_ACCOUNT_S					= "account_s";
	String REQ_VERSION 						= "version";
	String REQ_APP_NAME						= "app_name";

}
