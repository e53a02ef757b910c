/*
 * Shows one city topic: a header with picture and description above a list of its points of
 * interest, each of which can be opened or marked as want-to-go. The topic is loaded from the
 * database by the Intent's id and merged with the signed-in user's want-to-go places when a user
 * id is stored. The screen closes if no topic is found. mNeedInvalidate is the shared refresh
 * flag: it starts true, the broadcast receiver sets it on login and on want-go or been-there
 * changes, and invalidateListViewIfNeed reloads the adapter and clears it. Marking requires login;
 * otherwise a dialog offers the login screen.
 */
package com.torbelio.android.cityguide.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.CityTopicItemAdapter;
import com.torbelio.android.cityguide.adapter.CityTopicItemAdapter.OnItemImageClickListener;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.domain.CityTopicDetail;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.DensityUtil;
import com.torbelio.lib.util.DeviceUtil;

import java.util.Map;

public class CitySubjectDetailActivity extends BaseActivity {

	public static final String TAG = "CitySubjectDetailActivity";
	public static final String EXTRA_INTEGER_ID = "id";
	private CityTopicItemAdapter mAdapter;
	/**
	 * Starts true, so the first onStart reloads the list once more right after onCreate has built
	 * it.
	 */
	private boolean mNeedInvalidate = true;

