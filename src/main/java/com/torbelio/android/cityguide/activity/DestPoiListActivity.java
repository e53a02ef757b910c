/*
 * Shows the points of interest for one category as a sortable list, loading them from the database
 * on a background task and re-sorting them through the adapter whenever the sort type or device
 * location changes. onCreate reads the category id, builds the adapter and registers a single
 * broadcast receiver for login and wantgo/been changes. onStart subscribes to location updates and
 * starts a database load if mNeedupdatePoiList says one is pending. The flag is set at creation
 * and by broadcasts, and is cleared as soon as a load starts, so a stopped activity defers its
 * reload until the next onStart. Tapping a row's wantgo control saves the change locally and
 * queues an offline task, or asks a logged-out user to log in.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.DestPoiListAdapter;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.popwindow.PoiSortTypeWindow;
import com.torbelio.lib.util.ViewUtil;

import java.util.List;
import java.util.Map;

/**
 * Implements the location listener so onLocationChanged receives fixes while the activity is
 * registered between onStart and onStop.
 */
public class DestPoiListActivity extends BaseActivity implements QyerLocationManager.QyerLocationListener {

    public static final String     TAG                      = "DestinationPoiListActivity";

    /**
     * Intent extra key for the category id; initData reads it with a default of 0 when it is
     * absent.
     */
    public static final String     EXTRA_INTEGER_CATEGORY_ID    = "categoryId";

    // 列表
    private DestPoiListAdapter     mDestPoiAdapter;

    // 标题
    private View                   mTitleBarView;
    private ImageButton            mIbtnSortType;
    private PoiSortTypeWindow      mPoiSortTypeWindow;

    private int                    mCategoryId;
    /**
     * Last location handed to the adapter for sorting; it is compared by reference, not by
     * coordinates.
     */
    private Location               mLocation;

    /**
     * Most recently started load; onPostExecute drops the results of any task that is no longer
     * this one, so only the latest load fills the adapter.
     */
    private AsyncTask<Object, Void, List<Poi>> mUpdatePoiListTask;

    private UserBusiness           mUserBis;
    private BroadcastReceiver      mUserReceiver;

    /**
     * True when the list must be reloaded from the database; set in initData and by broadcasts,
     * and cleared in updatePoiListFromDBIfNeed once a load has started.
     */
    private boolean                mNeedupdatePoiList;
    /**
     * True between onStart and onStop; the receiver uses it to reload at once or leave the reload
     * for the next onStart.
     */
    private boolean                mOnStarted;
    /**
     * When set, the next broadcast only clears this flag and schedules no reload.
     */
    private boolean mClickedPoiListItemWantgo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextIbtn2TitleBar(R.layout.act2_dest_poi_list);

        initData();
        initTitleView();
        initContentView();

        // Registered in onCreate and unregistered in onDestroy, so broadcasts that arrive while
        // the activity is stopped still mark the list stale.
        registerUserReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOnStarted = true;

        // Order matters: first listen for fixes, then catch up with the manager's current
        // location, then load, so a pending load sorts with the newest location.
        registerLocationReceiver();
        onStartUpdateLocation();
        updatePoiListFromDBIfNeed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOnStarted = false;

