package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.PoiPhoto;
import com.torbelio.lib.adapter.DelayAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;

import java.util.List;

/**
 * 
 * @ClassName: PoiPhotoAlbumAdapter
 * 
 */
public class PoiPhotoAlbumAdapter extends DelayAdapter<PoiPhoto> {

	private int	mImageViewWidth;
	int			dp2;

	public PoiPhotoAlbumAdapter(LayoutInflater layoutInflater, List<PoiPhoto> data) {
		super(layoutInflater, data);
	}

	public PoiPhotoAlbumAdapter(LayoutInflater layoutInflater) {
		super(layoutInflater);
	}

	/**
	 * Rows bound before this call keep their old widths until they are bound again. The grid has
	 * four columns separated by five gaps of dp2. With width 720 and dp2 4, the image is
	 * 175, mid is 179 and side is 181, and 181+179+179+181 = 720.
	 */
	public void setGridViewWidth(int width) {
		dp2 = getLayoutInflater().getContext().getResources().getDimensionPixelSize(R.dimen.dp_space_photo_space);
		// Rounded up to an even number so that dp2 / 2 splits the gap exactly.
		if (dp2 % 2 != 0) {
			dp2 += 1;
		}
		mImageViewWidth = (width - dp2 * 5) / 4;
		midWidth = mImageViewWidth + dp2;
		sideWidth = mImageViewWidth + dp2 / 2 + dp2;
	}

	private int	midWidth;
	private int	sideWidth;

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		View convertView = getLayoutInflater().inflate(R.layout.item_poi_photo, null);
		ViewHolder vh = new ViewHolder();
		vh.ivPhotoCover = (AsyncImageView) convertView.findViewById(R.id.ivPhotoCover);

		convertView.setTag(vh);
		return convertView;
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = (ViewHolder) convertView.getTag();
		PoiPhoto poiPhoto = getItem(position);
		ViewGroup.LayoutParams ivLp = vh.ivPhotoCover.getLayoutParams();
		// The image is square and sized to the column width, which may have come after the row
		// was made.
		ivLp.width = mImageViewWidth;
		ivLp.height = ivLp.width;

		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		// A row not yet attached to the grid can have no layout params.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		int horPadding = 0;
		// Column in the 4-wide grid. The two outer columns are wider so they absorb the outer
		// gaps, and the left padding steps from dp2 down to dp2/2-1 across the columns.
		int column = position % 4;
		if (column == 0) {
			lp.width = sideWidth;
			horPadding = dp2;
		} else if (column == 1) {
			lp.width = midWidth;
			horPadding = dp2 / 2 + 1;
		} else if (column == 2) {
			lp.width = midWidth;
			horPadding = dp2 / 2;
		} else if (column == 3) {
			lp.width = sideWidth;
			horPadding = dp2 / 2 - 1;
		}
		convertView.setLayoutParams(lp);
		// Only the first row of four gets top padding; every row gets bottom padding.
		if (position < 4) {
			convertView.setPadding(horPadding, dp2, 0, dp2);
		} else {
			convertView.setPadding(horPadding, 0, 0, dp2);
		}

		// while flinging only show cached images
		if (isFling()) {
			vh.ivPhotoCover.setImageFromCacheFadeIn(poiPhoto.getPic180(), R.drawable.ic2_item_photo_def);
		} else {
			vh.ivPhotoCover.setCacheAsyncImageFadeIn(poiPhoto.getPic180(), R.drawable.ic2_item_photo_def);
		}
	}

	private static final class ViewHolder {
		AsyncImageView	ivPhotoCover;
	}

}
