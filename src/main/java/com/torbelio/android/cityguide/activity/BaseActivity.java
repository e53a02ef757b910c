/*
 * Base for the app's activities: hides the window title and reports lifecycle to Umeng analytics
 * in onCreate, onResume and onPause. A screen is built by setting a title-bar container layout and
 * adding the content layout into its flLayoutContent frame. The title-bar getters look up fixed
 * ids and so return views only when the chosen container has them. Subclasses also get the app's
 * business objects, preference singletons, a toast helper that drops repeats, and
 * releaseGlobalResource for shutting shared services down.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.CityGuideBusiness;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.android.cityguide.util.UmengEvent;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements UmengEvent {

	/**
	 * Static, so shared by all subclasses: the text of the last toast, reset to empty by
	 * mToastHandler TOAST_DURATION ms after it was shown.
	 */
	private static String				mCurrentToastText	= "";
	private static final int			TOAST_DURATION		= 2000;
	/**
	 * Its only message, what 0, clears mCurrentToastText and ends the repeat-suppression window.
	 */
	private static final Handler	mToastHandler		= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																mCurrentToastText = "";
															}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any setContentView; calling it ahead of
		// super.onCreate keeps that order for subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
	 * Replaces the window content with the container, then adds the content inside it. The
	 * container layout must hold flLayoutContent or the addView call fails. Because the content is
	 * inflated without a parent, its root's layout_ attributes are not applied.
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

	protected void setTtitleBarVisible(int visibility) {
		getTitleBarView().setVisibility(visibility);
	}

	public CityGuideBusiness getCityGuideBusiness() {
		return ((CityGuideContext) getApplicationContext()).getCityGuideBusiness();
	}

	/**
	 * get user business
	 * 
	 * @return
	 */
	public UserBusiness getUserBusiness() {
		return ((CityGuideContext) getApplicationContext()).getUserBusiness();
	}

	public void showToast(int rid) {
		showToast(getResources().getString(rid));
	}

	public void showToast(String text) {
		// Empty text and text equal to the one shown in the last 2000 ms are dropped. Two
		// identical timeout toasts 500 ms apart show once, while a different text shows at once
		// and restarts the 2000 ms window.
		if (!TextUtil.isEmpty(text) && !text.equals(mCurrentToastText)) {
			// Cancels the pending reset for the old text so it cannot clear the new text early.
			if (mCurrentToastText.length() != 0) {
				mToastHandler.removeMessages(0);
			}
			mCurrentToastText = text;
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.show();
			mToastHandler.sendEmptyMessageDelayed(0, TOAST_DURATION);
		}
	}

	public AppConfigPrefs getAppConfigPrefs() {
		return AppConfigPrefs.getInstance(getApplicationContext());
	}

	public YahooWeatherPrefs getYahooWeatherPrefs() {
		return YahooWeatherPrefs.getInstance(getApplicationContext());
	}

	public OfflineTaskManager getOfflineTaskManager() {
		// Passes the activity itself, unlike the prefs getters, which pass the application
		// context.
		return OfflineTaskManager.getInstance(this);
	}

	// /////////////////////////////////////////////////////////////
	// release resource

	protected void releaseGlobalResource() {
		// Shuts down the database, location manager, offline tasks and image loader together;
		// AdvertActivity calls this when the user leaves from the launch screen.
		getCityGuideBusiness().releaseDataBase();
		QyerLocationManager.releaseInstance();
		OfflineTaskManager.releaseInstance();
		AsyncImageView.shutdownImageLoader();
	}

	// /////////////////////////////////////////////////////////////
	// Umeng

	public void onUmengEvent(String key) {
		MobclickAgent.onEvent(this, key);
	}

	public void onUmengEvent(String key, String info) {
		MobclickAgent.onEvent(this, key, info);
	}

	/**
	 * Any failure from parsing or starting, such as no app handling the uri, is printed and
	 * ignored.
	 */
	public void startUriActivity(String uriStr) {
		try {
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
