/*
 * Binds hotel rows in a location-aware list. createConvertView inflates the hotel item layout and
 * stores its child views in a ViewHolder set as the row's tag. freshConvertView reads that holder
 * back to fill in the name, lowest price, currency, star text, distance and a cached cover image
 * loaded with a fade-in.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.Hotel;
import com.torbelio.lib.asyncimage.AsyncImageView;

import java.util.List;

public class DestHotelAdapter extends LocationAdapter<Hotel> {

	public DestHotelAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	public DestHotelAdapter(LayoutInflater layoutInflater, List<Hotel> dataList) {
		super(layoutInflater, dataList);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item2_dest_hotel, null);
		ViewHolder vh = new ViewHolder();
		vh.aivHotelIcon = (AsyncImageView) convertView.findViewById(R.id.ivHotelIcon);
		vh.tvHotelName = (TextView) convertView.findViewById(R.id.tvHotelName);
		vh.tvHotelLowerPrice = (TextView) convertView.findViewById(R.id.tvHotelLowerPrice);
		vh.tvCurrencyCode = (TextView) convertView.findViewById(R.id.tvCurrencyCode);
		vh.tvHotelStar = (TextView) convertView.findViewById(R.id.tvHotelStar);
		vh.llDistanceDiv = (LinearLayout) convertView.findViewById(R.id.llDistanceDiv);
		vh.tvHotelDistance = (TextView) convertView.findViewById(R.id.tvHotelDistance);
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = (ViewHolder) convertView.getTag();
		Hotel hotel = getItem(position);

		vh.tvHotelName.setText(hotel.getFiltedName());
		// The price goes through String.valueOf so that setText receives text; passing an int
		// would make it look up a string resource id instead.
		vh.tvHotelLowerPrice.setText(String.valueOf(hotel.getLowerPrice()));
		vh.tvCurrencyCode.setText(hotel.getCurrencyCode());
		vh.tvHotelStar.setText(hotel.getChineseStar());
		// getDistanceText must not return null, since length() is called on it. An empty string
		// hides the distance block with INVISIBLE, which keeps its space so the row layout does
		// not shift.
		if (hotel.getDistanceText().length() == 0) {
			// Visibility is checked first, so a recycled row is only changed when its state
			// differs.
			if (vh.llDistanceDiv.getVisibility() == View.VISIBLE) {
				vh.llDistanceDiv.setVisibility(View.INVISIBLE);
			}
		} else {
			vh.tvHotelDistance.setText(hotel.getDistanceText());
			if (vh.llDistanceDiv.getVisibility() != View.VISIBLE) {
				vh.llDistanceDiv.setVisibility(View.VISIBLE);
			}
		}
		vh.aivHotelIcon.setCacheAsyncImageFadeIn(hotel.getPic(), R.drawable.ic2_poi_icon_def_item);
	}

	private class ViewHolder {
		AsyncImageView	aivHotelIcon;
		TextView		tvHotelName;
		TextView		tvHotelLowerPrice;
		TextView		tvCurrencyCode;
		TextView		tvHotelStar;
		LinearLayout	llDistanceDiv;
		TextView		tvHotelDistance;
	}

}
