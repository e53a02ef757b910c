/*
 * Global settings held as static fields and read across the app. A few are final constants, but
 * most are mutable so an app can overwrite them before use, for example in
 * CityGuideContext.onInitCityGuideConfig, which runs first in onCreate.
 */
package com.torbelio.android.cityguide.context;

public class CityGuideConfig {

	public static final String	ASSETS_DB_CITYGUIDE		= "city_guide.db";												// assets里数据库

	public static final String	ASSETS_ZIP_MAP			= "map.zip";													// assets里的数据地图
	public static final String	MAP_DIR					= "qyer/cityguide/.map/";										// 地图存放目录
	/**
	 * Not final, unlike the asset and directory names around it, so it can be changed at runtime.
	 */
	public static String		MAP_NAME				= "map";														// 离线地图名称

	public static final int		CITY_MAP_AREA_ONLINE_SINGLE_POI_ZOOM		= 15;										// 单个poi的地图缩放比例

	/**
	 * The bounds and centre start at zero and are read by CityGuideContext.initCityArea during
	 * startup, so they must be set before then to describe a real city area.
	 */
	public static double		CITY_AREA_LAT_SOUTH		= 0;											// 城市区域，南边界纬度
	public static double		CITY_AREA_LAT_NORTH		= 0;										    // 城市区域，北边界纬度
	public static double		CITY_AREA_LNG_EAST		= 0;											// 城市区域，东边界经度
	public static double		CITY_AREA_LNG_WEST		= 0;											    // 城市区域，西边界经度
	public static double		CITY_AREA_CENTER_LAT	= 0;											    // 离线地图初始纬度
	public static double		CITY_AREA_CENTER_LNG	= 0;											    // 离线地图初始经度


	/**
	 * City identifiers start empty; nothing in this class fills them.
	 */
	public static String		CITY_ID 	    		= "";											// 城市id
	public static String		CITY_NAME   		= "";										// 城市name
	public static String		CITY_YAHOO_WEATHER_ID   = "";									// 查询天气id

	/**
	 * Service keys and secrets start empty here; the redirect addresses are the only entries in
	 * this group with preset values.
	 */
	public static String		APP_ID_QYER	 		    = "";                                           // 穷游网APP id
    public static String		APP_KEY_QYER   			= "";                                           // qyer key
    public static String		APP_SEC_QYER   			= "";                                           // qyer sec
    public static String		APP_PACKAGE_ID_QYER 	= "";
    public static String		APP_KEY_TECENT 			= "";                                           // 腾讯微博
	public static String		APP_SEC_TECENT 			= "";                                           // 腾讯微博
	public static String		APP_REDIRECTURL_TENCENT = "www.guide-portal.example";                   // 腾讯微博回调地址
    public static String		APP_KEY_WEIXIN 			= "";                                           // 微信
    public static String        APP_SEC_WEIXIN          = "";                                           // 微信
    public static String		APP_KEY_WEIBO_SINA 		= "";                                           // 新浪微博
	public static String		APP_SEC_WEIBO_SINA 		= "";                                           // 新浪微博
	public static String		APP_REDIRECTURL_WEIBO_SINA = "http://www.guide-portal.example";         // 新浪微博回调地址


    /**
     * Reset zooms of 10 for the offline and online maps, compared with the fixed single-POI zoom
     * of 15 above.
     */
    public static int	CITY_MAP_AREA_OFFLINE_MAP_RESET_ZOOM	= 10;  // 离线地图，默认的屏幕缩放比例
    public static int	CITY_MAP_AREA_ONLINE_MAP_RESET_ZOOM    = 10;  // 在线地图，默认的屏幕缩放比例

    public static String		HOME_DIR						= "qyer/cityguide/";				// SD卡应用主目录
    public static String		TAG								= "cityguide";

    public static int 			ICON_RES						= 0x0;								// 图标资源

    /**
     * Turned off at startup by CityGuideContext.initChannel when the build's channel is in the
     * disabled list; nothing shown sets it back to true.
     */
    public static  boolean      QYER_RECOMMEND_MODULE_ENABLED   = true;
}
