/*
 * Stand-in for Google Play services maps (a map renderer, which is not rebuilt here): it draws
 * nothing and keeps the markers and camera moves the app asks for. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment whose view is an empty frame standing for the map. */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Gives the map even before the view exists, where the real getMap may give null.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
