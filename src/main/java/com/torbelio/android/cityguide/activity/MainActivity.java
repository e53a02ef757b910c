/*
 * Runs the app's main screen: three page views sit in a ViewPager whose position is kept in step
 * with a RadioGroup tab bar, and each tab switch also changes the title bar. Connectivity, weather
 * and login broadcasts are passed on to the title bar and, except for weather, to every page view,
 * while offline task progress goes to the title bar only. A Handler posts two kinds of delayed
 * messages: one closes the two-second double-back exit window and one debounces network-available
 * broadcasts. Setup order matters: the page views and title bar must exist before the pager
 * adapter and the first tab selection use them.
 */
package com.torbelio.android.cityguide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.receiver.YahooWeatherAlarmer;
import com.torbelio.android.cityguide.view.MainAllDestPageView;
import com.torbelio.android.cityguide.view.MainBasePageView;
import com.torbelio.android.cityguide.view.MainRecommendPageView;
import com.torbelio.android.cityguide.view.MainTitleBarView;
import com.torbelio.android.cityguide.view.MainUserPoiPageView;
import com.torbelio.android.cityguide.view.tipview.TipView;
import com.torbelio.android.cityguide.view.tipview.WriteCommentTipView;

public class MainActivity extends BaseActivity {

	private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Handler message codes: one ends the exit window, the other carries a debounced connectivity
	 * intent in msg.obj.
	 */
	private final int MSG_WHAT_EXIT_CONTROL = 0;
	private final int MSG_WHAT_NETWORK_CONTROL = 1;

	private WriteCommentTipView mWctv;

	/**
	 * True only during the 2000 ms after a first back press, while a second press will finish the
	 * activity.
	 */
	private boolean mIsExit;
	private RadioGroup mRgMainTab;
	private ViewPager mVpCity;

	//mainActivity拥有3个主要的页面: 推荐城市; 目的地; 我的目的地;
	private MainBasePageView[] mMainPageViews;

	private BroadcastReceiver mNetworkReceiver;
	private BroadcastReceiver mWeatherReceiver;
	private BroadcastReceiver mUserLoginStateChangeReceiver;
	private OfflineTaskManager.OfflineTaskUpdateListener mOfflineTaskLisn;

	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	private MainTitleBarView mMainTitleBarView;
	/**
	 * Set on a back ACTION_DOWN so that only an ACTION_UP following a DOWN seen here counts as a
	 * back press.
	 */
	private boolean mBackKeyDown;

