/*
 * Binds nearby points of interest to list rows and passes two kinds of row tap to listeners the
 * caller sets. A tap on the row's clickable area reports the position to an item-click listener. A
 * tap on the want-go button asks a second listener to approve toggling that flag. Binding stores
 * each row's position as the tag of both tappable views, which is how the click handlers know
 * which item was hit. Distances come from the base class's location task and are shown only when
 * the item has distance text.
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
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.RatingView;

import java.util.List;

/**
 * 附近Poi列表
 * 
 * 
 */
public class NearPoiListAdapter extends LocationAdapter<Poi> {

	private OnItemWantgoClickListener			mOnWantgoClickLisn;
	private AdapterView.OnItemClickListener	mOnItemClickLisn;

	public interface OnItemWantgoClickListener {
		/**
		 * Receives the row position and the state the button would switch to. Returning true lets
		 * the button change its selected state; returning false leaves it as it is.
		 */
		public boolean onItemWantgoClick(int pos, boolean wantgo);
	}

	public NearPoiListAdapter(LayoutInflater layoutInflater, List<Poi> data) {
		super(layoutInflater, data);
	}

	public NearPoiListAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	public void setOnItemWantgoClickListener(OnItemWantgoClickListener lisn) {
		this.mOnWantgoClickLisn = lisn;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lisn) {
		this.mOnItemClickLisn = lisn;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item2_poi, null);
		ViewHolder vh = new ViewHolder();
		vh.aivPoiIcon = (AsyncImageView) convertView.findViewById(R.id.ivPoiIcon);
		vh.ibtnPoiWantgo = (ImageButton) convertView.findViewById(R.id.ibtnPoiWantgo);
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
				// The tag is set only once freshConvertView has bound the row. The parent, view
				// and id passed are null, null and 0, so listeners can rely only on the position.
				if (mOnItemClickLisn != null && v.getTag() != null) {
					mOnItemClickLisn.onItemClick(null, null, (Integer) v.getTag(), 0);
				}
			}
		});
		convertView.setTag(vh);
		return convertView;
	}

	private View.OnClickListener	mWantgoClicker	= new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		if (mOnWantgoClickLisn != null) {
																			// The requested state is the inverse of the button's
																			// current selection: a selected button asks for
																			// false, an unselected one asks for true.
																			boolean willSellected = false;
																			if (v.isSelected()) {
																				willSellected = false;
																			} else {
																				willSellected = true;
																			}
																			Boolean isComplete = mOnWantgoClickLisn
																					.onItemWantgoClick(
																							(Integer) v.getTag(),
																							willSellected);
																			if (isComplete) {
																				v.setSelected(willSellected);
																			}
																		}
																	}
																};

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		Poi poi = getItem(position);
		// A missing item leaves the recycled row showing whatever it last held.
		if (poi == null) {
			return;
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tvPoiName.setText(poi.getFiltedName());

		vh.tvPoiDesc.setText(poi.getTagText());

		if (poi.getDistanceText().length() == 0) {
			// INVISIBLE rather than GONE keeps the distance block's space, so row layout does not
			// shift between items with and without a distance.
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
		// A count of zero or below clears the text, so a recycled row shows no stale count.
		if (poi.getBeenCount() > 0) {
			vh.tvPoiBeenCount.setText(convertView.getContext().getString(R.string.fmt_poi_been_desc,
					poi.getBeenCount()));
		} else {
			vh.tvPoiBeenCount.setText("");
		}
		vh.aivPoiIcon.setCacheAsyncImageFadeIn(poi.getPic320_180(), R.drawable.ic2_poi_icon_def_item);
		vh.ibtnPoiWantgo.setTag(position);
		vh.ibtnPoiWantgo.setSelected(poi.isUserWantgo());
		vh.vClicker.setTag(position);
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

}
