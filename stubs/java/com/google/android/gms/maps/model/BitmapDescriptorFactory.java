/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Needs no maps initialization here.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