	/**
	 * Null until the first page is selected, then the index of the selected page. It is used to
	 * skip redundant paging and to tell the old page it lost selection.
	 */
	private Integer mCurrentCheckedPos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order is required: the handler and receivers are built before registration, and the
		// title bar and pages exist before initContentView selects page 0.
		setContentViewMainTitleBar(R.layout.act_main);
		initData();
		initTitleBarView();
		initMainPageViews();
		initContentView();
		registerReceivers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers are removed before the pages are destroyed, so no broadcast reaches a
		// destroyed page view.
		unRegisterReceivers();
		callbackPageViewOnDestory();
		releaseGlobalResource();
	}

	@SuppressLint("HandlerLeak")
	private void initData() {

		// Created in onCreate, so it runs messages on the UI thread, where the page views can be
		// touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_WHAT_EXIT_CONTROL) {
					mIsExit = false;
				} else if (msg.what == MSG_WHAT_NETWORK_CONTROL) {
					callbackPageViewOnNetworkEnable((Intent) msg.obj);
				}
			}
		};

		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dispatchNetworkEnabled(intent);
			}
		};

		mWeatherReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dispatchWeatherReceive(intent);
			}
		};

		mUserLoginStateChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dispatchUserLoginStateChangeReceive(intent);
			}
		};

		// Passes offline task counts and state changes straight to the title bar.
		mOfflineTaskLisn = new OfflineTaskManager.OfflineTaskUpdateListener() {
			@Override
			public void onTaskUpdate(int totalCount, int sendedCount) {
				mMainTitleBarView.onTaskUpdate(totalCount, sendedCount);
			}

			@Override
			public void onTokenError(int totalCount) {
				mMainTitleBarView.onTokenError(totalCount);
			}

			@Override
			public void onTaskStop(int totalCount) {
				mMainTitleBarView.onTaskStop(totalCount);
			}

			@Override
			public void onShutdown() {
				mMainTitleBarView.onShutdown();
			}
		};
	}

	private void initTitleBarView() {
		mMainTitleBarView = (MainTitleBarView) getTitleBarView();
		mMainTitleBarView.setBaseActivity(MainActivity.this);
	}

	private void initMainPageViews() {
		// Index order 0, 1, 2 must match the tab ids and title bar modes in the two sync methods,
		// and getMainMyDestPageView relies on index 2.
		mMainPageViews = new MainBasePageView[3];
		mMainPageViews[0] = new MainRecommendPageView(this);
		mMainPageViews[1] = new MainAllDestPageView(this);
		mMainPageViews[2] = new MainUserPoiPageView(this);
		callbackPageViewOnCreate();
	}

	private void initContentView() {
		mRgMainTab = (RadioGroup) findViewById(R.id.rgMainTab);
		mRgMainTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCityViewPagerByMainTabId(checkedId);
			}
		});
		mWctv = (WriteCommentTipView) findViewById(R.id.wctv);
		mWctv.setOnTipViewClickListener(new TipView.OnTipViewClickListener() {
			@Override
			public void onTipViewClick(TipView tv) {
				// The tag holds the POI id as an Integer. With no tag, a click does nothing and
				// the tip stays visible.
				if (tv.getTag() != null) {
					PoiCommentEditActivity.startActivityForResult(MainActivity.this, 0, getAppConfigPrefs().getUserUid(),
							(Integer) tv.getTag(), 0);
					onUmengEvent("DropdownClickComment");
					tv.hide();
				}
			}
		});

		mVpCity = (ViewPager) findViewById(R.id.vpCity);
		mVpCity.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is added every time a page is created, so page state
				// lasts while the page is off screen.
				View v = mMainPageViews[position];
				container.addView(v);
				return v;
			}

			@Override
			public int getCount() {
				return mMainPageViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mVpCity.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setMainTabByCityViewPagerPos(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Selects page 0 by hand, because the pager reports no selection for its first page. This
		// also moves mCurrentCheckedPos from null to 0.
		setMainTabByCityViewPagerPos(0);
	}

	private void setCityViewPagerByMainTabId(int checkedId) {
		// The guard skips paging when the tapped tab matches the page already recorded, so
		// checking a tab from a swipe does not page again.
		if (checkedId == R.id.rbtnRecommend) {
			if (mCurrentCheckedPos == null || mCurrentCheckedPos!=0)
				mVpCity.setCurrentItem(0, true);
		} else if (checkedId == R.id.rbtnAllDest) {
			if (mCurrentCheckedPos == null || mCurrentCheckedPos!=1)
				mVpCity.setCurrentItem(1, true);
		} else if (checkedId == R.id.rbtnUserDest) {
			if (mCurrentCheckedPos == null || mCurrentCheckedPos!=2)
				mVpCity.setCurrentItem(2, true);
		}
	}

	protected void setMainTabByCityViewPagerPos(int position) {
		switch (position) {
		case 0:
			mRgMainTab.check(R.id.rbtnRecommend);
			mMainTitleBarView.showTitleBarRecommend();
			mMainPageViews[position].onPageSelected();
			break;
		case 1:
			mRgMainTab.check(R.id.rbtnAllDest);
			mMainTitleBarView.showTitleBarAllDest();
			mMainPageViews[position].onPageSelected();
			break;
		case 2:
			mRgMainTab.check(R.id.rbtnUserDest);
			mMainTitleBarView.showTitleBarUserDest();
			mMainPageViews[position].onPageSelected();
			break;
		}
		// The new page gets onPageSelected before the previous page gets onPageUnselected.
		if (mCurrentCheckedPos != null)
			mMainPageViews[mCurrentCheckedPos].onPageUnselected();
		mCurrentCheckedPos = position;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 跟踪back键按下状态
			mBackKeyDown = true;

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mBackKeyDown) {
			// A second back press inside the window cancels the pending reset and closes the
			// screen.
			if (mIsExit) {// 第二次按下时候,取消
				mHandler.removeMessages(MSG_WHAT_EXIT_CONTROL);
				finish();
			} else {
				showToast(R.string.toast_exit_tip);
				// For example, a press at time 0 sets mIsExit, and at 2000 ms the handler clears
				// it, so a press at 2500 ms only shows the toast again.
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_EXIT_CONTROL, 2000);
				mIsExit = true;
			}
			mBackKeyDown = false;
		} else {
			// Back key events are always consumed here; all other keys go to the default dispatch.
			bRet = super.dispatchKeyEvent(event);
		}
		return bRet;
	}

	private void registerReceivers() {
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(mWeatherReceiver, new IntentFilter(YahooWeatherAlarmer.INTENT_YAHOOWEATHER));
		registerReceiver(mUserLoginStateChangeReceiver, new IntentFilter(CityGuideIntent.ACTION_LOGINED));
		// The same receiver is registered for both the login and logout actions. The single
		// unregisterReceiver call later removes both registrations.
		registerReceiver(mUserLoginStateChangeReceiver, new IntentFilter(CityGuideIntent.ACTION_LOGINOUT));
		OfflineTaskManager.getInstance(this).registerListener(mOfflineTaskLisn);
	}

	private void unRegisterReceivers() {
		unregisterReceiver(mNetworkReceiver);
		unregisterReceiver(mWeatherReceiver);
		unregisterReceiver(mUserLoginStateChangeReceiver);
		OfflineTaskManager.getInstance(this).unRegisterListener(mOfflineTaskLisn);
	}

	private void dispatchNetworkEnabled(final Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only broadcasts that find a usable active network are passed on; losing connectivity is
		// not reported to the pages.
		if (info != null && info.isAvailable()) {
			// Debounce: any pending message is dropped first. For example, broadcasts at 0 ms and
			// 200 ms give one callback at 700 ms, carrying the second intent.
			mHandler.removeMessages(MSG_WHAT_NETWORK_CONTROL);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_WHAT_NETWORK_CONTROL;
			msg.obj = intent;
			mHandler.sendMessageDelayed(msg, 500);
		}
	}

	private void callbackPageViewOnNetworkEnable(Intent intent) {
		// The title bar is notified first, then the pages in index order.
		mMainTitleBarView.onNetworkEnable(intent);
		for (int i = 0; i < mMainPageViews.length; i++) {
			mMainPageViews[i].onNetworkEnabled(intent);
		}
	}

	private void dispatchWeatherReceive(Intent intent) {
		mMainTitleBarView.onWeatherUpdate(intent);
	}

	private void dispatchUserLoginStateChangeReceive(Intent intent) {
		mMainTitleBarView.onUserLoginStateChanged(intent);
		for (int i = 0; i < mMainPageViews.length; i++) {
			mMainPageViews[i].onUserLoginStateChanged(intent);
		}
	}

	private void callbackPageViewOnCreate() {
		for (int i = 0; i < mMainPageViews.length; i++) {
			mMainPageViews[i].onMainActivityCreate();
		}
	}

	private void callbackPageViewOnDestory() {
		for (int i = 0; i < mMainPageViews.length; i++) {
			mMainPageViews[i].onMainActivityDestory();
		}
	}

	public MainTitleBarView getMainTitleBarView() {
		return mMainTitleBarView;
	}

	/**
	 * The cast holds because initMainPageViews always puts a MainUserPoiPageView at index 2.
	 */
	public MainUserPoiPageView getMainMyDestPageView() {
		return (MainUserPoiPageView) mMainPageViews[2];
	}

	public void showWriteCommentTipView(int poiId, String poiName, long delayMillis){
		mWctv.show(poiId, poiName, delayMillis);
	}

	public void hideWriteCommentTipView(){
		mWctv.hide();
	}

	public int getWriteCommentTipPoiId(){
		return mWctv.getShowPoiId();
	}

	/**
	 * Starts this screen from any activity using an explicit intent with no extras.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
	}

}
