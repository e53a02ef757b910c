/*
 * Converts dp values to pixels using the display density.
 */
package com.torbelio.lib.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * dp转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the result: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * density + 0.5f);
	}
}
