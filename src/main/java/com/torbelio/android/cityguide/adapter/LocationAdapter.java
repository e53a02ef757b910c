/*
 * Computes each item's distance from a location on a background task and can reorder the items
 * with onCompare. On the UI thread it then swaps the result in as the adapter's data and refreshes
 * the list. Each start copies the current items, cancels any unfinished task and replaces the
 * single task field, so only the newest request's list is applied.
 */
package com.torbelio.android.cityguide.adapter;

import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.torbelio.android.cityguide.db.domain.PoiLocation;
import com.torbelio.lib.adapter.CustomizeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class LocationAdapter<T extends PoiLocation> extends CustomizeAdapter<T> {

	private ComputeDistanceAsyncTask	mCalcDistanceTask;

	private final class ComputeDistanceAsyncTask extends AsyncTask<Object, Void, List<PoiLocation>> {

		@SuppressWarnings("unchecked")
		@Override
		protected List<PoiLocation> doInBackground(Object... params) {
			List<PoiLocation> pois = (List<PoiLocation>) params[0];
			Location location = (Location) params[1];
			// The params must arrive in this order: the item list, the location (which may be
			// null), then a Boolean sort flag, as startComputeDistanceTask passes them.
			boolean sort = (Boolean) params[2];

			float resltArray[] = new float[1];
			if (location == null) {
				for (int i = 0; i < pois.size(); i++) {
					pois.get(i).clearDistance();
				}
			} else {
				PoiLocation poi = null;
				for (int i = 0; i < pois.size(); i++) {
					poi = pois.get(i);
					// distanceBetween writes the distance in meters into the first slot of the
					// one-element array, which is reused for every item.
					Location.distanceBetween(location.getLatitude(), location.getLongitude(), poi.getLat(), poi.getLng(),
							resltArray);
					poi.setDistance(resltArray[0]);
				}
			}

			// Sorts the task's copy of the list, so the list shown is not changed off the UI thread.
			if (sort) {
				Collections.sort(pois, new Comparator<PoiLocation>() {
					@Override
					public int compare(PoiLocation lhs, PoiLocation rhs) {
						return onCompare(lhs, rhs);
					}
				});
			}

			return pois;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<PoiLocation> result) {
			// only the most recently started task puts its list in place and refreshes
			if (this == mCalcDistanceTask) {
				setData((List<T>) (List<?>) result);
				notifyDataSetChanged();
			}

		}
	}

	/**
	 * This is the order used when sorting. Returning 0 for every pair keeps the existing order,
	 * because Collections.sort is stable.
	 */
	public int onCompare(PoiLocation lhs, PoiLocation rhs) {
		return 0;
	}

	public LocationAdapter(LayoutInflater layoutInflater, List<T> data) {
		super(layoutInflater, data);
	}

	public LocationAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	/**
	 * With no items there is nothing to measure, so the list is refreshed at once; otherwise the
	 * refresh waits until the task finishes.
	 */
	public void asyncNotifyDataSetChanged(Location location, boolean isSort) {
		if (getCount() == 0) {
			notifyDataSetChanged();
		} else {
			startComputeDistanceTask(location, isSort);
		}
	}

	public void notifyDataSetChanged(Location location, boolean isSort) {
		notifyDataSetChanged();
		if (getCount() != 0) {
			startComputeDistanceTask(location, isSort);
		}
	}

	protected void startComputeDistanceTask(Location location, boolean isSort) {
		if (mCalcDistanceTask == null) {
			mCalcDistanceTask = new ComputeDistanceAsyncTask();
		} else {
			if (mCalcDistanceTask.getStatus() != AsyncTask.Status.FINISHED) {
				mCalcDistanceTask.cancel(true);
			}
			mCalcDistanceTask = new ComputeDistanceAsyncTask();
		}
		mCalcDistanceTask.execute(new ArrayList<T>(getData()), location, isSort);
	}
}
