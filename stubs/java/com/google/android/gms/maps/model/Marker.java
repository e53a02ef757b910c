/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> mMapMarkers;
	private final String mId;
	private final String mTitle;
	private final BitmapDescriptor mIcon;
	private LatLng mPosition;
	private boolean mVisible;

	/** Made by GoogleMap.addMarker; mapMarkers is the map's list, which remove() leaves; id is unique on the map. */
	public Marker(List<Marker> mapMarkers, MarkerOptions options, String id) {
		mMapMarkers = mapMarkers;
		mId = id;
		// The draggable flag from the options is not kept; the real marker has isDraggable.
		mTitle = options.title;
		mIcon = options.icon;
		mPosition = options.position;
		mVisible = options.visible;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	/** No info window is drawn by this stand-in. */
	public void hideInfoWindow() {
	}
}
