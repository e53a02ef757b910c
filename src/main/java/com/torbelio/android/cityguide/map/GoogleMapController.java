/*
 * Drives a GoogleMap taken from a map fragment in the host activity. It draws POIs as markers plus
 * one marker titled "location", sends clicks to an OnMapClickListener and fits the camera to the
 * POIs. mPoiMarkers and mMarkerIdPosMap lead from a clicked marker back to its POI. mBounds and
 * mSingleBound choose the camera target. Call prepare or asyncPrepare before setting POIs;
 * invalidatePois and resetMap do nothing until the map view's first layout.
 */
package com.torbelio.android.cityguide.map;

import android.location.Location;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.BaseFragmentActivity;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.lib.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapController extends BaseFragmentActivity implements CityGuideMapController {

	/**
	 * Activity whose fragment manager holds the map fragment; used only during construction.
	 */
	private BaseFragmentActivity mFragmentAct;
	private View mMapView;

	private GoogleMap mGoogleMap;

	private Marker mLocationMarker;
	private Location mLocation;
	private Marker mCheckedMarker;

	/**
	 * POIs currently drawn, in marker order, so an index stored in mMarkerIdPosMap finds the right
	 * POI.
	 */
	private List<Poi> mPoiMarkers;
	/**
	 * Maps a marker id to its POI's index in mPoiMarkers.
	 */
	private Map<String, Integer> mMarkerIdPosMap;
	private OnMapClickListener mMapClickLisn;

	/**
	 * Set when two or more POIs are shown; mSingleBound is set for exactly one. clearCurrentPois
	 * nulls both, so at most one is set, and when both are null the camera goes to the city
	 * centre.
	 */
	private LatLngBounds mBounds;
	private LatLng mSingleBound;
	private LatLng mMapAreaCenterBound;
	/**
	 * Becomes true after the first global layout; until then invalidatePois and resetMap are
	 * ignored.
	 */
	private boolean mMapViewLayouted;

	public GoogleMapController(BaseFragmentActivity fragmentAct) {
		mFragmentAct = fragmentAct;
		mPoiMarkers = new ArrayList<Poi>();
		mMarkerIdPosMap = new HashMap<String, Integer>();
		mMapAreaCenterBound = new LatLng(CityGuideConfig.CITY_AREA_CENTER_LAT, CityGuideConfig.CITY_AREA_CENTER_LNG);
		inflateLayout();
	}

	private void inflateLayout() {
		SupportMapFragment smf = (SupportMapFragment) mFragmentAct.getSupportFragmentManager().findFragmentById(R.id.fmt_goole_map);
		// Stays null if no map is obtained; isEnable reports this.
		mGoogleMap = smf.getMap();
		mMapView = smf.getView();
	}

	@Override
	public View getMapView() {
		return mMapView;
	}

	@Override
	public boolean isEnable() {
		return mGoogleMap != null;
	}

	@Override
	public void setOnMapClickListener(OnMapClickListener lisn) {
		mMapClickLisn = lisn;
	}

	@Override
	public void prepare() {
		asyncPrepare(null);
	}

	@Override
	public void asyncPrepare(AsyncPreparedListener lisn) {
		// Despite the name, setup runs synchronously, so both callbacks fire on the caller's
		// thread.
		if (null != lisn) {
			lisn.onAsyncPre();
		}
		initGoogleMap();
		if (null != lisn) {
			lisn.onAsyncPrepared();
		}
	}

	private void initGoogleMap() {
		// Runs once: it places the camera only after the view has a size, then removes itself so
		// later layouts do not reset the camera.
		mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				moveCameraBoundsOrLatLng();
				mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mMapViewLayouted = true;
			}
		});

		mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap.setMyLocationEnabled(false);
		mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes clicks on the user's own marker, so the map shows no
				// info window for it.
				if ("location".equals(marker.getTitle())) {
					return true;
				}
				if (mMapClickLisn != null) {
					// The marker id gives the POI's index in mPoiMarkers.
					mMapClickLisn.onMapPoiClick(mPoiMarkers.get(mMarkerIdPosMap.get(marker.getId())));
				}
				mCheckedMarker = marker;
				// Returning false lets the map apply its default marker handling, such as showing
				// the info window.
				return false;
			}
		});

		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				if (mMapClickLisn != null) {
					mMapClickLisn.onMapSpaceClick();
				}
			}
		});

		mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				if ("location".equals(marker.getTitle())) {
					return;
				}
				if (mMapClickLisn != null) {
					mMapClickLisn.onMapPoiInfoWindowClick(mPoiMarkers.get(mMarkerIdPosMap.get(marker.getId())));
				}
				mCheckedMarker = marker;
			}
		});
	}

	@Override
	public void setPois(List<Poi> pois) {
		// Order matters. The old markers and bounds are cleared first. Filtering then removes
		// entries from the caller's list. If nothing is left, both bounds stay null and the camera
		// falls back to the city centre, and the location marker that clearing removed is added
		// again.
		clearCurrentPois();
		filteLocationUnuseful(pois);
		if (!CollectionUtil.isEmpty(pois)) {
			updateCurrentPois(pois);
		} else {
			mLocationMarker = mGoogleMap.addMarker(getLocationMarkerOps(mLocation));
		}
	}

	private void clearCurrentPois() {
		mPoiMarkers.clear();
		mMarkerIdPosMap.clear();
		mGoogleMap.clear();
		mBounds = null;
		mSingleBound = null;
	}

	private void updateCurrentPois(List<Poi> pois) {
		// mPoiMarkers was cleared just before, so its size equals the number of POIs that passed
		// the filter.
		this.mPoiMarkers.addAll(pois);
		if (mPoiMarkers.size() == 1) {
			updateMarkPoisToMap(null);
			Poi poi = pois.get(0);
			mSingleBound = new LatLng(poi.getLat(), poi.getLng());
		} else {
			// The bounds cover the POI markers only, not the location marker.
			LatLngBounds.Builder builder = LatLngBounds.builder();
			updateMarkPoisToMap(builder);
			mBounds = builder.build();
		}
	}

	private void filteLocationUnuseful(List<Poi> pois) {
		// After a removal, i is stepped back so the element that shifted into slot i is checked
		// too: in [bad, bad, ok], i returns to 0 twice and only ok remains.
		for (int i = 0; i < pois.size(); i++) {
			if (!pois.get(i).isLocationUseful()) {
				pois.remove(i);
				i--;
			}
		}
	}

	@Override
	public void invalidatePois(List<Poi> pois) {
		// Before the first layout the call is dropped entirely, so the new POIs are not stored
		// either.
		if (mMapViewLayouted) {
			setPois(pois);
			animateCameraBoundsOrLatLng();
		}
	}

	private void updateMarkPoisToMap(LatLngBounds.Builder builder) {
		for (int i = 0; i < mPoiMarkers.size(); i++) {
			Poi poi = mPoiMarkers.get(i);
			MarkerOptions ops = new MarkerOptions();
			ops.title(poi.getFiltedName());
			LatLng latlng = new LatLng(poi.getLat(), poi.getLng());
			ops.position(latlng);
			ops.icon(BitmapDescriptorFactory.fromResource(poi.getIconResId()));
			ops.draggable(false);
			// Records each new marker's id against i, its POI's index.
			mMarkerIdPosMap.put(mGoogleMap.addMarker(ops).getId(), i);
			if (builder != null) {
				builder.include(latlng);
			}
		}
		// Re-added after each rebuild because clearing the map removed it. It uses the last known
		// mLocation and is hidden if there is none.
		mLocationMarker = mGoogleMap.addMarker(getLocationMarkerOps(mLocation));
	}

	@Override
	public void resetMap(boolean isSmooth) {
		if (mMapViewLayouted) {
			hideInfoCheckedMarkerWindow();
			if (isSmooth) {
				animateCameraBoundsOrLatLng();
			} else {
				moveCameraBoundsOrLatLng();
			}
		}
	}

	@Override
	public boolean isInMapArea(double lat, double lng) {
		// Every coordinate is treated as inside the map area.
		return true;
	}

	@Override
	public void animateToMyLocation() {
		// The marker stays hidden at 0,0 until a location is known.
		if (mLocationMarker != null && mLocationMarker.isVisible()) {
			hideInfoCheckedMarkerWindow();
			animateCamera(mLocationMarker.getPosition());
		}
	}

	@Override
	public void invalidateBearing(float bearing) {

	}

	@Override
	public void invalidateLocation(Location location) {
		// A null location removes the marker; a later non-null location adds a new one.
		if (null==location) {
			if (null != mLocationMarker) {
				mLocationMarker.remove();
				mLocationMarker=null;
			}
		} else {
			if (null==mLocationMarker) {
				mLocationMarker = mGoogleMap.addMarker(getLocationMarkerOps(location));
			} else {
				mLocationMarker.setVisible(true);
				mLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
			}
		}
		// Kept so setPois can recreate the location marker after clearing the map.
		this.mLocation = location;
	}

	private void moveCameraBoundsOrLatLng() {
		try {
			if (mBounds != null) {
				// 100 px of padding around the bounds. Any camera exception is ignored, and the
				// camera stays where it was.
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 100));
			} else if (mSingleBound != null) {
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mSingleBound, CityGuideConfig.CITY_MAP_AREA_ONLINE_SINGLE_POI_ZOOM));
			} else {
				// The city-centre fallback uses a fixed zoom of 10.
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapAreaCenterBound, 10f));
			}
		} catch (Exception e) {
		}
	}

	private void animateCameraBoundsOrLatLng() {
		try {
			if (mBounds != null) {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 100));
			} else if (mSingleBound != null) {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mSingleBound, CityGuideConfig.CITY_MAP_AREA_ONLINE_SINGLE_POI_ZOOM));
			} else {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMapAreaCenterBound, 10f));
			}
		} catch (Exception e) {
		}
	}

	private void animateCamera(LatLng latlng) {
		try {
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
		} catch (Exception e) {
		}
	}

	private MarkerOptions getLocationMarkerOps(Location location) {
		MarkerOptions ops = new MarkerOptions();
		if (location == null) {
			ops.position(new LatLng(0, 0));
			ops.visible(false);
		} else {
			ops.position(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		// The click listeners use this title to tell this marker from POI markers.
		ops.title("location");
		ops.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic2_mylocation_google));
		ops.draggable(false);
		return ops;
	}

	private void hideInfoCheckedMarkerWindow() {
		if (null != mCheckedMarker) {
			mCheckedMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean performPoiClick(int index) {
		// Always reports that no click was performed.
		return false;
	}

}
