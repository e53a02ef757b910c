/*
 * Parses a weather XML stream into a list of YahooWeather entries: a condition tag opens the
 * current day's entry, and each later forecast tag either completes that entry or adds a new day.
 * A single pull-parser pass shares curWeather and a running id across the branches. isValid
 * records whether the whole stream was read without any exception.
 */
package com.torbelio.android.cityguide.http.response;

import android.util.Xml;

import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.lib.http.response.HttpTaskStreamResponse;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class YahooWeatherResponse extends HttpTaskStreamResponse {

	/**
	 * Replaced by a fresh list on each setDataFromStream call; after a failure it keeps whatever
	 * was added before the exception.
	 */
	private List<YahooWeather> weatherList;
	private boolean isValid;

	public void setWeatherList(List<YahooWeather> weatherList) {
		this.weatherList = weatherList;
	}

	public List<YahooWeather> getWeatherList() {
		return weatherList;
	}

	public boolean isValid() {
		return isValid;
	}

	@Override
	public void setDataFromStream(InputStream input) {
		YahooWeather curWeather = null;
		try {
			weatherList = new ArrayList<YahooWeather>();

			// Neither pattern has a time field, so both parse to midnight, and a condition and a
			// forecast for the same day compare equal.
			SimpleDateFormat curDateSdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);
			SimpleDateFormat forecastDateSdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(input, "UTF-8");
			int event = xpp.getEventType();
			int id = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						// attributes are read by position
						if ("condition".equals(xpp.getName())) {
							curWeather = new YahooWeather();
							curWeather.setId(id++);
							// Condition attributes are 0 code, 1 date with weekday, 2 temperature;
							// forecasts below use 0 code, 1 date, 3 high, 4 low.
							curWeather.setCode(Integer.parseInt(xpp.getAttributeValue(0)));
							curWeather.setDateMillis(curDateSdf.parse(xpp.getAttributeValue(1)).getTime());
							curWeather.setTemperature(Integer.parseInt(xpp.getAttributeValue(2)));
						} else if ("forecast".equals(xpp.getName())) {
							long forecastMillis = forecastDateSdf.parse(xpp.getAttributeValue(1)).getTime();
							// Forecasts dated before the condition day match neither branch and
							// are dropped. A forecast before any condition leaves curWeather null,
							// and the exception that follows marks the response invalid.
							if (forecastMillis == curWeather.getDateMillis()) {
								curWeather.setLow(Integer.parseInt(xpp.getAttributeValue(4)));
								curWeather.setHigh(Integer.parseInt(xpp.getAttributeValue(3)));
								weatherList.add(curWeather);
							} else if (forecastMillis > curWeather.getDateMillis()) {
								curWeather = new YahooWeather();
								curWeather.setId(id++);
								curWeather.setDateMillis(forecastMillis);
								curWeather.setCode(Integer.parseInt(xpp.getAttributeValue(0)));
								curWeather.setLow(Integer.parseInt(xpp.getAttributeValue(4)));
								curWeather.setHigh(Integer.parseInt(xpp.getAttributeValue(3)));
								weatherList.add(curWeather);
							}
						}
						break;
					default:
						break;
				}
				event = xpp.next();
			}

			isValid = true;
		} catch (Exception e) {
			e.printStackTrace();
			isValid = false;
		}
	}

}
