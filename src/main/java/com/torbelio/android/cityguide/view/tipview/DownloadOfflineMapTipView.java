/*
 * Adds nothing to TipView; all its behaviour comes from the base class.
 */
package com.torbelio.android.cityguide.view.tipview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tip bar on the map screen offering the offline map download; a tap on the bar reports to the
 * tip-click listener.
 */
public class DownloadOfflineMapTipView extends TipView {

	/**
	 * The two-argument constructor is the one a layout inflater calls.
	 */
	public DownloadOfflineMapTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
