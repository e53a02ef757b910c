/*
 * Shows each recommended app as a row with its title, its description and a picture loaded from
 * its address. Rows are built once in createConvertView and refilled in freshConvertView through
 * the ViewHolder kept in the row's tag.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.RecommendApp;
import com.torbelio.lib.adapter.CustomizeAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;

/**
 * Recommended apps list: picture, title and description.
 */
public class RecommendAppAdapter extends CustomizeAdapter<RecommendApp> {

	/**
	 * Starts without a list; items reach it through the base adapter.
	 */
	public RecommendAppAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item_recommend_app, null);
		ViewHolder vh = new ViewHolder();
		vh.aivAppIcon = (AsyncImageView) convertView.findViewById(R.id.ivAppIcon);
		vh.tvAppTitle = (TextView) convertView.findViewById(R.id.tvAppTitle);
		vh.tvAppDesc = (TextView) convertView.findViewById(R.id.tvAppDesc);
		// Read back by freshConvertView, which relies on every row being made here.
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		RecommendApp app = getItem(position);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tvAppTitle.setText(app.getTitle());
		vh.tvAppDesc.setText(app.getDesc());
		// The app's own icon resource is passed as the default image for the picture.
		vh.aivAppIcon.setCacheAsyncImageFadeIn(app.getPicUrl(), R.drawable.ic_launcher);
	}

	private class ViewHolder {
		AsyncImageView	aivAppIcon;
		TextView		tvAppTitle;
		TextView		tvAppDesc;
	}
}
