/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

/** A marker image, kept as the drawable resource id it was made from. */
public final class BitmapDescriptor {

	/**
	 * Not a member of the real class, which is opaque.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
