/*
 * Builds a tile of an asynchronously loaded image, a title and an optional tag from an inflated
 * layout, then fills it from a TitleTagIVInfo. fillData shows or hides the tag, repositions the
 * title to match and hands the click listener to the mask view over the image; setMaskTag stores
 * values a listener can read back from that view.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.DensityUtil;

public class TitleTagImageView extends LinearLayout {
	

	private AsyncImageView mIvIcon;
	private TextView mTvTitle;
	private TextView mTvTag;
	private ImageView mIvRecommondMask;

	public TitleTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TitleTagImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflated without a parent and then added as the only child, so the XML root's layout
		// attributes are not applied.
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.imageview_with_title_tag, null);
		mIvIcon = (AsyncImageView) v.findViewById(R.id.ivIcon);
		mTvTitle = (TextView) v.findViewById(R.id.tvTitle);
		mTvTag = (TextView) v.findViewById(R.id.tvTag);
		mIvRecommondMask = (ImageView) v.findViewById(R.id.ivRecommondMask);
		addView(v);
	}

	public void fillData(TitleTagIVInfo titleTagIVInfo) {
		// 网络图片，如果本地缓存有，立刻显示，没有的话显示默认图片，等下载完成后显示；
		mIvIcon.setCacheAsyncImageFadeIn(titleTagIVInfo.getImgUri(),
				titleTagIVInfo.getImgBkResId());
		mTvTitle.setText(titleTagIVInfo.getTitle());
		String tag = titleTagIVInfo.getTag();
		// With no tag the title is pinned to the parent's bottom with 3 dp bottom padding; with a
		// tag the rule is cleared by passing 0 and the padding set to zero.
		if (TextUtils.isEmpty(tag)) {
			mTvTag.setVisibility(View.GONE);
			// The cast requires the title's parent in the inflated layout to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
			int l = mTvTitle.getPaddingLeft();
			int r = mTvTitle.getPaddingRight();
			int t = mTvTitle.getPaddingTop();
			int b = DensityUtil.dip2px(getContext(), 3);
			mTvTitle.setPadding(l, t, r, b);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		} else {
			mTvTag.setText(tag);
			mTvTag.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
			int l = mTvTitle.getPaddingLeft();
			int r = mTvTitle.getPaddingRight();
			int t = mTvTitle.getPaddingTop();
			int b = DensityUtil.dip2px(getContext(), 0);
			mTvTitle.setPadding(l, t, r, b);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		}

		// 事件绑定
		mIvRecommondMask.setOnClickListener(titleTagIVInfo.getListener());

	}

	public void setMaskTag(int resId, int pos, int maskId) {
		// The keyed setTag throws unless resId is an application resource id; the plain tag holds
		// maskId separately.
		mIvRecommondMask.setTag(resId, pos);
		mIvRecommondMask.setTag(maskId);
	}

	public ImageView getImageView() {
		return (ImageView) findViewById(R.id.ivIcon);
	}

	/**
	 * Value holder for one tile, read by fillData; an empty or null tag hides the tag view.
	 */
	public static class TitleTagIVInfo {
		private String sImgUri;
		private int iImgBkResId;
		private String sTitle;
		private String sTag;
		private View.OnClickListener listener;

		public TitleTagIVInfo(String _imgUri, int imgBkResId, String _title,
				String _tag, View.OnClickListener _listener) {
			sImgUri = _imgUri;
			iImgBkResId = imgBkResId;
			sTitle = _title;
			sTag = _tag;
			listener = _listener;
		}

		public String getImgUri() {
			return sImgUri;
		}

		public String getTitle() {
			return sTitle;
		}

		public String getTag() {
			return sTag;
		}

		public int getImgBkResId() {
			return iImgBkResId;
		}

		public View.OnClickListener getListener() {
			return listener;
		}

	}

}
