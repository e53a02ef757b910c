/*
 * Parses a city hotel list reply into Hotel objects and a total count, on top of HotelResponse.
 * The parent's onSetDataFromJsonObj runs first, then isSuccess is checked, and only on success is
 * the data object read. Each entry under the lists key becomes one Hotel built from fourteen
 * required fields, and the counts key, when present, sets the total.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.Hotel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市-酒店-列表
 */
public class CityHotelResponse extends HotelResponse {

	/**
	 * Overrides only to pass the string to the parent unchanged; this class adds its parsing in
	 * the hook below.
	 */
	@Override
	public void setDataFromJson(String jsonStr) {
		super.setDataFromJson(jsonStr);
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);

		if (isSuccess()) {
			// getJSONObject throws JSONException when data is absent or not an object, so a
			// success reply must carry it.
			JSONObject dataJsonObj = jsonObj.getJSONObject(RESP_DATA);

			List<Hotel> hotels = new ArrayList<Hotel>(3);
			// Without a lists key setHotels is not called, so the hotel list keeps whatever value
			// it had before.
			if (dataJsonObj.has(RESP_LISTS)) {
				JSONArray hotelArray = dataJsonObj.getJSONArray(RESP_LISTS);
				Hotel hotel = null;
				JSONObject hotelObj = null;
				for (int i = 0; i < hotelArray.length(); i++) {
					hotelObj = hotelArray.getJSONObject(i);
					hotel = new Hotel();
					{
						// Each getter throws on a missing key, so one incomplete entry aborts the
						// loop and no hotels are set.
						hotel.setId(hotelObj.getInt(RESP_ID));
						hotel.setBookingId(hotelObj.getInt(RESP_BOOKING_ID));
						hotel.setBookingUrl(hotelObj.getString(RESP_BOOKING_URL));
						hotel.setNameCn(hotelObj.getString(RESP_NAME_CN));
						hotel.setNameEn(hotelObj.getString(RESP_NAME_EN));

						hotel.setType(hotelObj.getInt(RESP_TYPE));
						hotel.setStar(hotelObj.getInt(RESP_STAR));
						hotel.setGrade(hotelObj.getDouble(RESP_GRADE));
						hotel.setLowerPriceRmb(hotelObj.getDouble(RESP_LOWER_PRICE_RMB));
						hotel.setPic(hotelObj.getString(RESP_PIC));

						hotel.setLng(hotelObj.getDouble(RESP_LONGITUDE));
						hotel.setLat(hotelObj.getDouble(RESP_LATITUDE));
						hotel.setLowerPrice(hotelObj.getDouble(RESP_LOWER_PRICE));
						hotel.setCurrencyCode(hotelObj.getString(RESP_CURRENCY_CODE));
					}
					hotel.setLocationUseful(1);
					hotels.add(hotel);
				}
				this.setHotels(hotels);
			}

			// counts is read apart from lists, so the total can differ from the parsed list; for
			// example, 10 hotels with counts 57 gives a total of 57.
			if (dataJsonObj.has(RESP_COUNTS)) {
				this.setTotalCount(dataJsonObj.getInt(RESP_COUNTS));
			}
		}
	}

}
