/*
 * Gives fragment-based screens the same frame as BaseActivity: no window title and content
 * inflated into the title-bar container's flLayoutContent frame. It also has the same id-based
 * title-bar getters, the repeat-dropping toast and access to the business object and
 * AppConfigPrefs. Unlike BaseActivity, it sends no lifecycle calls to Umeng, only explicit
 * onUmengEvent calls. It also has no user business, global release or uri helper. Its toast state
 * lives in separate static fields, so a toast shown from a BaseActivity screen does not suppress
 * the same text here.
 */
package com.torbelio.android.cityguide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.CityGuideBusiness;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.UmengEvent;
import com.torbelio.lib.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements UmengEvent {

	/**
	 * Shared by all BaseFragmentActivity instances but separate from BaseActivity's copy.
	 */
	private static String				mCurrentToastText	= "";
	private static final int			TOAST_DURATION		= 2000;
	/**
	 * Clears mCurrentToastText when message 0 fires, TOAST_DURATION ms after the latest shown
	 * toast.
	 */
	private static final Handler	mToastHandler		= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																mCurrentToastText = "";
															}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, so it runs before super.onCreate and any subclass layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void setContentViewMainTitleBar(int contentRid) {
		setContentView(R.layout.act2_titlebar_main, contentRid);
	}

	protected void setContentViewBackTextTitleBar(int contentRid) {
		setContentView(R.layout.act2_titlebar_back_title, contentRid);
	}

	protected void setContentViewBackTextIbtnTitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_title_ibtn, contentId);
	}

	protected void setContentViewBackTextbtnTitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_title_btn, contentId);
	}

	protected void setContentViewBackTextIbtn2TitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_title_ibtn2, contentId);
	}

	protected void setContentViewBackTextLine2TitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_titleline2, contentId);
	}

	protected void setContentViewBackTextLine2IbtnTitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_titleline2_ibtn, contentId);
	}

	protected void setContentViewBackTextLine2Ibtn2TitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_titleline2_ibtn2, contentId);
	}

	protected void setContentViewBackTextLine2IbtnCoverTitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_titleline2_ibtn_cover, contentId);
	}

	protected void setContentViewBackTextProgressTitleBar(int contentId) {
		setContentView(R.layout.act2_titlebar_back_title_progress, contentId);
	}

	/**
	 * The container must contain flLayoutContent; the content root is inflated without a parent,
	 * so its layout_ attributes are ignored.
	 */
	public void setContentView(int layoutContainerRid, int contentRid) {
		super.setContentView(layoutContainerRid);
		FrameLayout flContentView = (FrameLayout) findViewById(R.id.flLayoutContent);
		flContentView.addView(getLayoutInflater().inflate(contentRid, null));
	}

	public View getRootView() {
		return findViewById(R.id.rlLayoutRoot);
	}

	protected View getTitleBarView() {
		return findViewById(R.id.rlLayoutTitleBar);
	}

	protected View getTitleBarLeftView() {
		return findViewById(R.id.viewTitleBarLeft);
	}

	protected TextView getTitleBarMidTextView() {
		return (TextView) findViewById(R.id.btvTitleBarMid);
	}

	protected TextView getTitleBarMidTextViewLine2() {
		return (TextView) findViewById(R.id.tvTitleBarMidLine2);
	}

	protected View getTitleBarRightView() {
		return findViewById(R.id.viewTitleBarRight);
	}

	protected View getTitleBarRightViewInside() {
		return findViewById(R.id.viewTitleBarRightInside);
	}

	protected ProgressBar getTitleBarProgress() {
		return (ProgressBar) findViewById(R.id.pbTitlebarProgress);
	}

	/**
	 * Events reach Umeng directly, since the lifecycle overrides here make no MobclickAgent
	 * session calls.
	 */
	public void onUmengEvent(String key) {
		MobclickAgent.onEvent(this, key);
	}

	public void onUmengEvent(String key, String info) {
		MobclickAgent.onEvent(this, key, info);
	}

	public void showToast(int rid) {
		showToast(getResources().getString(rid));
	}

	public void showToast(String text) {
		// Drops empty text and a repeat of the text shown within 2000 ms. Two identical toasts 1 s
		// apart show once; one at 2.5 s shows again.
		if (!TextUtil.isEmpty(text) && !text.equals(mCurrentToastText)) {
			if (mCurrentToastText.length() != 0) {
				// Removes the old pending reset so it cannot clear the newly shown text before its
				// own 2000 ms pass.
				mToastHandler.removeMessages(0);
			}
			mCurrentToastText = text;
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.show();
			mToastHandler.sendEmptyMessageDelayed(0, TOAST_DURATION);
		}
	}

	public CityGuideBusiness getCityGuideBusiness() {
		return ((CityGuideContext) getApplicationContext()).getCityGuideBusiness();
	}

	public AppConfigPrefs getAppConfigPrefs() {
		return AppConfigPrefs.getInstance(getApplicationContext());
	}
}
