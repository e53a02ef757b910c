/*
 * Tip that shows a POI name and keeps the POI id in the view tags while shown, so a click handler
 * can read it back through getShowPoiId.
 */
package com.torbelio.android.cityguide.view.tipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;

public class WriteCommentTipView extends TipView {

	private TextView	mTvPoiName;
	private ImageButton	ibtnArrow;

	public WriteCommentTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.mTvPoiName = (TextView) findViewById(R.id.tvChineseName);
		this.ibtnArrow = (ImageButton) findViewById(R.id.ibtnShowPoiCommentEditAct);
		// Taps on the arrow reach the same listener as taps on the whole tip.
		ibtnArrow.setOnClickListener(getTipViewOnClickLisn());
	}

	public void show(int poiId, String poiName, long delayMillis) {
		setTag(poiId);
		ibtnArrow.setTag(poiId);
		mTvPoiName.setText(poiName);
		super.show(delayMillis);
	}

	@Override
	public void hide() {
		super.hide();
		// Tags are cleared even when no exit animation started, so getShowPoiId returns -1 after
		// any hide.
		setTag(null);
		ibtnArrow.setTag(null);
	}

	public int getShowPoiId() {
		return getTag() == null ? -1 : (Integer) getTag();
	}
}
