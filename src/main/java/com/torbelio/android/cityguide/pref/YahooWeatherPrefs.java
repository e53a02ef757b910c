/*
 * Stores a multi-day weather forecast in the private "yahooweathers" preferences file and rebuilds
 * YahooWeather objects from it. saveTodayWeatherInfo writes each day's fields under keys taken
 * from that YahooWeather, plus a "size" count. getFirstDayWeather reads index 0, and
 * getOtherDaysWeather reads indexes 1 to size-1. updateTime records when the data was fetched. It
 * has to run after a save, because the save clears the whole file, including the "updatetime" key.
 */
package com.torbelio.android.cityguide.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.lib.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储天气情况PREF
 * 
 */
public class YahooWeatherPrefs {

    private static YahooWeatherPrefs mYahooWeatherPrefs;
    private SharedPreferences        mSharePrefs;

    private YahooWeatherPrefs(Context cotext) {
        mSharePrefs = cotext.getSharedPreferences("yahooweathers", Context.MODE_PRIVATE);
    }

    public static YahooWeatherPrefs getInstance(Context context) {
        if (mYahooWeatherPrefs == null) {
            mYahooWeatherPrefs = new YahooWeatherPrefs(context);
        }
        return mYahooWeatherPrefs;
    }

    public void saveTodayWeatherInfo(List<YahooWeather> weatherList) {
        if (CollectionUtil.isEmpty(weatherList)) {
            return;
        }
        final Editor editor = mSharePrefs.edit();
        // Wipes every key before the new days are written. This removes "updatetime" and any
        // entries left over from a longer earlier list.
        editor.clear();//清空之前存储
        editor.commit();
        for (int i = 0; i < weatherList.size(); i++) {
            final YahooWeather weather = weatherList.get(i);
            // Invalid entries are skipped, but "size" below still counts them, so reading one of
            // their indexes returns the getters' defaults.
            if (weather.isValid()) {
                editor.putInt(weather.getIdKey(), weather.getId());
                editor.putLong(weather.getDateKey(), weather.getDateMillis());
                editor.putInt(weather.getCodeKey(), weather.getCode());
                editor.putInt(weather.getTemperatureKey(), weather.getTemperature());
                editor.putInt(weather.getLowKey(), weather.getLow());
                editor.putInt(weather.getHighKey(), weather.getHigh());
            }
        }
        editor.putInt("size", weatherList.size());
        editor.commit();
    }

    /**
     * 更新请求天气时间
     */
    public void updateTime() {
        final Editor editor = mSharePrefs.edit();
        editor.putLong("updatetime", System.currentTimeMillis());
        editor.commit();
    }

    public long getUpdateTime() {
        return mSharePrefs.getLong("updatetime", 0);
    }

    /**
     * 获取之后几天的天气数据
     */
    public List<YahooWeather> getOtherDaysWeather() {
        // A size of 0 means nothing was saved and returns null, not an empty list. A size of 1
        // returns an empty list, because index 0 belongs to getFirstDayWeather.
        final int size = mSharePrefs.getInt("size", 0);
        if (size == 0) {
            return null;
        }
        final List<YahooWeather> otherDaysWeatherList = new ArrayList<YahooWeather>();
        for (int i = 1; i < size; i++) {
            final YahooWeather weather = new YahooWeather();
            // The id is set before any key getter is called on this object. The write side
            // likewise read keys from an object that already carried its id.
            weather.setId(i);
            weather.setDateMillis(mSharePrefs.getLong(weather.getDateKey(), 0));
            weather.setCode(mSharePrefs.getInt(weather.getCodeKey(), YahooWeather.CODE_NAN));
            weather.setLow(mSharePrefs.getInt(weather.getLowKey(), 0));
            weather.setHigh(mSharePrefs.getInt(weather.getHighKey(), 0));
            otherDaysWeatherList.add(weather);
        }
        return otherDaysWeatherList;
    }

    public YahooWeather getFirstDayWeather() {
        final YahooWeather weather = new YahooWeather();
        weather.setId(0);
        weather.setDateMillis(mSharePrefs.getLong(weather.getDateKey(), 0));
        weather.setCode(mSharePrefs.getInt(weather.getCodeKey(), YahooWeather.CODE_NAN));
        // Only the first day reads the current temperature. The later days carry only date, code,
        // low and high.
        weather.setTemperature(mSharePrefs.getInt(weather.getTemperatureKey(), 0));
        weather.setLow(mSharePrefs.getInt(weather.getLowKey(), 0));
        weather.setHigh(mSharePrefs.getInt(weather.getHighKey(), 0));
        return weather;
    }

}
