/*
 * Overrides only the height measure: the grid is asked for its full content height, so inside a
 * ScrollView every row is laid out and none are scrolled or reused.
 */
package com.torbelio.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、不缓存列表项的GridView：总是测量为显示全部行所需的高度，所有列表项同时存在，
 * 用于放在ScrollView中
 */
public class NoCacheGridView extends GridView {

	public NoCacheGridView(Context context) {
		super(context);
	}

	public NoCacheGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoCacheGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the largest size a measure spec can carry, so every row fits
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST lets GridView size itself to the sum of its rows; the width is measured as
		// given.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
