/*
 * Sets the static CityGuideConfig fields for one city when onInitCityGuideConfig is called; the
 * rest of the app reads its city, map and sharing settings from there.
 */
package com.torbelio.android.cityguide.context;

import com.torbelio.android.cityguide.R;

/**
 * The application class of the sample city build (named in the manifest): fills in the city's
 * settings. The bounding box and centre match the POIs of the bundled city_guide.db.
 */
public class SampleCityGuideContext extends CityGuideContext {

    @Override
    public void onInitCityGuideConfig() {
        // The city id is a string, not a number.
        CityGuideConfig.CITY_ID = "1";
        CityGuideConfig.CITY_NAME = "示例城";
        CityGuideConfig.CITY_YAHOO_WEATHER_ID = "SMPL0001_c.xml";

        // North is above south and east is above west. The centre is their midpoint: (30.10 +
        // 30.00) / 2 = 30.05 and (120.15 + 120.00) / 2 = 120.075.
        CityGuideConfig.CITY_AREA_LAT_NORTH = 30.10;
        CityGuideConfig.CITY_AREA_LAT_SOUTH = 30.00;
        CityGuideConfig.CITY_AREA_LNG_EAST = 120.15;
        CityGuideConfig.CITY_AREA_LNG_WEST = 120.00;
        CityGuideConfig.CITY_AREA_CENTER_LAT = 30.05;
        CityGuideConfig.CITY_AREA_CENTER_LNG = 120.075;

        // The offline map reader opens map.zip, so the map name stays "map".
        CityGuideConfig.MAP_NAME = "map";
        CityGuideConfig.ICON_RES = R.drawable.ic_launcher;

        // The sample build's app keys at the sharing services (QQ's /me answer is checked against its key).
        CityGuideConfig.APP_KEY_TECENT = "100000001";
        CityGuideConfig.APP_KEY_WEIBO_SINA = "200000001";
        CityGuideConfig.APP_KEY_WEIXIN = "wx0000000000000001";
    }
}
