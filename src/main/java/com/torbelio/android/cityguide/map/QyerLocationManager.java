/*
 * Holds one shared tracker that merges GPS and network fixes into a current location, preferring
 * the GPS fix whenever one exists. The first registered listener starts updates from both
 * providers, and removing the last stops them while keeping the cached fixes. releaseInstance also
 * clears those fixes. Each accepted change, including a provider being disabled, hands any
 * non-null current location to CityAlarmer.start. It then passes the location, possibly null, to
 * every listener.
 */
package com.torbelio.android.cityguide.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.torbelio.android.cityguide.receiver.CityAlarmer;

import java.util.LinkedList;

public class QyerLocationManager {

	private static QyerLocationManager	mQyerLocationManager;

	private Context						mContext;

	private LocationManager				mLocationManager;

	private boolean						mRegistedLocationUpdater;

	private Location					mGpsLocation;				// gps定位获得的位置

	private Location					mNetWorkLocation;			// wifi或移动网络定位获得的位置

	private LinkedList<QyerLocationListener>	mListeners;

	private LocationListener			mGpsLocationUpdater;

	private LocationListener			mNetWorkLocationUpdater;

	private QyerLocationManager(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListeners = new LinkedList<QyerLocationListener>();
		initGpsUpdater();
		initNetWorkUpdater();
	}

	/**
	 * Keeps the context from the first call and ignores the contexts of later calls.
	 */
	public static QyerLocationManager getInstance(Context context) {
		if (mQyerLocationManager == null) {
			mQyerLocationManager = new QyerLocationManager(context);
		}

		return mQyerLocationManager;
	}

	public static void releaseInstance() {
		if (mQyerLocationManager != null) {
			mQyerLocationManager.release();
			mQyerLocationManager = null;
		}
	}

	private void initGpsUpdater() {
		mGpsLocationUpdater = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// 状态改变
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				// 禁用provider时，清空该provider的位置
				if (mQyerLocationManager != null) {
					mGpsLocation = null;

					handleQyerLocationChanged();
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				if (mQyerLocationManager != null) {
					// Skips fixes whose coordinates equal the cached one.
					if (!checkLocationSame(mGpsLocation, location)) {
						mGpsLocation = location;

						handleQyerLocationChanged();
					}
				}
			}
		};
	}

	private void initNetWorkUpdater() {
		mNetWorkLocationUpdater = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				// 状态改变
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				// 禁用provider时，清空该provider的位置
				if (mQyerLocationManager != null) {
					mNetWorkLocation = null;

					handleQyerLocationChanged();
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				if (mQyerLocationManager != null) {
					if (!checkLocationSame(mNetWorkLocation, location)) {
						mNetWorkLocation = location;

						handleQyerLocationChanged();
					}
				}
			}
		};
	}

	/**
	 * The same reference, including both null, counts as the same, while exactly one null never
	 * does. Otherwise only exact latitude and longitude matter, so a new fix at identical
	 * coordinates with better accuracy is dropped.
	 */
	private boolean checkLocationSame(Location oldLoc, Location newLoc) {
		if (oldLoc == newLoc) {
			return true;
		} else {
			if (oldLoc == null || newLoc == null) {
				return false;
			} else {
				if (oldLoc.getLatitude() == newLoc.getLatitude() && oldLoc.getLongitude() == newLoc.getLongitude()) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * 定位位置改变
	 */
	private void handleQyerLocationChanged() {
		// GPS comes first. With GPS disabled and a network fix cached, listeners receive the
		// network fix; with neither cached, they receive null.
		Location location = getCurrentLocation();
		//导览定位点改变，构造闹钟
		if (location != null) {
			CityAlarmer.start(mContext, location);
		}
		callbackQyerlocationListeners(location);
	}

	private void callbackQyerlocationListeners(Location location) {
		if (mListeners != null) {
			for (QyerLocationListener listener : mListeners) {
				listener.onLocationChanged(location);
			}
		}
	}

	public boolean registerListener(QyerLocationListener listener) {
		if (listener == null) {
			return false;
		}

		// A listener that is already present is not added twice but still reports success.
		if (mListeners.contains(listener)) {
			return true;
		}

		boolean success = mListeners.add(listener);
		if (success) {
			// Providers are requested once, however many listeners register.
			if (!mRegistedLocationUpdater) {
				requestGpsLocationUpdate();
				requestNetWorkLocationUpdate();
				mRegistedLocationUpdater = true;
			}
		}
		return success;
	}

	public boolean unRegisterListener(QyerLocationListener listener) {
		if (mListeners == null) {
			return false;
		}

		// Removing an absent listener returns false, but it still stops updates if the list is
		// empty.
		boolean success = mListeners.remove(listener);

		//所有listener移除后，结束gps定位
		if (mListeners.isEmpty()) {
			if (mRegistedLocationUpdater) {
				// Passing false keeps the last fixes, so getCurrentLocation still returns them
				// after updates stop.
				removeGpsLocationUpdate(false);
				removeNetWorkLocationUpdate(false);
				mRegistedLocationUpdater = false;
			}
		}

		return success;
	}

	private void requestGpsLocationUpdate() {
		try {
			// Asks for GPS fixes every 1000 ms with no minimum distance. Any failure is printed,
			// and registration still succeeds.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsLocationUpdater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestNetWorkLocationUpdate() {
		try {
			// Asks for network fixes every 30000 ms with no minimum distance.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, mNetWorkLocationUpdater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listeners go first, then both providers are removed with their cached fixes cleared.
	 */
	private void release() {
		if (mListeners != null) {
			mListeners.clear();
		}

		removeGpsLocationUpdate(true);
		removeNetWorkLocationUpdate(true);
		mRegistedLocationUpdater = false;
	}

	private void removeGpsLocationUpdate(boolean removeCacheLocation) {
		try {
			if (removeCacheLocation) {
				mGpsLocation = null;
			}
			mLocationManager.removeUpdates(mGpsLocationUpdater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeNetWorkLocationUpdate(boolean removeCacheLocation) {
		try {
			if (removeCacheLocation) {
				mNetWorkLocation = null;
			}
			mLocationManager.removeUpdates(mNetWorkLocationUpdater);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Location getCurrentLocation() {
		return mGpsLocation != null ? mGpsLocation : mNetWorkLocation;
	}

	public Location getNetWorkLocation() {
		return mNetWorkLocation;
	}

	public Location getGpsLocation() {
		return mGpsLocation;
	}

	public boolean currentLocationIsNull() {
		return mGpsLocation == null && mNetWorkLocation == null;
	}

	public boolean isGpsEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetWorkEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean isLocationEnabled() {
		return isGpsEnabled() || isNetWorkEnabled();
	}

	public interface QyerLocationListener {

		/**
		 * 定位信息变化（定位点发生变化）
		 * @param location 给null，代表定位信息置空
		 */
		public void onLocationChanged(Location location);

	}
}
