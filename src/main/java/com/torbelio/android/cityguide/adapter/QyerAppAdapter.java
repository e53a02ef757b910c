/*
 * Fills one grid cell per app with its name and an icon loaded from its thumb address, reusing
 * cells through a ViewHolder kept in each cell's tag.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.QyerApp;
import com.torbelio.lib.adapter.CustomizeAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;

import java.util.List;

/**
 * Grid of the maker's other apps on the settings screen: icon and name.
 */
public class QyerAppAdapter extends CustomizeAdapter<QyerApp> {

	/**
	 * The list is handed to the base adapter at construction.
	 */
	public QyerAppAdapter(LayoutInflater layoutInflater, List<QyerApp> data) {
		super(layoutInflater, data);
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item_qyer_app, null);
		ViewHolder vh = new ViewHolder();
		vh.aivAppIcon = (AsyncImageView) convertView.findViewById(R.id.ivAppIcon);
		vh.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
		// freshConvertView casts this tag back, so every cell it binds must come from this method.
		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		QyerApp app = getItem(position);
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.tvAppName.setText(app.getSubName());
		// ic_launcher is passed as the default image for the thumb.
		vh.aivAppIcon.setCacheAsyncImageFadeIn(app.getThumb(), R.drawable.ic_launcher);
	}

	private class ViewHolder {
		AsyncImageView	aivAppIcon;
		TextView		tvAppName;
	}
}
