/*
 * Contract for a map view that shows POI markers and the user's location, fits the camera to them,
 * and reports POI, info-window and empty-space clicks through OnMapClickListener.
 */
package com.torbelio.android.cityguide.map;

import android.location.Location;
import android.view.View;

import com.torbelio.android.cityguide.db.domain.Poi;

import java.util.List;

public interface CityGuideMapController {

	/**
	 * In the Google implementation, both callbacks run on the calling thread, before and after map
	 * setup.
	 */
	public interface AsyncPreparedListener {

		public void onAsyncPre();

		public void onAsyncPrepared();
	}

	public interface OnMapClickListener {

		public void onMapPoiClick(Poi poi);

		public void onMapPoiInfoWindowClick(Poi poi);
		
		public void onMapSpaceClick();
	}

	public View getMapView();

	public boolean isEnable();

	public void setOnMapClickListener(OnMapClickListener lisn);

	public boolean performPoiClick(int index);

	public void prepare();

	public void asyncPrepare(AsyncPreparedListener lisn);

	public void setPois(List<Poi> pois);

	public void invalidatePois(List<Poi> pois);

	public void invalidateLocation(Location location);

	public void invalidateBearing(float bearing);

	public void resetMap(boolean isSmooth);

	boolean isInMapArea(double lat, double lng);

	public void animateToMyLocation();

}
