/*
 * Page of the main activity that lists the user's want-to-go POIs loaded from the database,
 * refreshes them against the current location, and lets each row toggle a "been" state.
 * mNeedUpdatePoiList marks the list stale: it is set at start, on login changes and on want-to-go
 * or been broadcasts, and a reload runs only while the window is visible. The location listener is
 * attached only while the page is selected and the list is not empty. A been toggle writes to the
 * database, the memory cache and the offline task queue, then swallows the next broadcast. Each
 * reload also shows or hides the title bar's user map button depending on whether the list is
 * empty.
 */
package com.torbelio.android.cityguide.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.activity.PoiDetailActivity;
import com.torbelio.android.cityguide.adapter.PoiUserListAdapter;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.UserDao;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.util.UmengEvent;
import com.torbelio.lib.util.ViewUtil;

import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class MainUserPoiPageView extends MainBasePageView implements QyerLocationManager.QyerLocationListener, UmengEvent {

	/**
	 * Gates reloads: stale-list events only reload immediately while this is true.
	 */
	private boolean mWindowVisible;
	private boolean mNeedUpdatePoiList;
	/**
	 * One-shot flag; the next broadcast of either registered action is ignored and the flag is
	 * cleared.
	 */
	private boolean mClickedPoiListItemBeen;
	/**
	 * Guards against registering or unregistering the location listener twice.
	 */
	private boolean mRegistedLocationLisn;
	private Location mLocation;
	private UserDao mUserDao;
	private ImageView mIvNoWantgoTip;
	private PoiUserListAdapter mUserPoiListAdapter;
	private BroadcastReceiver mUserReceiver;
	/**
	 * Holds the most recently launched reload; results from any earlier task are discarded in
	 * onPostExecute.
	 */
	private AsyncTask<Object, Void, List<Poi>> mUpdatePoiListTask;

	public MainUserPoiPageView(MainActivity mainActivity) {
		super(mainActivity);
	}


	@Override
	public void onMainActivityCreate() {
		setContentView(R.layout.act_main_userpoi_page);

		// initData must run first because it creates the adapter and receiver that the list view
		// and registration use.
		initData();
		initContentView();

		registerUserReceiver();
	}


	@Override
	public void onMainActivityDestory() {
		// One unregister call removes the receiver for both actions it was registered with.
		unregisterUserReceiver();
	}


	@Override
	public void onPageSelected() {
		super.onPageSelected();

		registerLocationLisn();
	}


	@Override
	public void onPageUnselected() {
		super.onPageUnselected();

		getMainActivity().hideWriteCommentTipView();

		unRegisterLocationLisn();
	}


	@Override
	protected void onWindowVisible() {
		super.onWindowVisible();

		mWindowVisible = true;
		registerLocationLisn();
		onWindowVisibleUpdateLocation();
		updateUserPoiListFromDBIfNeed();
	}


	@Override
	protected void onWindowGone() {
		super.onWindowGone();

		mWindowVisible = false;
		unRegisterLocationLisn();
	}


	@Override
	public void onLocationChanged(Location location) {
		// Compared by reference, so the same Location object delivered again does not trigger a
		// refresh.
		if (mLocation != location) {
			mLocation = location;
			mUserPoiListAdapter.asyncNotifyDataSetChanged(location, false);
		}
	}


	@Override
	public void onUserLoginStateChanged(Intent intent) {
		// 无论登录或注销, mNeedUpdatePoiList都设置为true; 页面可见时再从数据库更新想去列表
		mNeedUpdatePoiList = true;
		if (mWindowVisible) {
			updateUserPoiListFromDBIfNeed();
		}
	}


	@SuppressLint("HandlerLeak")
	private void initData() {
		mNeedUpdatePoiList = true;
		mUserDao = new UserDao(getMainActivity());
		mUserPoiListAdapter = new PoiUserListAdapter(getMainActivity().getLayoutInflater());
		mUserReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The flag consumes exactly one broadcast following a been click; only later
				// broadcasts mark the list stale.
				if (mClickedPoiListItemBeen) {
					mClickedPoiListItemBeen = false;
				} else {
					mNeedUpdatePoiList = true;
					if (mWindowVisible) {
						updateUserPoiListFromDBIfNeed();
					}
				}
			}
		};
	}


	private void initContentView() {
		mIvNoWantgoTip = (ImageView) findViewById(R.id.ivNoUserPoiTip);

		ListView lvPoiWant = (ListView) findViewById(R.id.lvUserPoi);
		lvPoiWant.addHeaderView(ViewUtil.inflateSpaceView(getMainActivity(), 2));
		lvPoiWant.addFooterView(ViewUtil.inflateSpaceView(getMainActivity(), 0));
		lvPoiWant.setAdapter(mUserPoiListAdapter);
		mUserPoiListAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPoiListItemClick(position);
			}
		});
		mUserPoiListAdapter.setOnItemBeenClickListener(new PoiUserListAdapter.OnItemBeenClickListener() {

			@Override
			public boolean onItemBeenClick(int position, boolean changeBeen) {
				return onPoiListItemBeenClick(position, changeBeen);
			}
		});
	}


	private void onPoiListItemClick(int position) {
		// getItem may return null for a position with no POI, in which case nothing opens.
		Poi poi = mUserPoiListAdapter.getItem(position);
		if (poi != null) {
			PoiDetailActivity.startActivity(getMainActivity(), poi.getId(), true);
		}
	}


	private boolean onPoiListItemBeenClick(int position, boolean changeBeen) {
		// Returns false only when no POI exists at the position; otherwise the toggle is applied
		// everywhere below. Example: a been count of 5 becomes 6 when toggled on and 5 again when
		// toggled off.
		boolean result = true;

		Poi poi = mUserPoiListAdapter.getItem(position);
		if (poi == null) {
			result = false;
		} else {
			int uid = getMainActivity().getAppConfigPrefs().getUserUid();
			String accessToken = getMainActivity().getAppConfigPrefs().getUserAccessToken();
			// 保存数据库
			getMainActivity().getUserBusiness().saveUserPoiBeen(uid, poi.getId(), changeBeen);
			// 更新adapter集合中数据
			poi.setUserBeen(changeBeen);
			if (changeBeen) {
				poi.setBeenCount(poi.getBeenCount() + 1);
			} else {
				poi.setBeenCount(poi.getBeenCount() - 1);
			}
			// 更新poi内存缓存
			getMainActivity().getCityGuideBusiness().savePoiBeenStatus(poi.getId(), changeBeen);
			// 定时发送任务
			getMainActivity().getOfflineTaskManager().savePoiBeenTask(uid, accessToken, poi.getId(), changeBeen);
			// 点评tip栏展示
			if (changeBeen) {
				getMainActivity().showWriteCommentTipView(poi.getId(), poi.getFiltedName(), 4 * 1000);
				// 统计去过事件
				getMainActivity().onUmengEvent("ListClickBeen");
			} else if (poi.getId() == getMainActivity().getWriteCommentTipPoiId()) {
				getMainActivity().hideWriteCommentTipView();
			}
			// 忽略由本次点击引起的去过状态变化广播
			mClickedPoiListItemBeen = true;
		}

		return result;
	}


	private void updateUserPoiListFromDBIfNeed() {
		// The uid is read on the main thread and passed in; a uid of 0 yields a null list. The
		// flag is cleared right after launch, not on completion.
		if (mNeedUpdatePoiList) {
			mUpdatePoiListTask = new AsyncTask<Object, Void, List<Poi>>() {

				@Override
				protected List<Poi> doInBackground(Object... params) {
					List<Poi> poiList = null;
					int uid = (Integer) params[0];
					if (uid == 0) {
						poiList = null;
					} else {
						Map<String, UserPoi> userPoiMap = mUserDao.getUserWantgoPoisLinkedMap(uid);
						poiList = getMainActivity().getCityGuideBusiness().getPoisByUserWantgo(userPoiMap);
					}

					return poiList;
				}


				@Override
				protected void onPostExecute(List<Poi> result) {
					// Skips the update when the activity is finishing or a newer reload has
					// replaced this task.
					if (!getMainActivity().isFinishing() && this == mUpdatePoiListTask) {
						mUserPoiListAdapter.setData(result);
						mUserPoiListAdapter.notifyDataSetChanged(mLocation, false);
						// An empty list stops location updates, hides the title bar map button and
						// shows the empty tip; a non-empty list does the reverse.
						if (mUserPoiListAdapter.isEmpty()) {
							unRegisterLocationLisn();
							getMainActivity().getMainTitleBarView().hideUserDestMapIbtn();
							mIvNoWantgoTip.setVisibility(View.VISIBLE);
						} else {
							registerLocationLisn();
							getMainActivity().getMainTitleBarView().showUserDestMapIbtn();
							mIvNoWantgoTip.setVisibility(View.INVISIBLE);
						}
					}
				}
			};

			mUpdatePoiListTask.execute(getMainActivity().getAppConfigPrefs().getUserUid());

			mNeedUpdatePoiList = false;
		}
	}


	public List<Poi> getUserDest() {
		// Returns whatever list the adapter currently holds; the title bar's user map button
		// passes it to the map.
		return mUserPoiListAdapter.getData();
	}


	/**
	 * <p>Function: onWindowVisibleUpdateLocation</p>
	 * <p>Description: 页面可见时, 更新位置. 如果mNeedUpdatePoiList=true, 只设置mLocation,
	 * 待poi集合更新时使用; 如果mNeedUpdatePoiList=false, 则直接按新位置刷新mUserPoiListAdapter</p>
	 */
	private void onWindowVisibleUpdateLocation() {
		Location location = QyerLocationManager.getInstance(getMainActivity()).getCurrentLocation();
		// While a reload is pending the location is only stored for onPostExecute to use;
		// otherwise the adapter is refreshed right away.
		if (mLocation != location) {
			if (mNeedUpdatePoiList) {
				mLocation = location;
			} else {
				onLocationChanged(location);
			}
		}
	}


	/**
	 * <p>Function: registerLocationLisn</p>
	 * <p>Description: 满足条件: 未注册, 我的目的地页被选中, 想去集合有数据时, 注册定位监听</p>
	 */
	private void registerLocationLisn() {
		// All three must hold; a page that becomes non-empty registers again from onPostExecute.
		if (!mRegistedLocationLisn && isPageSelected() && !mUserPoiListAdapter.isEmpty()) {
			QyerLocationManager.getInstance(getMainActivity()).registerListener(this);
			mRegistedLocationLisn = true;
		}
	}


	/**
	 * <p>Function: unRegisterLocationLisn</p>
	 * <p>Description: 满足条件: 已注册, 取消定位监听</p>
	 */
	private void unRegisterLocationLisn() {
		if (mRegistedLocationLisn) {
			QyerLocationManager.getInstance(getMainActivity()).unRegisterListener(this);
			mRegistedLocationLisn = false;
		}
	}


	private void registerUserReceiver() {
		// The same receiver is registered for both the want-to-go and the been change actions.
		getMainActivity().registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_WANTGO_CHANGE));
		getMainActivity().registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_BEEN_CHANGE));
	}


	private void unregisterUserReceiver() {
		getMainActivity().unregisterReceiver(mUserReceiver);
	}

}
