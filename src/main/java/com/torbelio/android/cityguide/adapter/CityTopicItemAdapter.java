/*
 * Binds topic POI rows that alternate between two layouts: even positions use item_citytopic_item
 * and odd positions use item_citytopic_item_right. getView sets the type as position % 2 and
 * reuses a recycled row only when its ViewHolder has the same type. Otherwise it builds a fresh
 * row through createNewViewByType, which sizes child views from the screen width and wires the
 * click listeners. Each bind writes the row position into the tags of the clickable views, and the
 * listeners read it back at click time to report that position to the OnItemImageClickListener.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.BaseActivity;
import com.torbelio.android.cityguide.db.domain.TopicPoi;
import com.torbelio.lib.adapter.CustomizeAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.DensityUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.view.BoldTextView;

import java.util.List;

public class CityTopicItemAdapter extends CustomizeAdapter<TopicPoi> {

	private BaseActivity				mBaseActivity;
	/**
	 * Cover image height in pixels, applied only when a row is created. setImageHeight must be
	 * called before rows are built, and rows that already exist keep the old height.
	 */
	private int						mImageHeight;
	private OnItemImageClickListener	mImageClickLisn;

	public CityTopicItemAdapter(LayoutInflater layoutInflater, BaseActivity activity) {
		super(layoutInflater);
		mBaseActivity = activity;
	}

	public CityTopicItemAdapter(LayoutInflater layoutInflater, BaseActivity activity, List<TopicPoi> dataList) {
		super(layoutInflater, dataList);
		mBaseActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		int itemType = position % 2;
		if (convertView == null) {
			rowView = createNewViewByType(itemType);
		} else {
			// The tag is always a ViewHolder here, because rows come only from
			// createNewViewByType.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder.type != itemType) {
				rowView = createNewViewByType(itemType);
			} else {
				rowView = convertView;
			}
		}
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		TopicPoi cti = getItem(position);
		viewHolder.type = itemType;
		viewHolder.btvTopicItemName.setText(cti.getFiltedName());
		viewHolder.tvTopicItemDesc.setText(cti.getIntroduction());
		viewHolder.aivTopicItemPoiCover.setCacheAsyncImageFadeIn(cti.getPic640_360(), R.drawable.ic2_poi_icon_def_item);
		if (cti.isUserWantgo()) {
			viewHolder.ivWantTo.setImageResource(R.drawable.selector2_poi_want_checked_item);
		} else {
			viewHolder.ivWantTo.setImageResource(R.drawable.selector2_poi_want_uncheck_item);
		}
		// The clicker gets the position both as its plain tag and under R.id.view_position; its
		// listener reads the keyed tag, while the want-go icon's listener reads the plain tag.
		viewHolder.vClicker.setTag(Integer.valueOf(position));
		viewHolder.ivWantTo.setTag(Integer.valueOf(position));
		viewHolder.vClicker.setTag(R.id.view_position, Integer.valueOf(position));
		return rowView;
	}

	private static final class ViewHolder {
		int				type;
		BoldTextView	btvTopicItemName;
		TextView		tvTopicItemDesc;
		ImageView		ivWantTo;
		AsyncImageView	aivTopicItemPoiCover;
		View			vClicker;
	}

	private View createNewViewByType(int itemType) {
		View rowView = null;
		if (itemType == 0) {
			rowView = getLayoutInflater().inflate(R.layout.item_citytopic_item, null);
		} else {
			rowView = getLayoutInflater().inflate(R.layout.item_citytopic_item_right, null);
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.type = itemType;
		viewHolder.btvTopicItemName = (BoldTextView) rowView.findViewById(R.id.btvTopicItemPoiName);
		((RelativeLayout.LayoutParams) viewHolder.btvTopicItemName.getLayoutParams()).rightMargin = DensityUtil.dip2px(
				mBaseActivity.getApplicationContext(), 40);
		viewHolder.aivTopicItemPoiCover = (AsyncImageView) rowView.findViewById(R.id.aivTopicItemPoiCover);
		viewHolder.ivWantTo = (ImageView) rowView.findViewById(R.id.ivWantTo);
		// Even rows place the want-go icon 46dp in from the right screen edge; odd rows place it
		// 40dp left of the screen centre. For example, on a 1080px-wide screen, with dip2px
		// multiplying by a density of 3, the left margin is 1080 - 138 = 942 on even rows and 540
		// - 120 = 420 on odd rows.
		if (itemType == 0) {
			((RelativeLayout.LayoutParams) viewHolder.ivWantTo.getLayoutParams()).leftMargin = DeviceUtil
					.getScreenWidth(mBaseActivity.getApplicationContext())
					- DensityUtil.dip2px(mBaseActivity.getApplicationContext(), 46);
		} else {
			((RelativeLayout.LayoutParams) viewHolder.ivWantTo.getLayoutParams()).leftMargin = DeviceUtil
					.getScreenWidth(mBaseActivity.getApplicationContext())
					/ 2
					- DensityUtil.dip2px(mBaseActivity.getApplicationContext(), 40);
		}
		viewHolder.aivTopicItemPoiCover.getLayoutParams().height = mImageHeight;
		viewHolder.tvTopicItemDesc = (TextView) rowView.findViewById(R.id.tvTopicItemDesc);
		viewHolder.vClicker = rowView.findViewById(R.id.vTopicItemClick);
		((RelativeLayout.LayoutParams) viewHolder.vClicker.getLayoutParams()).width = (DeviceUtil
				.getScreenWidth(mBaseActivity.getApplicationContext()) - DensityUtil.dip2px(
				mBaseActivity.getApplicationContext(), 12));

		viewHolder.ivWantTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after rows exist
				// still receives clicks; with none set, clicks are ignored.
				if (mImageClickLisn != null) {
					mImageClickLisn.onWantToImageClick((Integer) v.getTag());
				}
			}
		});
		viewHolder.vClicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImageClickLisn != null) {
					mImageClickLisn.onItemImageClick((Integer) v.getTag(R.id.view_position));
				}
			}
		});
		rowView.setTag(viewHolder);
		return rowView;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return null;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {}

	public void setImageHeight(int imageHeight) {
		mImageHeight = imageHeight;
	}

	/**
	 * Both callbacks receive the adapter position of the tapped row, taken from the view tags set
	 * in getView.
	 */
	public interface OnItemImageClickListener {
		public void onWantToImageClick(int position);

		public void onItemImageClick(int position);
	}

	public void setOnItemImageClickListener(OnItemImageClickListener lisn) {
		mImageClickLisn = lisn;
	}

}
