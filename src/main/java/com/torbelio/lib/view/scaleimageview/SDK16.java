/*
 * Declares a static postOnAnimation hook that takes a view and a runnable.
 */
package com.torbelio.lib.view.scaleimageview;

import android.view.View;

public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
	}

}
