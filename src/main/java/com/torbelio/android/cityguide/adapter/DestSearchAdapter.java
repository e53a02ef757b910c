/*
 * Binds search suggestion rows that show a POI's filtered name and, when it differs, its foreign
 * name. Each row gets a rounded background chosen by its place in the list, so the results read as
 * one grouped block. createConvertView stores the child views in a ViewHolder tag, and
 * freshConvertView reads that tag back.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.PoiName;
import com.torbelio.lib.adapter.CustomizeAdapter;

public class DestSearchAdapter extends CustomizeAdapter<PoiName> {

	public DestSearchAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item_dest_search, null);
		ViewHolder vh = new ViewHolder();
		vh.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);
		vh.tvPoiNameCn = (TextView) convertView.findViewById(R.id.tvPoiNameCn);
		vh.tvPoiNameForeign = (TextView) convertView.findViewById(R.id.tvPoiNameForeign);
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		PoiName poiName = getItem(position);
		ViewHolder vh = (ViewHolder) convertView.getTag();

		vh.tvPoiNameCn.setText(poiName.getFiltedName());
		// GONE removes the foreign-name line entirely, so rows that lack a distinct foreign name
		// take less height.
		if (poiName.isForeignNameEmpty() || poiName.isChineseForeignNameSame()) {
			vh.tvPoiNameForeign.setVisibility(View.GONE);
		} else {
			vh.tvPoiNameForeign.setText(poiName.getForeignName());
			if (vh.tvPoiNameForeign.getVisibility() != View.VISIBLE) {
				vh.tvPoiNameForeign.setVisibility(View.VISIBLE);
			}
		}

		// A single item gets the single background; with three items, rows 0, 1 and 2 get top,
		// middle and bottom.
		if (position == 0) {
			if (getCount() == 1) {
				vh.llItem.setBackgroundResource(R.drawable.selector2_trans_black_round_corner_single);
			} else {
				vh.llItem.setBackgroundResource(R.drawable.selector2_trans_black_round_corner_top);
			}
		} else if (position < getCount() - 1) {
			vh.llItem.setBackgroundResource(R.drawable.selector2_trans_black_round_corner_mid);
		} else {
			vh.llItem.setBackgroundResource(R.drawable.selector2_trans_black_round_corner_btm);
		}
	}

	private class ViewHolder {
		LinearLayout	llItem;
		TextView		tvPoiNameCn;
		TextView		tvPoiNameForeign;
	}

}
