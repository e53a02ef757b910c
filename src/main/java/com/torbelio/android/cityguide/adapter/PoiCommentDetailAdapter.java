/*
 * Shows comment rows for a point-of-interest detail screen, building every row in getView instead
 * of through the base class's create-and-refresh pair. The caller sets the total comment count
 * with setCommentAllCount. That count decides whether the last shown row looks like the end of the
 * list or leads on to more comments.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.lib.adapter.CustomizeAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.RatingView;

import java.util.List;

/**
 * 
 * @ClassName: PoiCommentDetailAdapter
 * 
 */
public class PoiCommentDetailAdapter extends CustomizeAdapter<PoiComment> {

	/**
	 * Stays 0 until setCommentAllCount is called; while it is 0, the last row is styled as the end
	 * of the list.
	 */
	private int	mCommentAllCount	= 0;

	public PoiCommentDetailAdapter(LayoutInflater layoutInflater, List<PoiComment> data) {
		super(layoutInflater, data);
	}

	public PoiCommentDetailAdapter(LayoutInflater layoutInflater, boolean isPoiDetailItemLayout) {
		super(layoutInflater);
	}

	public void setCommentAllCount(int number) {
		mCommentAllCount = number;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return null;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// every row is inflated anew; convertView is not reused
		ViewGroup rowView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_poi_comment_detail, null);
		View vDashed = rowView.findViewById(R.id.vDashed);
		// A lone row always gets the bottom style and loses its divider, whatever the total count.
		if (getCount() == 1) {
			rowView.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_btm);
			vDashed.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				rowView.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_mid);
			} else if (position < getCount() - 1) {
				rowView.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_mid);
			} else {
				// More than three comments overall means the list goes on past what is shown. With
				// 3 of 10 shown, the last row stays mid and keeps its divider. With 3 of 3, it
				// gets the bottom style and the divider is removed.
				if (mCommentAllCount > 3) {
					rowView.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_mid);
				} else {
					rowView.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_btm);
					vDashed.setVisibility(View.GONE);
				}
			}
		}

		AsyncImageView aivHeadIcon = (AsyncImageView) rowView.findViewById(R.id.ivHeadIcon);
		TextView btvUserName = (TextView) rowView.findViewById(R.id.btvUserName);
		TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);
		TextView tvCommentText = (TextView) rowView.findViewById(R.id.tvCommentText);
		RatingView rvRemarkRating = (RatingView) rowView.findViewById(R.id.rvRemarkRating);
		PoiComment item = getItem(position);
		btvUserName.setText(item.getUserName());
		tvTime.setText(item.getTime());
		tvCommentText.setText(item.getText());
		rvRemarkRating.setRating(item.getStar());
		aivHeadIcon.setCacheAsyncImageFadeIn(item.getHeadIconUrl(), R.drawable.ic2_noavatar);
		return rowView;
	}

}
