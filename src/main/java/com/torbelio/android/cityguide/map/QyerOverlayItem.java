/*
 * Map marker item that keeps its Poi, placed at the Poi's latitude and longitude, and switches
 * between a category icon and a checked icon for the same category id.
 */
package com.torbelio.android.cityguide.map;

import android.content.Context;

import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class QyerOverlayItem extends OverlayItem {

	private Poi	poi;

	public QyerOverlayItem(Poi poi) {
		// Reads the category's name, so the Poi must have a category.
		super(poi.getCategory().getName(), poi.getFiltedName(), poi.getNameEn(), new GeoPoint(poi.getLat(), poi.getLng()));
		this.poi = poi;
	}

	public Poi getPoi() {
		return poi;
	}

	public void setQyerPoiSelectedMark(Context context) {
		// Without a category, the marker is left unchanged.
		if (poi.getCategory() != null) {
			setMarker(PoiCategory.getCategoryCheckedDrawable(context, poi.getCategory().getId()));
		}
	}

	public void setQyerPoiMarkByCategory(Context context) {
		if (poi.getCategory() != null) {
			setMarker(PoiCategory.getCategoryDrawable(context, poi.getCategory().getId()));
		}
	}

}
