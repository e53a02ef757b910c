/*
 * Binds each POI of the list to a recycled row and turns two touch targets per row into callbacks
 * that carry only the row position. createConvertView builds a row once and wires one shared been
 * listener plus a per-row click listener; freshConvertView refills the texts, icon and state, and
 * writes the position into the tags those listeners read. A been tap asks the registered
 * OnItemBeenClickListener to change the item, and the list is redrawn only when it reports
 * success, so the button's selected state always comes from the item, never from the tap itself.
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

/**
 * The user's want-go POIs, each row with its distance and a "been" toggle.
 */
public class PoiUserListAdapter extends LocationAdapter<Poi> {

	/**
	 * Null until set; taps on the been button then do nothing.
	 */
	private OnItemBeenClickListener			mOnBeenClickLisn;
	/**
	 * Receives row taps; its parent and view arguments are always null and its id is always 0.
	 */
	private AdapterView.OnItemClickListener	mOnItemClickLisn;

	/**
	 * Callback for the been button. Returning true means the change was saved; only then is the
	 * row redrawn from the item.
	 */
	public interface OnItemBeenClickListener {
		public boolean onItemBeenClick(int position, boolean changeBeen);
	}

	public PoiUserListAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	public void setOnItemBeenClickListener(OnItemBeenClickListener lisn) {
		this.mOnBeenClickLisn = lisn;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lisn) {
		this.mOnItemClickLisn = lisn;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		// Runs once per new row; the ViewHolder stored as the row tag spares freshConvertView
		// these lookups.
		View convertView = getLayoutInflater().inflate(R.layout.item_poi_user_list, null);
		ViewHolder vh = new ViewHolder();
		vh.aivPoiIcon = (AsyncImageView) convertView.findViewById(R.id.ivPoiIcon);
		vh.ibtnPoiBeen = (ImageButton) convertView.findViewById(R.id.ibtnPoiBeen);
		// All rows share one listener, which tells rows apart by the button's tag.
		vh.ibtnPoiBeen.setOnClickListener(mBeenClicker);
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
				// Only the position is passed, as the row tag set in freshConvertView.
				if (mOnItemClickLisn != null && v.getTag() != null) {
					mOnItemClickLisn.onItemClick(null, null, (Integer) v.getTag(), 0);
				}
			}
		});
		convertView.setTag(vh);
		return convertView;
	}

	/**
	 * A field initializer runs at construction, before any row can be created, so
	 * createConvertView never wires a null listener.
	 */
	private View.OnClickListener	mBeenClicker	= new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// The requested state is the opposite of the button's.
															if (mOnBeenClickLisn != null
																	&& mOnBeenClickLisn.onItemBeenClick((Integer) v.getTag(), !v.isSelected())) {
																// Redraws every row, so freshConvertView sets the
																// button's selected state from the saved item; on
																// false the button keeps its old look.
																notifyDataSetChanged();
															}
														}
													};

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		Poi poi = getItem(position);
		// A missing item leaves the recycled row showing whatever it was last bound to.
		if (poi == null) {
			return;
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tvPoiName.setText(poi.getFiltedName());
		vh.tvPoiDesc.setText(poi.getTagText());
		// INVISIBLE keeps the distance block's space, so the other views sit in the same place
		// whether or not a distance is known.
		if (poi.getDistanceText().length() == 0) {
			vh.llDistanceDiv.setVisibility(View.INVISIBLE);
		} else {
			vh.tvPoiDistance.setText(poi.getDistanceText());
			vh.llDistanceDiv.setVisibility(View.VISIBLE);
		}
		vh.rvPoiRemarkRating.setRating(poi.getRemarkGrade());
		// Cleared otherwise, because a recycled row would still show the count of the POI it held
		// before.
		if (poi.getBeenCount() > 0) {
			vh.tvPoiBeenCount.setText(convertView.getContext().getString(R.string.fmt_poi_been_desc, poi.getBeenCount()));
		} else {
			vh.tvPoiBeenCount.setText("");
		}
		vh.aivPoiIcon.setCacheAsyncImageFadeIn(poi.getPic320_180(), R.drawable.ic2_poi_icon_def_item);
		// Tags are rewritten on every bind because a recycled row moves to new positions; a row
		// first bound at 3 and reused at 10 must report 10.
		vh.ibtnPoiBeen.setTag(position);
		// Selected means been; the click handler sends the opposite, so tapping a selected button
		// asks for false.
		vh.ibtnPoiBeen.setSelected(poi.isUserBeen());
		vh.vClicker.setTag(position);
	}

	private class ViewHolder {
		AsyncImageView	aivPoiIcon;
		ImageButton		ibtnPoiBeen;
		TextView		tvPoiName;
		TextView		tvPoiDesc;
		LinearLayout	llDistanceDiv;
		TextView		tvPoiDistance;
		RatingView		rvPoiRemarkRating;
		TextView		tvPoiBeenCount;
		View			vClicker;
	}
}
