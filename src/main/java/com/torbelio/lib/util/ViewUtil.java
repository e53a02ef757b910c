/*
 * Creates views in code: a layout inflated without a parent, and a full-width blank strip of a
 * given dp height for list headers or footers.
 */
package com.torbelio.lib.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 视图创建工具
 */
public class ViewUtil {

	/**
	 * 加载布局，不附加到父视图
	 */
	public static View inflateLayout(Context context, int layoutResId) {
		// With a null root, the layout_* attributes of the layout's root element are ignored.
		return LayoutInflater.from(context).inflate(layoutResId, null);
	}

	/**
	 * 创建一个高为heightDp(dp)、宽度填满的空白视图，用作列表的头部或尾部间隔
	 */
	public static View inflateSpaceView(Context context, int heightDp) {
		View view = new View(context);
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,
				heightDp)));
		return view;
	}
}
