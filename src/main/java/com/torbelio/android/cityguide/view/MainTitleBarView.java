/*
 * Title bar above the main activity's pages that switches between three groups: a weather button,
 * an all-destinations bar with map and search buttons, and a user-destinations bar with map and
 * settings buttons. onFinishInflate binds each group's views, paints the cached weather, asks
 * OfflineTaskManager for the pending offline task count and starts pushing queued tasks. Click
 * handlers, popups and several callbacks dereference mMainActivity, so setBaseActivity must run
 * before the user can interact. The public on* methods take broadcast intents or
 * OfflineTaskManager callbacks and repaint the weather button or the badge on the settings button.
 * The weather and search popups are built on first use and kept for reuse.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.activity.MainMapActivity;
import com.torbelio.android.cityguide.activity.MainMoreActivity;
import com.torbelio.android.cityguide.activity.PoiDetailActivity;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.PoiName;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.popwindow.DestSearchWindow;
import com.torbelio.android.cityguide.popwindow.WeatherWindow;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.android.cityguide.receiver.YahooWeatherAlarmer;
import com.torbelio.android.cityguide.util.WeatherUtil;
import com.torbelio.lib.util.DeviceUtil;

import java.util.List;

public class MainTitleBarView extends RelativeLayout implements OfflineTaskManager.OfflineTaskUpdateListener {

	/**
	 * Null until setBaseActivity is called; the popups, click listeners, weather handlers,
	 * onNetworkEnable and onTaskStop all use it.
	 */
	private MainActivity mMainActivity;

	private ImageButton mIbtnAllDestSearch;
	private ImageButton mIbtnAllDestMap;
	private ImageButton mIbtnUserDestMap;
	private ImageButton mIbtnUserDestSetting;
	private RelativeLayout mRlTitleBarAllDest;
	private RelativeLayout mRlTitleBarUserDest;
	private TextView mTvOfflineMsgCount;
	private Button mbtnWeather;

	/**
	 * Both popups are created lazily by their show methods and reused afterwards, so
	 * hideDestSearchWindow must tolerate a null window.
	 */
	private WeatherWindow mWeatherWindow;
	private DestSearchWindow mDestSearchWindow;

	public MainTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}


	public void setBaseActivity(MainActivity mainActivity) {
		mMainActivity = mainActivity;
	}


	@Override
	protected void onFinishInflate() {
		// The three init methods assign the badge and settings views before the offline query
		// starts, because its watcher writes into them; passing true lets startPushOfflineTask
		// skip sending when the network is off.
		initRecommendTitleView();
		initAllDestTitleView();
		initUserDestTitleView();

		asyncGetOfflineTaskState();
		startPushOfflineTask(true);
	}


	private void initRecommendTitleView() {
		ImageButton ibtn = (ImageButton) findViewById(R.id.viewTitleBarLeft);
		ibtn.setImageResource(R.drawable.ic2_qyer_logo_gray);

		TextView tvCityName = (TextView) findViewById(R.id.btvTitleBarMid);
		tvCityName.setText(getContext().getString(R.string.city_name));

		mbtnWeather = (Button) findViewById(R.id.btnTitleBarWeather);
		mbtnWeather.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBarWeatherBtnClick();
			}
		});

		// Shows the weather already cached in preferences at inflation time, before any fresh
		// update arrives.
		invalidateWeatherBtn();
	}


	private void initAllDestTitleView() {
		mRlTitleBarAllDest = (RelativeLayout) findViewById(R.id.rlTitleBarAllDest);

		mIbtnAllDestMap = (ImageButton) findViewById(R.id.ibtnAllDestMap);
		mIbtnAllDestMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMapActivity.startPoisByCategoryActivity(mMainActivity, null, PoiCategory.CATEGORY_ALL);
			}
		});

		mIbtnAllDestSearch = (ImageButton) findViewById(R.id.ibtnAllDestSearch);
		mIbtnAllDestSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDestSearchWindow();
			}
		});
	}


	private void initUserDestTitleView() {
		mRlTitleBarUserDest = (RelativeLayout) findViewById(R.id.rlTitleBarUserDest);

		mIbtnUserDestMap = (ImageButton) findViewById(R.id.ibtnUserDestMap);
		mIbtnUserDestMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the map the current list held by the user-destination page's adapter, so
				// the map shows exactly what that page lists.
				MainMapActivity.startCustomerPoisActivity(mMainActivity, null, true, mMainActivity.getMainMyDestPageView()
						.getUserDest());
			}
		});

		mIbtnUserDestSetting = (ImageButton) findViewById(R.id.ibtnUserDestSetting);
		mIbtnUserDestSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMoreActivity.startActivity(mMainActivity);
			}
		});

		mTvOfflineMsgCount = (TextView) findViewById(R.id.tvOfflineMsgCount);
	}


	/**
	 * The three show methods each leave one group visible and the other two INVISIBLE, which keeps
	 * their layout space. Hiding the all-destinations group also dismisses the search popup, since
	 * that popup belongs to that group.
	 */
	public void showTitleBarRecommend() {
		if (mbtnWeather.getVisibility() != VISIBLE) {
			mbtnWeather.setVisibility(VISIBLE);
		}

		if (mRlTitleBarAllDest.getVisibility() == VISIBLE) {
			hideDestSearchWindow();
			mRlTitleBarAllDest.setVisibility(INVISIBLE);
		}

		if (mRlTitleBarUserDest.getVisibility() == VISIBLE) {
			mRlTitleBarUserDest.setVisibility(INVISIBLE);
		}
	}


	public void showTitleBarAllDest() {
		if (mRlTitleBarAllDest.getVisibility() != VISIBLE) {
			mRlTitleBarAllDest.setVisibility(VISIBLE);
		}

		if (mbtnWeather.getVisibility() == VISIBLE) {
			mbtnWeather.setVisibility(INVISIBLE);
		}

		if (mRlTitleBarUserDest.getVisibility() == VISIBLE) {
			mRlTitleBarUserDest.setVisibility(INVISIBLE);
		}
	}


	public void showTitleBarUserDest() {
		if (mRlTitleBarUserDest.getVisibility() != VISIBLE) {
			// Entering the user-destinations mode closes any open search popup before the group is
			// shown.
			hideDestSearchWindow();
			mRlTitleBarUserDest.setVisibility(VISIBLE);
		}

		if (mbtnWeather.getVisibility() == VISIBLE) {
			mbtnWeather.setVisibility(INVISIBLE);
		}

		if (mRlTitleBarAllDest.getVisibility() == VISIBLE) {
			hideDestSearchWindow();
			mRlTitleBarAllDest.setVisibility(INVISIBLE);
		}
	}


	public void showUserDestMapIbtn() {
		if (mIbtnUserDestMap.getVisibility() != VISIBLE) {
			mIbtnUserDestMap.setVisibility(VISIBLE);
		}
	}


	public void hideUserDestMapIbtn() {
		if (mIbtnUserDestMap.getVisibility() == VISIBLE) {
			mIbtnUserDestMap.setVisibility(INVISIBLE);
		}
	}


	private void showWeatherWindow() {
		if (mWeatherWindow == null) {
			mWeatherWindow = new WeatherWindow(mMainActivity);
			mWeatherWindow.setOnWeatherFreshBtnClickListener(new WeatherWindow.OnWeatherFreshBtnClickListener() {

				@Override
				public boolean onWeatherFreshBtnClick() {
					return onWeatherWindowFreshBtnClick();
				}
			});
		}

		// Drops down from this bar, shifted right by the bar's own width, with no vertical offset.
		mWeatherWindow.showAsDropDown(this, getWidth(), 0);
	}


	private void showDestSearchWindow() {
		if (mDestSearchWindow == null) {
			mDestSearchWindow = new DestSearchWindow(mMainActivity);
			// Requests that the soft keyboard be visible whenever the search window shows.
			mDestSearchWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			mDestSearchWindow.setOnDestItemClickListener(new DestSearchWindow.OnDestItemClickListener() {

				@Override
				public void onDestItemClick(int destPoiId) {
					PoiDetailActivity.startActivity(mMainActivity, destPoiId, true);
				}
			});
			mDestSearchWindow.setOnSearchKeyChangedListener(new DestSearchWindow.OnSearchKeyChangedListener() {

				@Override
				public List<PoiName> onSearchKeyChanged(String searchKey) {
					// A null or empty key returns null without querying, so clearing the search
					// box never hits the business layer.
					return TextUtils.isEmpty(searchKey) ? null : mMainActivity.getCityGuideBusiness().getPoiNamesBySearcheKey(
							searchKey);
				}
			});
		}
		// Placed at the top of the parent view rather than anchored under this bar.
		mDestSearchWindow.showAtLocation((View) getParent(), Gravity.TOP, 0, 0);
	}


	private void hideDestSearchWindow() {
		if (mDestSearchWindow != null) {
			mDestSearchWindow.dismiss();
		}
	}


	/**
	 * <p>Function: onTitleBarWeatherBtnClick</p>
	 * <p>Description: 天气菜单按钮的点击事件, 无有效天气时更新天气或显示提示</p>
	 */
	private void onTitleBarWeatherBtnClick() {
		// Decision order: valid cached weather opens the window; otherwise an update already in
		// progress only toasts; otherwise with network an update starts; without network the user
		// is told to check the connection. For example, invalid weather, no update running and
		// network on gives a start call plus the updating toast.
		if (mMainActivity.getYahooWeatherPrefs().getFirstDayWeather().isValid()) {
			showWeatherWindow();
		} else {
			if (YahooWeatherAlarmer.isUpdating()) {
				mMainActivity.showToast(R.string.toast_weather_updating);
			} else {
				if (DeviceUtil.isNetworkEnable(mMainActivity)) {
					YahooWeatherAlarmer.start(mMainActivity, 0, true, true);
					mMainActivity.showToast(R.string.toast_weather_updating);
				} else {
					mMainActivity.showToast(R.string.toast_internet_check);
				}
			}
		}
	}


	/**
	 * <p>Function: onWeatherWindowFreshBtnClick</p>
	 * <p>Description: 天气窗口刷新按钮的点击处理; 开始更新天气时返回true</p>
	 */
	protected boolean onWeatherWindowFreshBtnClick() {
		// Returns true only when this call starts an update; it is false both when an update is
		// already running and when the network is disabled.
		boolean result = false;
		if (!YahooWeatherAlarmer.isUpdating()) {
			if (DeviceUtil.isNetworkDisable(mMainActivity)) {
				mMainActivity.showToast(R.string.toast_internet_check);
			} else {
				mMainActivity.showToast(R.string.toast_weather_updating);
				YahooWeatherAlarmer.start(mMainActivity, 0, true, true);
				result = true;
			}
		}
		return result;
	}


	public void onNetworkEnable(Intent intent) {
		// Network has just come back, so weather is refreshed and offline tasks are pushed with
		// the network check skipped (false).
		YahooWeatherAlarmer.start(mMainActivity, 0, true, false);
		startPushOfflineTask(false);
	}


	public void onWeatherUpdate(Intent intent) {
		// Both extras default to false, so an intent lacking the success flag is handled as a
		// failure, and no toast appears unless the show-tip flag is set.
		boolean result = intent.getBooleanExtra(YahooWeatherAlarmer.INTENT_EXTRA_BOOLEAN_SUCCESS, false);
		if (result) {
			invalidateWeatherBtn();
			if (intent.getBooleanExtra(YahooWeatherAlarmer.INTENT_EXTRA_BOOLEAN_SHOWTIP, false)) {
				mMainActivity.showToast(R.string.toast_weather_update_success);
			}
		} else {
			if (intent.getBooleanExtra(YahooWeatherAlarmer.INTENT_EXTRA_BOOLEAN_SHOWTIP, false)) {
				mMainActivity.showToast(R.string.toast_weather_update_failed);
			}
		}
	}


	private void invalidateWeatherBtn() {
		YahooWeather weather = YahooWeatherPrefs.getInstance(getContext()).getFirstDayWeather();
		// Valid weather shows the formatted temperature with the icon on the left; invalid weather
		// shows empty text with an icon on the right, still chosen from the weather code.
		if (weather.isValid()) {
			mbtnWeather.setText(getResources().getString(R.string.temperature_c_degree, weather.getTemperature()));
			mbtnWeather.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					WeatherUtil.getWeatherSmallIconByCode(weather.getCode())), null, null, null);
		} else {
			mbtnWeather.setText("");
			mbtnWeather.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(WeatherUtil.getWeatherSmallIconByCode(weather.getCode())), null);
		}
	}


	/**
	 * <p>Function: onUserLoginStateChanged</p>
	 * <p>Description: 用户登录状态改变时需更新离线消息的个数</p>
	 */
	public void onUserLoginStateChanged(Intent intent) {
		// Login re-queries the pending task count; any other action clears the badge as if nothing
		// were queued.
		if (CityGuideIntent.ACTION_LOGINED.equals(intent.getAction())) {
			asyncGetOfflineTaskState();
		} else {
			invalidateSyncMsgDiv(0, 0);
		}
	}


	@Override
	public void onTaskUpdate(int totalTaskSize, int sendedCount) {
		invalidateSyncMsgDiv(totalTaskSize, sendedCount);
	}


	@Override
	public void onTokenError(int totalTaskSize) {
		// Only resets the settings icon; the count text is left as it was.
		mIbtnUserDestSetting.setImageResource(R.drawable.ic2_setting);
	}


	@Override
	public void onTaskStop(int totalTaskSize) {
		// A stopped queue shows the remaining total only for a logged-in user; the zero passed as
		// the sent count does not affect the badge, which reads only the total.
		if (AppConfigPrefs.getInstance(mMainActivity).isLogined()) {
			invalidateSyncMsgDiv(totalTaskSize, 0);
		} else {
			invalidateSyncMsgDiv(0, 0);
		}
	}


	@Override
	public void onShutdown() {
	}


	private void asyncGetOfflineTaskState() {
		OfflineTaskManager offlineTaskManager = OfflineTaskManager.getInstance(getContext());
		// The count is fetched for the stored user id; the watcher feeds the result straight into
		// the badge.
		offlineTaskManager.AsyncGetOfflineTaskState(AppConfigPrefs.getInstance(getContext()).getUserUid(),
				new OfflineTaskManager.OfflineTaskStateWatcher() {

					@Override
					public void onTaskWatch(int totalTaskSize, int sendedCount) {
						invalidateSyncMsgDiv(totalTaskSize, sendedCount);
					}
				});
	}


	/**
	 * Three bands by total: above 99 shows the overflow icon with the number hidden; 1 to 99 shows
	 * the count icon and the number, e.g. 42 displays "42"; zero or less shows the plain icon with
	 * the number hidden. sendedCount is not read.
	 */
	private void invalidateSyncMsgDiv(int totalTaskSize, int sendedCount) {
		if (totalTaskSize > 99) {
			mIbtnUserDestSetting.setImageResource(R.drawable.ic2_setting_n);
			mTvOfflineMsgCount.setText("");
			if (mTvOfflineMsgCount.getVisibility() == VISIBLE) {
				mTvOfflineMsgCount.setVisibility(INVISIBLE);
			}
		} else if (totalTaskSize > 0) {
			mIbtnUserDestSetting.setImageResource(R.drawable.ic2_setting_count);
			mTvOfflineMsgCount.setText(String.valueOf(totalTaskSize));
			if (mTvOfflineMsgCount.getVisibility() == INVISIBLE) {
				mTvOfflineMsgCount.setVisibility(VISIBLE);
			}
		} else {
			mIbtnUserDestSetting.setImageResource(R.drawable.ic2_setting);
			mTvOfflineMsgCount.setText("");
			if (mTvOfflineMsgCount.getVisibility() == VISIBLE) {
				mTvOfflineMsgCount.setVisibility(INVISIBLE);
			}
		}
	}


	/**
	 * <p>Description:push Offline task</p>
	 */
	private void startPushOfflineTask(boolean checkNetwork) {
		// With checkNetwork true and no network, nothing is sent; a uid of 0 counts as logged out,
		// so nothing is sent either.
		if (checkNetwork && DeviceUtil.isNetworkDisable(getContext())) {
			return;
		}

		int uid = AppConfigPrefs.getInstance(getContext()).getUserUid();
		if (uid != 0) {
			String accessToken = AppConfigPrefs.getInstance(getContext()).getUserAccessToken();
			OfflineTaskManager.getInstance(getContext()).startSend(uid, accessToken);
		}
	}

}
