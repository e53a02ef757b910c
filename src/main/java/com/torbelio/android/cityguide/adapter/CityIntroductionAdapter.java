/*
 * Renders city introduction rows, each showing an item's name with its icon drawn to the left of
 * the text, with an optional background that depends on the row's place in the list. getView does
 * all the binding itself and inflates the constructor's layout resource when no recycled row is
 * offered.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.CityIntroduction;
import com.torbelio.lib.adapter.CustomizeAdapter;

import java.util.List;

public class CityIntroductionAdapter extends CustomizeAdapter<CityIntroduction> {

	private int		mResId;
	/**
	 * When true, getView gives each row a top, middle or bottom background.
	 */
	private boolean	mNeedAddSelector;

	public CityIntroductionAdapter(LayoutInflater layoutInflater, List<CityIntroduction> list, int resId, boolean addSelector) {
		super(layoutInflater, list);
		mResId = resId;
		mNeedAddSelector = addSelector;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		if (convertView == null) {
			// No view holder is cached, so the title view is looked up again on every bind.
			rowView = getLayoutInflater().inflate(mResId, null);
		} else {
			rowView = convertView;
		}
		CityIntroduction cityIntro = getItem(position);
		TextView tvIntrodutionTitle = (TextView) rowView.findViewById(R.id.tvIntrodutionTitle);
		tvIntrodutionTitle.setText(cityIntro.getName());
		tvIntrodutionTitle.setCompoundDrawablesWithIntrinsicBounds(parent.getContext().getResources()
				.getDrawable(cityIntro.getIconRid()), null, null, null);
		if (mNeedAddSelector) {
			int resId = 0;
			// Position 0 is tested first, so a one-item list gets the top background; with three
			// items, rows 0, 1 and 2 get top, middle and bottom.
			if (position == 0) {
				resId = R.drawable.selector2_trans_black_round_corner_top;
			} else if (position == getCount() - 1) {
				resId = R.drawable.selector2_trans_black_round_corner_btm;
			} else {
				resId = R.drawable.selector2_trans_black_round_corner_mid;
			}
			rowView.setBackgroundResource(resId);
		}
		return rowView;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return null;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {}

}
