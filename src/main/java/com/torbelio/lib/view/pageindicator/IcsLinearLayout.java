/*
 * Creates a LinearLayout that is always horizontal; the int constructor argument is not used.
 */
package com.torbelio.lib.view.pageindicator;

import android.content.Context;
import android.widget.LinearLayout;

class IcsLinearLayout extends LinearLayout {

	public IcsLinearLayout(Context context, int attrs) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

}
