/*
 * Base activity that places a screen's layout inside a shared title-bar container and shows short
 * toasts without repeating the same text back to back. Subclasses call
 * setContentViewBackTextbtnTitleBar before the title-bar getters, because those look up views in
 * the container layout.
 */
package com.torbelio.android.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.android.sns.R;

public abstract class BaseActivity extends Activity {

	public static final String	EXTRA_STRING_APP_KEY			= "appKey";
	public static final String	EXTRA_STRING_REDIRECT_URL		= "redirectUrl";
	public static final String	EXTRA_BOOLEAN_ONLY_OAUTH		= "onlyOauth";

	/**
	 * Static, so the duplicate check spans all activities; cleared by mToastHandler 2000 ms after
	 * a toast is shown.
	 */
	private static String		mCurrentToastText				= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setContentViewBackTextbtnTitleBar(int layoutRid) {
		setContentView(R.layout.act2_titlebar_back_title_btn, layoutRid);
	}

	private void setContentView(int layoutContainerRid, int contentRid) {
		super.setContentView(layoutContainerRid);
		FrameLayout flContentView = (FrameLayout) findViewById(R.id.flLayoutContent);
		// The content layout is inflated without a parent and added into the container's frame.
		flContentView.addView(getLayoutInflater().inflate(contentRid, null));
	}

	protected View getTitleBarLeftView() {
		return findViewById(R.id.viewTitleBarLeft);
	}

	protected TextView getTitleBarMidTextView() {
		return (TextView) findViewById(R.id.btvTitleBarMid);
	}

	protected View getTitleBarRightView() {
		return findViewById(R.id.viewTitleBarRight);
	}

	private Handler	mToastHandler	= new Handler() {

										@Override
										public void handleMessage(Message msg) {
											mCurrentToastText = "";
										};
									};

	protected void showToast(String text) {
		// Example: showToast("a") twice within 2 s shows one toast; once the delayed message
		// clears the text, "a" can show again.
		if (!mCurrentToastText.equals(text)) {
			mCurrentToastText = text;
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			mToastHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	protected void showToast(int rid) {
		showToast(getResources().getString(rid));
	}

}
