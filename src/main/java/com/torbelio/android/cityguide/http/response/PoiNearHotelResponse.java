/*
 * Parses a reply listing hotels near a place, where data is itself the JSON array of hotels. Each
 * element is mapped field by field into a Hotel, and setHotels is overridden so that every call
 * also sets the total count to the list size.
 */
package com.torbelio.android.cityguide.http.response;

import com.torbelio.android.cityguide.http.domain.Hotel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poi附近酒店
 */
public class PoiNearHotelResponse extends HotelResponse {

	@Override
	public void setHotels(List<Hotel> hotels) {
		super.setHotels(hotels);
		// A null list counts as 0 hotels; for example, three parsed hotels give a total of 3.
		if (hotels == null) {
			this.setTotalCount(0);
		} else {
			this.setTotalCount(hotels.size());
		}
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {
		super.onSetDataFromJsonObj(jsonObj);
		if (isSuccess()) {
			// Data is an array here, not an object holding lists and counts.
			JSONArray hotelArray = jsonObj.getJSONArray(RESP_DATA);
			List<Hotel> hotels = new ArrayList<Hotel>(3);
			Hotel hotel = null;
			JSONObject hotelObj = null;
			for (int i = 0; i < hotelArray.length(); i++) {
				hotelObj = hotelArray.getJSONObject(i);
				// Any missing field throws and drops the whole list.
				hotel = new Hotel();
				{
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
			// Going through the overridden setter, rather than the field, keeps the count in step
			// with the list.
			this.setHotels(hotels);
		}
	}

}
