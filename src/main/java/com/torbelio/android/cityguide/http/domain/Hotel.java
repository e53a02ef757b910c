/*
 * Extends PoiLocation with booking and price data set field by field, and derives a Chinese star
 * label from the star count.
 */
package com.torbelio.android.cityguide.http.domain;

import com.torbelio.android.cityguide.db.domain.PoiLocation;

/**
 * A hotel of the city's hotel list or near a POI, with its booking page and lowest price.
 */
public class Hotel extends PoiLocation {

	private static final long		serialVersionUID	= 1L;

	/**
	 * Indexed by star - 1, so only 1 to 7 stars have a word.
	 */
	private static final String[]	CHINESE_NUMBERS		= { "一", "二", "三", "四", "五", "六", "七" };

	private int						bookingId;
	/**
	 * Starts as "", but the setter stores null as given.
	 */
	private String					bookingUrl			= "";
	private int						type;
	private int						star;
	private double					grade;
	/**
	 * Kept beside lowerPrice and currencyCode; only those two are read back.
	 */
	private double					lowerPriceRmb;
	private String					pic					= "";
	private double					lowerPrice;
	private String					currencyCode		= "";

	public void setBookingId(int bookingId) {
		this.bookingId = bookingId;
	}

	public String getBookingUrl() {
		return bookingUrl;
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * The star class in Chinese, e.g. 4 gives "四星级"; a hotel without stars gives "".
	 */
	public String getChineseStar() {
		// For example, 0 or 8 stars fall outside 1..7 and give "".
		if (star < 1 || star > CHINESE_NUMBERS.length) {
			return "";
		}
		// For example, star 1 reads index 0 and gives "一星级".
		return CHINESE_NUMBERS[star - 1] + "星级";
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}

	public void setLowerPriceRmb(double lowerPriceRmb) {
		this.lowerPriceRmb = lowerPriceRmb;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public double getLowerPrice() {
		return lowerPrice;
	}

	public void setLowerPrice(double lowerPrice) {
		this.lowerPrice = lowerPrice;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
