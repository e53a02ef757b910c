/*
 * Turns each forecast day into a row: the weekday name comes from the day's date, the icon from
 * the weather code, and the text from the padded low and high temperatures. Rows are made once and
 * rebound through the ViewHolder kept in their tag.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.util.WeatherUtil;
import com.torbelio.lib.adapter.CustomizeAdapter;

import java.util.Date;

/**
 * Forecast rows of the weather popup: weekday, small icon and "low° ~ high°".
 */
public class WeatherAdapter extends CustomizeAdapter<YahooWeather> {

	public WeatherAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item_weather_forecast, null);
		ViewHolder vh = new ViewHolder();
		vh.tvWeekday = (TextView) convertView.findViewById(R.id.tvWeekday);
		vh.ivWeather = (ImageView) convertView.findViewById(R.id.ivWeather);
		vh.tvTemperature = (TextView) convertView.findViewById(R.id.tvTemperature);
		convertView.setTag(vh);
		return convertView;
	}

	/**
	 * Date.getDay is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		YahooWeather weather = getItem(position);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// getDay gives 0 for Sunday through 6 for Saturday in the device's time zone; WeatherUtil
		// maps that number to a string resource id.
		vh.tvWeekday.setText(WeatherUtil.getWeekdayTextRid(new Date(weather.getDateMillis()).getDay()));
		// The weather code picks the small icon resource.
		vh.ivWeather.setImageResource(WeatherUtil.getWeatherSmallIconByCode(weather.getCode()));
		// Padded numbers keep the rows' temperatures in columns, e.g. "  5° ~ 12°".
		vh.tvTemperature.setText(weather.getSpaceLowText() + "\u00b0 ~ " + weather.getSpaceHighText() + "\u00b0");
	}

	private class ViewHolder {
		TextView	tvWeekday;
		ImageView	ivWeather;
		TextView	tvTemperature;
	}
}
