/*
 * Maps integer weather condition codes to drawable and string resource ids, and a weekday index to
 * a day-name string. The small-icon and big-icon methods use the same code grouping and differ
 * only in drawable size, so a new code must be added to both to keep them matching. The
 * description method keeps its own table with one case per code. Each method is a plain switch
 * with a fallback resource for anything it doesn't list, so no int input throws.
 */
package com.torbelio.android.cityguide.util;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.YahooWeather;

public class WeatherUtil {

    /**
     * Several codes share an icon, e.g. 26 to 30 and 44 all give the cloud icon, while the
     * description method tells them apart as cloudy, mostly or partly cloudy, by day or night.
     */
    public static int getWeatherSmallIconByCode(int code) {
        int resId;
        // Labels match exactly, so the order inside a group such as 41, 43, 16, 15, 42 makes no
        // difference.
        switch (code) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 44:
                resId = R.drawable.ic_weather_cloud_small;
                break;
            // Only 32 and 34 get the sunny icon; 31 and 33, whose descriptions are night clear and
            // night fair, go to the clear-night icon below.
            case 32:
            case 34:
                resId = R.drawable.ic_weather_sunny_small;
                break;
            case 36:
                resId = R.drawable.ic_weather_hot_small;
                break;
            case 41:
            case 43:
            case 16:
            case 15:
            case 42:
                resId = R.drawable.ic_weather_snow_small;
                break;
            case 46:
            case 13:
            case 14:
                resId = R.drawable.ic_weather_snowflurries_small;
                break;
            case 31:
            case 33:
                resId = R.drawable.ic_weather_clearnight_small;
                break;
            case 8:
            case 9:
            case 10:
            case 40:
                resId = R.drawable.ic_weather_rain_small;
                break;
            case 37:
            case 38:
            case 39:
            case 3:
            case 4:
                resId = R.drawable.ic_weather_thunderstorms_small;
                break;
            // Code 2 shares the tornado icon although its description string is hurricane.
            case 0:
            case 2:
                resId = R.drawable.ic_weather_tornado_small;
                break;
            case 35:
                resId = R.drawable.ic_weather_rainhail_small;
                break;
            case 45:
            case 47:
                resId = R.drawable.ic_weather_thundershowers_small;
                break;
            case 23:
            case 24:
                resId = R.drawable.ic_weather_windy_small;
                break;
            case 25:
                resId = R.drawable.ic_weather_cold_small;
                break;
            case 20:
            case 21:
            case 22:
                resId = R.drawable.ic_weather_foggy_small;
                break;
            case 19:
                resId = R.drawable.ic_weather_dust_small;
                break;
            case 11:
            case 12:
                resId = R.drawable.ic_weather_showers_small;
                break;
            case 17:
                resId = R.drawable.ic_weather_hail_small;
                break;
            case 18:
            // Codes 5, 6, 7 and 18 all have the mixed rain and snow description, so they share one
            // icon.
            case 7:
            case 6:
            case 5:
                resId = R.drawable.ic_weather_rainsnow_small;
                break;
            case 1:
                resId = R.drawable.ic_weather_tropicalstorm_small;
                break;

            // Every code from 0 to 47 already has a label above, and Java rejects a duplicate
            // label, so CODE_NAN lies outside that range; it and any other unlisted code, e.g. 48,
            // get the placeholder icon.
            case YahooWeather.CODE_NAN:
            default:
                resId = R.drawable.ic_weather_nan_small;
                break;
        }
        return resId;
    }

    /**
     * Same grouping as the small-icon method, returning the big drawables; e.g. code 36 gives the
     * big hot icon here and the small one there.
     */
    public static int getWeatherBigIconByCode(int code) {
        int resId;
        switch (code) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 44:
                resId = R.drawable.ic_weather_cloud_big;
                break;
            case 32:
            case 34:
                resId = R.drawable.ic_weather_sunny_big;
                break;
            case 36:
                resId = R.drawable.ic_weather_hot_big;
                break;
            case 41:
            case 43:
            case 16:
            case 15:
            case 42:
                resId = R.drawable.ic_weather_snow_big;
                break;
            case 46:
            case 13:
            case 14:
                resId = R.drawable.ic_weather_snowflurries_big;
                break;
            case 31:
            case 33:
                resId = R.drawable.ic_weather_clearnight_big;
                break;
            case 8:
            case 9:
            case 10:
            case 40:
                resId = R.drawable.ic_weather_rain_big;
                break;
            case 37:
            case 38:
            case 39:
            case 3:
            case 4:
                resId = R.drawable.ic_weather_thunderstorms_big;
                break;
            case 0:
            case 2:
                resId = R.drawable.ic_weather_tornado_big;
                break;
            case 35:
                resId = R.drawable.ic_weather_rainhail_big;
                break;
            case 45:
            case 47:
                resId = R.drawable.ic_weather_thundershowers_big;
                break;
            case 23:
            case 24:
                resId = R.drawable.ic_weather_windy_big;
                break;
            case 25:
                resId = R.drawable.ic_weather_cold_big;
                break;
            case 20:
            case 21:
            case 22:
                resId = R.drawable.ic_weather_foggy_big;
                break;
            case 19:
                resId = R.drawable.ic_weather_dust_big;
                break;
            case 11:
            case 12:
                resId = R.drawable.ic_weather_showers_big;
                break;
            case 17:
                resId = R.drawable.ic_weather_hail_big;
                break;
            case 18:
            case 7:
            case 6:
            case 5:
                resId = R.drawable.ic_weather_rainsnow_big;
                break;
            case 1:
                resId = R.drawable.ic_weather_tropicalstorm_big;
                break;

            // As in the small-icon method, CODE_NAN and any code outside 0 to 47 get the big
            // placeholder.
            case YahooWeather.CODE_NAN:
            default:
                resId = R.drawable.ic_weather_nan_big;
                break;
        }
        return resId;

    }

    /**
     * Each code from 0 to 47 has its own case, but several share a string: 5, 6, 7 and 18 give
     * mixed_rain_snow, 11 and 12 showers, 13 and 46 snow_showers, 38 and 39
     * thunderstorms_scattered, and 41 and 43 snow_heavy.
     */
    public static int getWeatherDescRidByCode(int code) {
        // CODE_NAN has no case here; since it lies outside 0 to 47, it reaches the default and
        // gets not_available like any other unlisted code.
        int resId = R.string.not_available;
        switch (code) {
            case 0:
                resId = R.string.tornado;
                break;
            case 1:
                resId = R.string.tropical_storm;
                break;
            // The icon methods show the tornado icon for this code.
            case 2:
                resId = R.string.hurricane;
                break;
            case 3:
                resId = R.string.severe_thunderstorms;
                break;
            case 4:
                resId = R.string.thunderstorms;
                break;
            case 5:
                resId = R.string.mixed_rain_snow;
                break;
            case 6:
                resId = R.string.mixed_rain_snow;
                break;
            case 7:
                resId = R.string.mixed_rain_snow;
                break;
            case 8:
                resId = R.string.drizzle_freezing;
                break;
            case 9:
                resId = R.string.drizzle;
                break;
            case 10:
                resId = R.string.rain_freezing;
                break;
            case 11:
                resId = R.string.showers;
                break;
            case 12:
                resId = R.string.showers;
                break;
            case 13:
                resId = R.string.snow_showers;
                break;
            case 14:
                resId = R.string.snow_showers_light;
                break;
            case 15:
                resId = R.string.snow_blowing;
                break;
            case 16:
                resId = R.string.snow;
                break;
            case 17:
                resId = R.string.hail;
                break;
            case 18:
                resId = R.string.mixed_rain_snow;
                break;
            case 19:
                resId = R.string.dust;
                break;
            case 20:
                resId = R.string.foggy;
                break;
            case 21:
                resId = R.string.haze;
                break;
            case 22:
                resId = R.string.smoky;
                break;
            case 23:
                resId = R.string.blustery;
                break;
            case 24:
                resId = R.string.windy;
                break;

            case 25:
                resId = R.string.cold;
                break;
            case 26:
                resId = R.string.cloudy;
                break;
            case 27:
                resId = R.string.night_mostly_cloudy;
                break;
            case 28:
                resId = R.string.day_mostly_cloudy;
                break;
            case 29:
                resId = R.string.night_partly_cloudy;
                break;
            case 30:
                resId = R.string.day_partly_cloudy;
                break;
            case 31:
                resId = R.string.night_clear;
                break;
            case 32:
                resId = R.string.day_sunny;
                break;
            case 33:
                resId = R.string.night_fair;
                break;
            case 34:
                resId = R.string.day_fair;
                break;
            case 35:
                resId = R.string.hail_mixed_rain;
                break;

            case 36:
                resId = R.string.hot;
                break;
            case 37:
                resId = R.string.thunderstorms_isolated;
                break;
            case 38:
                resId = R.string.thunderstorms_scattered;
                break;
            case 39:
                resId = R.string.thunderstorms_scattered;
                break;
            case 40:
                resId = R.string.showers_scattered;
                break;
            case 41:
                resId = R.string.snow_heavy;
                break;

            case 42:
                resId = R.string.snow_scattered_showers;
                break;

            // Repeats the heavy-snow string of code 41.
            case 43:
                resId = R.string.snow_heavy;
                break;

            case 44:
                resId = R.string.cloudy_partly;
                break;

            case 45:
                resId = R.string.showers_thunder;
                break;

            case 46:
                resId = R.string.snow_showers;
                break;

            case 47:
                resId = R.string.showers_thunder_isolated;
                break;

            // Sets the same fallback the method starts with, e.g. -1 or 3200 give not_available.
            default:
                resId = R.string.not_available;
                break;
        }

        return resId;
    }

    /**
     * Maps 0 to Sunday, then 1 to 6 to Monday through Saturday.
     */
    public static int getWeekdayTextRid(int weekday){
        // With no default branch, any index outside 0 to 6 keeps this initial value, e.g. 7 gives
        // Monday rather than Sunday.
        int resId = R.string.weekday_mon;
        switch (weekday){
            case 0:
                resId = R.string.weekday_sun;
                break;
            case 1:
                resId = R.string.weekday_mon;
                break;
            case 2:
                resId = R.string.weekday_tues;
                break;
            case 3:
                resId = R.string.weekday_wed;
                break;
            case 4:
                resId = R.string.weekday_thur;
                break;
            case 5:
                resId = R.string.weekday_fri;
                break;
            case 6:
                resId = R.string.weekday_sat;
                break;
        }
        return resId;

    }

}
