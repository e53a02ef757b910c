/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean mCompassEnabled;
	private boolean mZoomControlsEnabled = true;
	private boolean mMyLocationButtonEnabled = true;

	/**
	 * Only stored; no control is drawn, unlike the real map.
	 */
	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}
}
