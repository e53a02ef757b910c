/*
 * Lists POIs with a name, tag text, optional distance, rating, visit count, cover image and
 * want-go toggle, and supplies the ordering for the list through onCompare. The sort rule lives in
 * mSortType, set at construction or through setSortType. onCompare dispatches to one of three
 * comparators, each returning a negative value when the first POI should come first. Row clicks
 * and want-go taps go to listeners set from outside, using the position each bind writes into the
 * views' tags.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiLocation;
import com.torbelio.android.cityguide.popwindow.PoiSortTypeWindow;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.RatingView;

import java.util.List;

public class DestPoiListAdapter extends LocationAdapter<Poi> {

	/**
	 * Defaults to the been-best order when no sort type is given.
	 */
	private int							mSortType	= PoiSortTypeWindow.SORT_TYPE_BEEN_BEST;
	private AdapterView.OnItemClickListener	mOnItemClickLisn;
	private OnItemWantgoClickListener	mOnWantgoClickLisn;

	public DestPoiListAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	public DestPoiListAdapter(LayoutInflater layoutInflater, int sortType) {
		super(layoutInflater);
		this.mSortType = sortType;
	}

	public DestPoiListAdapter(LayoutInflater layoutInflater, List<Poi> dataList) {
		super(layoutInflater, dataList);
	}

	public void setOnItemWantgoClickListener(OnItemWantgoClickListener lisn) {
		mOnWantgoClickLisn = lisn;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lisn) {
		mOnItemClickLisn = lisn;
	}

	public void setSortType(int sortType) {
		this.mSortType = sortType;
	}

	public int getSortType() {
		return mSortType;
	}

	public boolean isBeenBestSortType() {
		return this.mSortType == PoiSortTypeWindow.SORT_TYPE_BEEN_BEST;
	}

	public boolean isRemarkBestSortType() {
		return this.mSortType == PoiSortTypeWindow.SORT_TYPE_REMARK_BEST;
	}

	public boolean isNearBestSortType() {
		return this.mSortType == PoiSortTypeWindow.SORT_TYPE_NEAR_BEST;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item2_poi, null);
		ViewHolder vh = new ViewHolder();
		vh.aivPoiIcon = (AsyncImageView) convertView.findViewById(R.id.ivPoiIcon);
		vh.ibtnPoiWantgo = (ImageButton) convertView.findViewById(R.id.ibtnPoiWantgo);
		// One shared listener instance serves the want-go button of every row; it takes the
		// position from the button's tag.
		vh.ibtnPoiWantgo.setOnClickListener(mWantgoClicker);
		vh.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
		vh.tvPoiDesc = (TextView) convertView.findViewById(R.id.tvPoiDesc);
		vh.llDistanceDiv = (LinearLayout) convertView.findViewById(R.id.llDistanceDiv);
		vh.tvPoiDistance = (TextView) convertView.findViewById(R.id.tvPoiDistance);
		vh.rvPoiRemarkRating = (RatingView) convertView.findViewById(R.id.rvPoiRemarkRating);
		vh.tvPoiBeenCount = (TextView) convertView.findViewById(R.id.tvPoiBeenCount);
		vh.vClicker = convertView.findViewById(R.id.vClicker);
		vh.vClicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is null until the row is first bound, so taps on an unbound row are
				// dropped. The parent and view passed on are null and the id is 0, so the listener
				// can rely only on the position.
				if (mOnItemClickLisn != null && v.getTag() != null) {
					mOnItemClickLisn.onItemClick(null, null, (Integer) v.getTag(), 0);
				}
			}
		});
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		Poi poi = getItem(position);
		// A null item leaves the recycled row showing whatever it held before.
		if (poi == null) {
			return;
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();

		vh.tvPoiName.setText(poi.getFiltedName());
		vh.tvPoiDesc.setText(poi.getTagText());

		if (poi.getDistanceText().length() == 0) {
			if (vh.llDistanceDiv.getVisibility() == View.VISIBLE) {
				vh.llDistanceDiv.setVisibility(View.INVISIBLE);
			}
		} else {
			vh.tvPoiDistance.setText(poi.getDistanceText());
			if (vh.llDistanceDiv.getVisibility() != View.VISIBLE) {
				vh.llDistanceDiv.setVisibility(View.VISIBLE);
			}
		}

		vh.rvPoiRemarkRating.setRating(poi.getRemarkGrade());
		// A zero or negative visit count clears the text, so a recycled row does not keep another
		// POI's count.
		if (poi.getBeenCount() > 0) {
			vh.tvPoiBeenCount.setText(convertView.getContext().getString(R.string.fmt_poi_been_desc, poi.getBeenCount()));
		} else {
			vh.tvPoiBeenCount.setText("");
		}
		vh.aivPoiIcon.setCacheAsyncImageFadeIn(poi.getPic320_180(), R.drawable.ic2_poi_icon_def_item);
		vh.ibtnPoiWantgo.setTag(Integer.valueOf(position));
		// The button's selected state mirrors the POI's want-go flag, and it is the state the
		// click listener toggles.
		vh.ibtnPoiWantgo.setSelected(poi.isUserWantgo());
		vh.vClicker.setTag(Integer.valueOf(position));
	}

	private class ViewHolder {
		AsyncImageView	aivPoiIcon;
		ImageButton		ibtnPoiWantgo;
		TextView		tvPoiName;
		TextView		tvPoiDesc;
		LinearLayout	llDistanceDiv;
		TextView		tvPoiDistance;
		RatingView		rvPoiRemarkRating;
		TextView		tvPoiBeenCount;
		View			vClicker;
	}

	private View.OnClickListener	mWantgoClicker	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															if (mOnWantgoClickLisn != null) {
																// The requested state is the opposite of the current
																// one. The button only flips when the listener
																// returns true, so a refused or failed change leaves
																// it as it was.
																boolean wantgo = !v.isSelected();
																boolean result = mOnWantgoClickLisn.onItemWantgoClick((Integer) v.getTag(), wantgo);
																if (result) {
																	v.setSelected(wantgo);
																}
															}
														}
													};

	public interface OnItemWantgoClickListener {

		public boolean onItemWantgoClick(int position, boolean wantgo);
	}

	@Override
	public int onCompare(PoiLocation object1, PoiLocation object2) {
		int result = 0;
		// The casts assume every item in this list is a Poi.
		Poi poi1 = (Poi) object1;
		Poi poi2 = (Poi) object2;
		try {
			if (mSortType == PoiSortTypeWindow.SORT_TYPE_BEEN_BEST) {
				result = compareByBeenBest(poi1, poi2);
			} else if (mSortType == PoiSortTypeWindow.SORT_TYPE_REMARK_BEST) {
				result = compareByRemarkBest(poi1, poi2);
			} else if (mSortType == PoiSortTypeWindow.SORT_TYPE_NEAR_BEST) {
				result = compareByNearBest(poi1, poi2);
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * 去过最多，最多的排在前面，poi1大则返回负数，反之
	 */
	private int compareByBeenBest(Poi poi1, Poi poi2) {
		// Example: if poi1 has 5 visits and poi2 has 3, poi2's count is smaller, so the result is
		// -1 and poi1 comes first. Equal counts fall through to remark grade, then to distance.
		int result = 0;
		//poi1排在前面
		if (poi2.getBeenCount() <= poi1.getBeenCount()) {
			//poi2排在后面
			if (poi2.getBeenCount() < poi1.getBeenCount()) {
				result = -1;
			}
			//去过数一样
			else {
				if (poi2.getRemarkGrade() <= poi1.getRemarkGrade()) {
					if (poi2.getRemarkGrade() < poi1.getRemarkGrade()) {
						result = -1;
					}
					//点评数相同
					else {
						result = sortByLocation(poi1, poi2);
					}
				} else {
					result = 1;
				}
			}
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * 点评最多，最多的排在前面，poi1大则返回负数，反之
	 */
	private int compareByRemarkBest(Poi poi1, Poi poi2) {
		// Same shape as compareByBeenBest with the first two keys swapped: remark grade, then
		// visit count, then distance.
		int result = 0;
		//poi1排在前面
		if (poi2.getRemarkGrade() <= poi1.getRemarkGrade()) {
			//poi2排在后面
			if (poi2.getRemarkGrade() < poi1.getRemarkGrade()) {
				result = -1;
			} else {
				//点评数相同
				if (poi2.getBeenCount() <= poi1.getBeenCount()) {
					//poi2排在后面
					if (poi2.getBeenCount() < poi1.getBeenCount()) {
						result = -1;
					}
					//去过数相同
					else {
						result = sortByLocation(poi1, poi2);
					}
				} else {
					result = 1;
				}
			}
		} else {
			result = 1;
		}
		return result;
	}

	/**
	 * 离自己最近，最近的排在前面，poi1大则返回负数，反之
	 */
	private int compareByNearBest(Poi poi1, Poi poi2) {
		//poi1排在前面
		int result = 0;
		//同样都有距离，距离近的排在前面,负数为前
		if (poi2.isLocationUseful() && poi1.isLocationUseful()) {
			//poi2距离远，排在后面
			if (poi2.getDistance() > poi1.getDistance()) {
				result = -1;
			}
			//poi1距离远，排在前面
			else if (poi2.getDistance() < poi1.getDistance()) {
				result = 1;
			}
			//距离相同，去过最多的排在前面
			else {
				// At equal distance, the higher visit count comes first, then the higher remark
				// grade; the result is 0 only when all three keys match.
				if (poi2.getBeenCount() > poi1.getBeenCount()) {
					result = 1;
				} else if (poi2.getBeenCount() >= poi1.getBeenCount()) {
					if (poi2.getRemarkGrade() > poi1.getRemarkGrade()) {
						result = 1;
					} else if (poi2.getRemarkGrade() >= poi1.getRemarkGrade()) {
						result = 0;
					} else {
						result = -1;
					}
				} else {
					result = -1;
				}
			}
		}
		//poi2有距离，poi1没有距离，则poi2排在前面
		else if (poi2.isLocationUseful() && !poi1.isLocationUseful()) {
			result = 1;
		}
		//poi1有距离，poi2没有距离，则poi1排在前面
		else if (!poi2.isLocationUseful() && poi1.isLocationUseful()) {
			result = -1;
		}
		//都没有距离，认为相等
		else {
			// Unlike the other two orders, this one does not separate two POIs without a usable
			// location by visit count or grade.
			result = 0;
		}
		return result;
	}

	/**
	 * 有位置的，距离近的排在前面，poi1大则返回负数，反之
	 */
	private int sortByLocation(Poi poi1, Poi poi2) {
		//poi1排在前面
		int result = 0;
		//同样都有距离，距离近的排在前面,负数为前
		if (poi2.isLocationUseful() && poi1.isLocationUseful()) {
			//poi2距离远，排在后面
			if (poi2.getDistance() > poi1.getDistance()) {
				result = -1;
			}
			//poi1距离远，排在前面
			else if (poi2.getDistance() < poi1.getDistance()) {
				result = 1;
			}
			//距离相同，poi1,poi2顺序不变
			else {//返回0
			}
		}
		//poi2有距离，poi1没有距离，则poi2排在前面
		else if (poi2.isLocationUseful() && !poi1.isLocationUseful()) {
			// A POI with a usable location goes before one without. For example, if poi2 is
			// located and poi1 is not, the result is 1 and poi2 moves ahead.
			result = 1;
		}
		//poi1有距离，poi2没有距离，则poi1排在前面
		else if (!poi2.isLocationUseful() && poi1.isLocationUseful()) {
			result = -1;
		}
		//都没有距离，认为相等
		else {
			result = 0;
		}
		return result;
	}

}
