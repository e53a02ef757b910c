/*
 * An activity skeleton whose onCreate sets layout resource 0 and then calls initData,
 * initTitleView and initContentView in that order, all three with empty bodies.
 */
package com.torbelio.android.cityguide.activity;

import android.os.Bundle;

public class zzzActivity extends BaseActivity {

	/* ------------------------------- Life Cycle --------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(0);

		initData();
		initTitleView();
		initContentView();
	}

	/* ------------------------------ Init --------------------------------------------- */

	private void initData() {
	}

	private void initTitleView() {

	}

	private void initContentView() {
	}

}