	private BroadcastReceiver mUserReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextLine2IbtnTitleBar(R.layout.act_city_topic);
		CityTopicDetail detail = getCityTopicDetailFromDB();
		if (detail == null) {
			// On this path the receiver is never created, so the null check in onDestroy skips
			// unregistering.
			finish();
		} else {
			initTitleView(detail);
			initContentView(detail);
			initData();
			registerUserReceiver();
		}
	}

	private void initData() {
		mUserReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Sets the flag and refreshes at once, so a change made elsewhere shows even while
				// this screen is visible.
				mNeedInvalidate = true;
				invalidateListViewIfNeed();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUserReceiver != null) {
			unregisterReceiver(mUserReceiver);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		invalidateListViewIfNeed();
	}

	private CityTopicDetail getCityTopicDetailFromDB() {
		int uid = getAppConfigPrefs().getUserUid();
		Map<String, UserPoi> userWantgoPoisMap = null;
		// uid 0 means no user is signed in; the map then stays null and the topic is built without
		// per-user want-to-go data.
		if (uid != 0) {
			userWantgoPoisMap = getUserBusiness().getUserWantgoPoisHashMap(getAppConfigPrefs().getUserUid());
		}
		// A missing id extra defaults to 0.
		return getCityGuideBusiness().getCityTopicDetailByTopicId(getIntent().getIntExtra(EXTRA_INTEGER_ID, 0), userWantgoPoisMap);
	}

	private void initTitleView(final CityTopicDetail detail) {
		ImageButton ibtnLeft = (ImageButton) getTitleBarLeftView();
		ibtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBarMidTextView().setText(detail.getTitle());
		getTitleBarMidTextViewLine2().setText(getString(R.string.fmt_travel_dest_count, detail.getPoiCount()));
		ImageButton ibtnRight = (ImageButton) getTitleBarRightView();
		ibtnRight.setImageResource(R.drawable.ic2_map);
		ibtnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainMapActivity.startCustomerPoisActivity(CitySubjectDetailActivity.this, detail.getTitle(), true, detail.getTopicPois());
			}
		});
	}

	private void initContentView(final CityTopicDetail detail) {
		ListView lvTopicItem = (ListView) findViewById(R.id.lvTopicItem);
		mAdapter = new CityTopicItemAdapter(getLayoutInflater(), this, detail.getTopicPois());
		// Half the screen width minus 6 dp, for example 540 - 6 dp on a 1080-pixel-wide screen.
		mAdapter.setImageHeight(DeviceUtil.getScreenWidth(getApplicationContext()) / 2 - DensityUtil.dip2px(getApplicationContext(), 6));
		mAdapter.setOnItemImageClickListener(new OnItemImageClickListener() {

			@Override
			public void onItemImageClick(int position) {
				PoiDetailActivity.startActivity(CitySubjectDetailActivity.this, mAdapter.getItem(position).getId(), true);
			}

			@Override
			public void onWantToImageClick(int position) {
				// Rereads the topic from the database to get the item's current state and passes
				// its opposite: a stored want-go of true sends false, which unmarks it.
				handlePoiItemWantgoClick(position, !getCityTopicDetailFromDB().getTopicPois().get(position).isUserWantgo());
			}
		});

		View headView = getLayoutInflater().inflate(R.layout.headview_citytopicdetail, null);
		AsyncImageView ivIcon = (AsyncImageView) headView.findViewById(R.id.ivIcon);
		// Kept cached after detaching so the header image is not reloaded when the list scrolls
		// the header away and back.
		ivIcon.setRemoveCacheOnDetachedFromWindow(false);
		ivIcon.setCacheAsyncImageFadeIn(detail.getPicHorUri(), R.drawable.ic2_poi_icon_def_large);
		ivIcon.getLayoutParams().height = DeviceUtil.getScreenWidth(getApplicationContext()) / 2;
		TextView tvCityTopicDesc = (TextView) headView.findViewById(R.id.tvCityTopicDesc);
		tvCityTopicDesc.setText(detail.getDesc());
		lvTopicItem.addHeaderView(headView);
		lvTopicItem.setAdapter(mAdapter);
	}

	/**
	 * Takes the id as text. A non-numeric id throws NumberFormatException, which is caught and
	 * printed, so nothing starts and no toast is shown.
	 */
	public static void startActivity(BaseActivity activity, String cityTopicId) {
		try {
			if (DeviceUtil.isNetworkEnable(activity)) {
				startActivity(activity, Integer.parseInt(cityTopicId));
			} else {
				activity.showToast(R.string.toast_internet_check);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startActivity(BaseActivity activity, int cityTopicId) {
		Intent intent = new Intent();
		intent.setClass(activity, CitySubjectDetailActivity.class);
		intent.putExtra(EXTRA_INTEGER_ID, cityTopicId);
		activity.startActivity(intent);
	}

	private void registerUserReceiver() {
		// One receiver is registered for three actions, and each of them triggers the same
		// refresh.
		registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_LOGINED));
		registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_WANTGO_CHANGE));
		registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_BEEN_CHANGE));
	}

	/**
	 * 处理Poi列表item想去点击事件
	 */
	private boolean handlePoiItemWantgoClick(int index, boolean isWantgo) {
		// Returns true only when a user is signed in; the shown caller ignores the result.
		boolean isSet = false;
		int uid = getAppConfigPrefs().getUserUid();
		if (uid == 0) {
			showLoginAlertDialog();
		} else {
			isSet = true;

			String token = getAppConfigPrefs().getUserAccessToken();
			Poi poi = mAdapter.getItem(index);
			//本地收藏状态修改
			getUserBusiness().saveUserPoiWantgo(uid, poi.getId(), isWantgo);
			poi.setUserWantgo(isWantgo);
			//后台添加任务
			getOfflineTaskManager().savePoiWantgoTask(uid, token, poi.getId(), isWantgo);
			// An analytics event is recorded only when adding a place, not when removing it.
			if (isWantgo) {
				onUmengEvent("ListClickSave");
			}
		}
		return isSet;
	}

	/**
	 * 显示需要登录的提示对话框
	 */
	private void showLoginAlertDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(getResources().getString(R.string.login_tip));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens the login screen with request code 0. A successful login sends
				// ACTION_LOGINED, which refreshes this list through the receiver.
				AccountLoginActivity.startActivityForResult(CitySubjectDetailActivity.this, 0);
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void invalidateListViewIfNeed() {
		if (mNeedInvalidate) {
			// Requeries the whole topic, so want-to-go marks reflect the current database state.
			mAdapter.setData(getCityTopicDetailFromDB().getTopicPois());
			mAdapter.notifyDataSetChanged();
			// Cleared after reloading, so later onStart calls skip the query until the receiver
			// sets the flag again.
			mNeedInvalidate = false;
		}
	}

}
