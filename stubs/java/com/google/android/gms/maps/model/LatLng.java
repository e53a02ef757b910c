/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given, unlike the real LatLng, which clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
