/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<CameraUpdate> mCameraMoves = new ArrayList<CameraUpdate>();
	private final UiSettings mUiSettings = new UiSettings();
	private int mMapType;
	private int mMarkerCount;
	private boolean mMyLocationEnabled;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapClickListener mMapClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	public void setMapType(int type) {
		mMapType = type;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options, "m" + mMarkerCount++);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	/**
	 * Only recorded: the camera position never changes, and animateCamera records the same way
	 * with no animation.
	 */
	public void moveCamera(CameraUpdate update) {
		mCameraMoves.add(update);
	}

	public void animateCamera(CameraUpdate update) {
		mCameraMoves.add(update);
	}

	/** A user's tap on the marker, reported as the map reports it (stand-in only, for a run to tap). */
	public void tapMarker(Marker marker) {
		// The listener's return value is ignored; the real map shows the info window and centers
		// on the marker when it returns false.
		if (mMarkerClickListener != null) {
			mMarkerClickListener.onMarkerClick(marker);
		}
	}

	/** The markers on the map, oldest first (stand-in only, for a run to read). */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** Every camera move and animation asked for, oldest first (stand-in only). */
	public List<CameraUpdate> getCameraMoves() {
		return mCameraMoves;
	}
}
