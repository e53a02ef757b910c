/*
 * Posts a runnable to a view through the ordinary View.post queue.
 */
package com.torbelio.lib.view.scaleimageview;

import android.view.View;

public class Compat {

	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;
	public static void postOnAnimation(View view, Runnable runnable) {
		view.post(runnable);
	}

}
