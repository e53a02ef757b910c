/*
 * Holds a hotel list and a total count. It does not override parsing, so from JSON only status and
 * info are read, and the list arrives through setHotels.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.Hotel;

import java.util.List;

/**
 * 酒店列表: base of the city-wide and the near-a-POI hotel replies.
 */
public class HotelResponse extends QyerResponse {

	/**
	 * Null until setHotels.
	 */
	private List<Hotel>	hotels;
	private int			totalCount;

	public List<Hotel> getHotels() {
		return hotels;
	}

	public void setHotels(List<Hotel> hotels) {
		this.hotels = hotels;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