        // Location updates stop while the activity is hidden; onStart registers the listener
        // again.
        QyerLocationManager.getInstance(this).unRegisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mUserReceiver);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reference check: delivering the same Location object again skips the re-sort, but a new
        // object with identical coordinates still triggers one.
        if (mLocation != location) {
            mLocation = location;
            mDestPoiAdapter.asyncNotifyDataSetChanged(location, true);
        }
    }

    private void initData() {
        mUserBis = new UserBusiness(this);
        mNeedupdatePoiList = true;

        mCategoryId = getIntent().getIntExtra(EXTRA_INTEGER_CATEGORY_ID, 0);
        // The list starts in the "been best" sort type, and invalidateSortTypeBtnIcon derives the
        // title button icon from it.
        mDestPoiAdapter = new DestPoiListAdapter(getLayoutInflater(), PoiSortTypeWindow.SORT_TYPE_BEEN_BEST);
        mDestPoiAdapter.setOnItemWantgoClickListener(new DestPoiListAdapter.OnItemWantgoClickListener() {

            @Override
            public boolean onItemWantgoClick(int position, boolean changeWantgo) {
                // The returned value tells the adapter whether the click took effect; it is false
                // for a user who is not logged in.
                return onPoiListItemWantgoClick(position, changeWantgo);
            }
        });

        mUserReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            	// A pending flag swallows exactly one broadcast; any other broadcast marks the
            	// list stale and reloads only if the activity is started.
            	if (mClickedPoiListItemWantgo) {
            		mClickedPoiListItemWantgo = false;
            	} else {
            		mNeedupdatePoiList = true;
            		if (mOnStarted) {
            			updatePoiListFromDBIfNeed();
            		}
            	}
            }
        };
    }

    private void initTitleView() {
        mTitleBarView = getTitleBarView();
        getTitleBarMidTextView().setText(PoiCategory.getCategoryTextRid(mCategoryId));

        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton ibtnMap = (ImageButton) getTitleBarRightViewInside();
        ibtnMap.setImageResource(R.drawable.ic2_map);
        ibtnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map for the same category, with the same title text shown in the title
                // bar.
                MainMapActivity.startPoisByCategoryActivity(DestPoiListActivity.this, getString(PoiCategory.getCategoryTextRid(mCategoryId)), mCategoryId);
            }
        });

        mIbtnSortType = (ImageButton) getTitleBarRightView();
        mIbtnSortType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoiSortPopWindow();
            }
        });
        // Gives the sort button the icon for the adapter's initial sort type.
        invalidateSortTypeBtnIcon();
    }

    private void initContentView() {
        // 初始化list view
        ListView lvPoi = (ListView) findViewById(R.id.lvPoi);
        lvPoi.addHeaderView(ViewUtil.inflateSpaceView(this, 0));
        lvPoi.addFooterView(ViewUtil.inflateSpaceView(this, 0));
        lvPoi.setAdapter(mDestPoiAdapter);
        // The click listener is set on the adapter, not on the ListView, and its position goes
        // straight to getItem.
        mDestPoiAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convert, int position, long id) {
                onPoiListItemClick(position);
            }
        });
    }

    private void onPoiListItemClick(int position) {
        Poi poi = mDestPoiAdapter.getItem(position);
        PoiDetailActivity.startActivity(this, poi.getId(), true);
    }

    private boolean onPoiListItemWantgoClick(int position, boolean changeWantgo) {
        boolean clicked = true;
        int uid = getAppConfigPrefs().getUserUid();
        // A uid of 0 means no user is logged in.
        if (uid == 0) { // 用户未登录的情况下，点击Wantgo或者取消Wantgo都弹出提示框
            showLoginAlertDialog();
            clicked = false;
        } else {
            String accessToken = getAppConfigPrefs().getUserAccessToken();

            Poi poi = mDestPoiAdapter.getItem(position);
            // The change is saved locally, a server sync is queued with the access token, and the
            // in-memory Poi is updated so the row shows the new state without a reload.
            getUserBusiness().saveUserPoiWantgo(uid, poi.getId(), changeWantgo);
            getOfflineTaskManager().savePoiWantgoTask(uid, accessToken, poi.getId(), changeWantgo);
            poi.setUserWantgo(changeWantgo);
            if (changeWantgo) {
    			// The analytics event is sent only when a POI is marked, not when the mark is
    			// removed.
    			onUmengEvent("ListClickSave");
    		}
        }
        return clicked;
    }

    private void onPoiSortWindowItemClick(PoiSortTypeWindow window, int sortType) {
        window.dismiss();
        // Sorting by distance needs a location: if location is disabled the user is sent to
        // settings, and if there is no fix yet a toast is shown; in both cases the sort type stays
        // unchanged.
        if (sortType == PoiSortTypeWindow.SORT_TYPE_NEAR_BEST) {
            if (!QyerLocationManager.getInstance(getApplicationContext()).isLocationEnabled()) {
                showLocationSettingDialog();
                return;
            } else if (QyerLocationManager.getInstance(getApplicationContext()).currentLocationIsNull()) {
                showToast(R.string.waiting_for_location);
                return;
            }
        }
        // Choosing the sort type that is already active does nothing.
        if (mDestPoiAdapter.getSortType() != sortType) {
            mDestPoiAdapter.setSortType(sortType);
            mDestPoiAdapter.asyncNotifyDataSetChanged(mLocation, true);
            invalidateSortTypeBtnIcon();
        }
    }

    private void onStartUpdateLocation() {
        Location currentLocation = QyerLocationManager.getInstance(this).getCurrentLocation();
        // When a reload is pending, the location is only stored, because the load's onPostExecute
        // sorts with mLocation; otherwise onLocationChanged re-sorts the current data at once.
        if (mLocation != currentLocation){
            if (mNeedupdatePoiList) {
                mLocation = currentLocation;
            } else {
                onLocationChanged(currentLocation);
            }
        }
    }

    private void updatePoiListFromDBIfNeed() {
        if (mNeedupdatePoiList) {
            mUpdatePoiListTask = new AsyncTask<Object, Void, List<Poi>>() {
                @Override
                protected List<Poi> doInBackground(Object... params) {
                    Map<String, UserPoi> userPois = null;
                    // The uid is read on the main thread when the task starts and passed in as the
                    // first execute parameter.
                    int uid = (Integer) params[0];
                    // For a logged-out user (uid 0) the map stays null and the POIs are queried
                    // without user wantgo data.
                    if (uid != 0) {
                        userPois = mUserBis.getUserWantgoPoisHashMap(uid);
                    }
                    return getCityGuideBusiness().getPoisByCategory(mCategoryId, userPois);
                }

                @Override
                protected void onPostExecute(List<Poi> result) {
                    // Results are dropped if the activity is finishing or a newer load has
                    // replaced this task in mUpdatePoiListTask.
                    if (!isFinishing() && this == mUpdatePoiListTask) {
                        mDestPoiAdapter.setData(result);
                        mDestPoiAdapter.asyncNotifyDataSetChanged(mLocation, true);
                    }
                }

            }.execute(getAppConfigPrefs().getUserUid());
            // The flag is cleared right after the task starts, so a later trigger starts a fresh
            // task that supersedes this one.
            mNeedupdatePoiList = false;
        }
    }

    /**
     * If no sort type matches, the icon is left as it was.
     */
    private void invalidateSortTypeBtnIcon() {
        if (mDestPoiAdapter.isBeenBestSortType()) {
            mIbtnSortType.setImageResource(R.drawable.ic2_titlebar_beenbest_checked);
        } else if (mDestPoiAdapter.isRemarkBestSortType()) {
            mIbtnSortType.setImageResource(R.drawable.ic2_titlebar_remarkbest_checked);
        } else if (mDestPoiAdapter.isNearBestSortType()) {
            mIbtnSortType.setImageResource(R.drawable.ic2_titlebar_nearbest_checked);
        }
    }

    private void showPoiSortPopWindow() {
        // The popup is built on first use and reused after that, keeping its click listener.
        if (mPoiSortTypeWindow == null) {
            mPoiSortTypeWindow = new PoiSortTypeWindow(this);
            mPoiSortTypeWindow.setOnPoiSortTypeClickListener(new PoiSortTypeWindow.OnPoiSortTypeClickListener() {
                @Override
                public void onPoiSortTypeClick(PoiSortTypeWindow window, int sortType) {
                    onPoiSortWindowItemClick(window, sortType);
                }
            });
        }
        // Drops below the title bar, shifted right by the title bar's width.
        mPoiSortTypeWindow.showAsDropDown(mTitleBarView, mTitleBarView.getWidth(), 0);
    }

    private void showLoginAlertDialog() {
        final AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setMessage(getResources().getString(R.string.login_tip));
        ad.setCanceledOnTouchOutside(true);
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens login with request code 0.
                AccountLoginActivity.startActivityForResult(DestPoiListActivity.this, 0);
            }
        });
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    private Dialog showLocationSettingDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.map_dialog_title);
        dialog.setMessage(getString(R.string.map_open_location));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // Opens the system location-source settings screen so the user can enable
                // location.
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private void registerLocationReceiver() {
        QyerLocationManager.getInstance(this).registerListener(this);
    }

    private void registerUserReceiver() {
        // The same receiver handles login, wantgo-change and been-change broadcasts, and each one
        // marks the list stale.
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_LOGINED));
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_WANTGO_CHANGE));
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_BEEN_CHANGE));
    }

    /**
     * Starter that puts the category id in the intent under EXTRA_INTEGER_CATEGORY_ID for initData
     * to read.
     */
    public static void startActivity(Activity activity, int categoryId) {
        Intent intent = new Intent();
        intent.setClass(activity, DestPoiListActivity.class);
        intent.putExtra(EXTRA_INTEGER_CATEGORY_ID, categoryId);
        activity.startActivity(intent);
    }
}
