/*
 * Holds a weather reading from Yahoo: a condition code, a date in milliseconds, high, low and
 * current temperature. It also gives text forms for display and key strings built from the
 * inherited id. Each key method puts a field name before getId(), so id 2 gives keys such as
 * "high2" and "date2". Readings with different ids therefore get distinct keys.
 */
package com.torbelio.android.cityguide.http.domain;

public class YahooWeather extends HttpBaseDomain{

	/**
	 * yahoo返回
	 */
	public static final int	CODE_NAN	= 3200;
	private static final long	serialVersionUID	= 1L;

	private int code;
	private long dateMillis;
	private int high;
	private int low;
	private int temperature;
	
	public String getIdText() {
		return String.valueOf(getId());
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
	
	public void setDateMillis(long dateMillis) {
		this.dateMillis = dateMillis;
	}
	
	public long getDateMillis() {
		return dateMillis;
	}
	
	public void setHigh(int high) {
		this.high = high;
	}
	
	public int getHigh() {
		return high;
	}
	
	public String getHighText() {
		return String.valueOf(high);
	}
	
	/**
	 * Values below 10, negatives included, get two leading spaces: 5 gives "  5", -3 gives "  -3",
	 * and 12 gives "12".
	 */
	public String getSpaceHighText() {
		return high < 10 ? "  " + high : String.valueOf(high);
	}
	
	public void setLow(int low) {
		this.low = low;
	}

	public int getLow() {
		return low;
	}
	
	public String getLowText() {
		return String.valueOf(low);
	}
	
	/**
	 * Uses the same padding rule as getSpaceHighText, applied to low.
	 */
	public String getSpaceLowText() {
		return low < 10 ? "  " + low : String.valueOf(low);
	}
	
	public String getIdKey() {
		return "id" + getId();
	}
	
	public String getDateKey() {
		return "date" + getId();
	}
	
	public String getCodeKey() {
		return "code" + getId();
	}
	
	public String getHighKey() {
		return "high" + getId();
	}
	
	public String getLowKey() {
		return "low" + getId();
	}
	
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	
	public int getTemperature() {
		return temperature;
	}
	
	public String getTemperatureKey() {
		return "temperature" + getId();
	}
	
	/**
	 * A reading counts as valid only once a nonzero date has been set, so a fresh instance with
	 * dateMillis 0 is invalid.
	 */
	public boolean isValid() {
		return dateMillis != 0;
	}
}
