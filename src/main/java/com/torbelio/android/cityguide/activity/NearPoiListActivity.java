/*
 * Shows the points of interest near one given POI in one category, loaded from the database by a
 * background task and redrawn as the device location changes. onStart starts location listening
 * and loads the list when mNeedUpdatePoiList is set, and onStop stops listening. mUserReceiver
 * marks the list stale on login, wantgo or been broadcasts and reloads it while started, but it
 * swallows the one broadcast that follows this screen's own wantgo click. Location listening runs
 * only while started and while the adapter holds rows; an empty result shows a centred tip image
 * instead.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.NearPoiListAdapter;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.lib.util.ViewUtil;

import java.util.List;
import java.util.Map;

public class NearPoiListActivity extends BaseActivity implements QyerLocationManager.QyerLocationListener {

    /**
     * Intent extra keys written by startActivity and read back in initData.
     */
    public static final String  EXTRA_OBJECT_POI            = "poi";
    public static final String  EXTRA_INTEGER_CATEGORY_ID   = "categoryId";

    private UserBusiness        mUserBis                    = null;
    private Poi                 mPoi                        = null;
    private int                 mCategoryId                 = 0;

    private Location            mLocation                   = null;
    private NearPoiListAdapter  mNearPoiAdapter             = null;
    /**
     * Whether this activity is registered with QyerLocationManager, so register and unregister
     * each run at most once in turn.
     */
    private boolean             mRegistedLocation           = false;
    /**
     * True between onStart and onStop; location registration and the receiver's reload both check
     * it.
     */
    private boolean             mOnStarted                  = false;
    /**
     * Set after a wantgo click is saved here, so the next user broadcast is consumed instead of
     * reloading the whole list.
     */
    private boolean             mClickedPoiListItemWantgo   = false;

    /**
     * Starts true so the first onStart loads the list; the receiver sets it again when data
     * changes elsewhere.
     */
    private boolean             mNeedUpdatePoiList          = true;
    /**
     * The latest load task; onPostExecute applies its result only if it is still this one, so an
     * older task finishing late is dropped.
     */
    private AsyncTask<Object, Void, List<Poi>> mUpdatePoiListTask = null;

    private BroadcastReceiver   mUserReceiver               = null;
    /** The empty-list tip while it is shown, so a later reload takes it away. */
    private ImageView           mIvNoDataTip                = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextLine2TitleBar(R.layout.act2_near_poi_list);
        initData();
        initTitleView();
        initContentView();
        registerUserReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mOnStarted = true;
        registerLocationReceiver();
        onStartUpdateLocation();
        updatePoiListFromDBIfNeed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mOnStarted = false;
        unRegisterLocationReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The one receiver was registered under three filters in onCreate; a single
        // unregisterReceiver call removes all of those registrations.
        unregisterReceiver(mUserReceiver);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reference comparison, so the same Location object delivered again does not trigger
        // another adapter refresh.
        if (mLocation != location) {
            mLocation = location;
            mNearPoiAdapter.asyncNotifyDataSetChanged(location, false);
        }
    }

    private void initData() {
        mNeedUpdatePoiList = true;
        mPoi = (Poi) getIntent().getSerializableExtra(EXTRA_OBJECT_POI);
        mCategoryId = getIntent().getIntExtra(EXTRA_INTEGER_CATEGORY_ID, 0);
        mUserBis = new UserBusiness(this);
        mNearPoiAdapter = new NearPoiListAdapter(getLayoutInflater());
        // The adapter's own item callback already gives an adapter position, unlike the ListView
        // listener, which has to subtract the header row.
        mNearPoiAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPoiListItemClick(position);
            }
        });
        // The returned flag reports whether the change was accepted; it is false when no user is
        // logged in.
        mNearPoiAdapter.setOnItemWantgoClickListener(new NearPoiListAdapter.OnItemWantgoClickListener() {
            @Override
            public boolean onItemWantgoClick(int position, boolean changeWantgo) {
                return onPoiListItemWantgoClick(position, changeWantgo);
            }
        });
        mUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts caused by this screen's own wantgo click are skipped once
                if (mClickedPoiListItemWantgo) {
                    mClickedPoiListItemWantgo = false;
                } else {
                    mNeedUpdatePoiList = true;
                    if (mOnStarted) {
                        updatePoiListFromDBIfNeed();
                    }
                }
            }
        };
    }

    private void initTitleView() {
        getTitleBarLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = getTitleBarMidTextView();
        tv.setText(mPoi.getFiltedName());
        tv = getTitleBarMidTextViewLine2();
        String category = getString(PoiCategory.getCategoryTextRid(mCategoryId));
        tv.setText(getString(R.string.fmt_near_poi_category, category));
    }

    private void initContentView() {
        ListView lvPoi = (ListView) findViewById(R.id.lvPoi);
        // Zero-height spacer views as header and footer; the header is why ListView positions are
        // shifted by one.
        lvPoi.addHeaderView(ViewUtil.inflateSpaceView(this, 0));
        lvPoi.addFooterView(ViewUtil.inflateSpaceView(this, 0));
        lvPoi.setAdapter(mNearPoiAdapter);
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convert, int position, long id) {
                // The header row added above comes first, so list positions are one ahead of the
                // adapter's.
                onPoiListItemClick(position - 1);
            }
        });
    }

    /**
     * Expects an adapter position, not a ListView position.
     */
    private void onPoiListItemClick(int position) {
        Poi poi = mNearPoiAdapter.getItem(position);
        PoiDetailActivity.startActivity(this, poi.getId(), true);
    }

    /**
     * A uid of 0 means no user is logged in, so a login prompt is shown and false is returned.
     * Otherwise the choice is saved locally, mirrored on the in-memory Poi so the row shows it at
     * once, and queued as an offline task with the access token for later sync. The flag is set
     * last so the broadcast that follows is ignored rather than reloading the list.
     */
    private boolean onPoiListItemWantgoClick(int position, boolean changeWantgo) {
        int uid = getAppConfigPrefs().getUserUid();
        boolean result = true;
        if (uid == 0) {
            showLoginAlertDialog();
            result = false;
        } else {
            String accessToken = getAppConfigPrefs().getUserAccessToken();
            Poi poi = mNearPoiAdapter.getItem(position);
            getUserBusiness().saveUserPoiWantgo(uid, poi.getId(), changeWantgo);
            poi.setUserWantgo(changeWantgo);
            getOfflineTaskManager().savePoiWantgoTask(uid, accessToken, poi.getId(), changeWantgo);
            mClickedPoiListItemWantgo = true;
        }
        return result;
    }

    /**
     * When a reload is pending the new location is only stored, because onPostExecute passes
     * mLocation to the adapter anyway; otherwise it is pushed to the adapter through
     * onLocationChanged.
     */
    private void onStartUpdateLocation() {
        Location currentLocation = QyerLocationManager.getInstance(this).getCurrentLocation();
        if (mLocation != currentLocation) {
            if (mNeedUpdatePoiList) {
                mLocation = currentLocation;
            } else {
                onLocationChanged(currentLocation);
            }
        }
    }

    private void updatePoiListFromDBIfNeed() {
        if (mNeedUpdatePoiList) {
            // The uid is read when execute is called and arrives as params[0]; a uid of 0 skips
            // the wantgo lookup and passes a null map to the query.
            mUpdatePoiListTask = new AsyncTask<Object, Void, List<Poi>>() {
                @Override
                protected List<Poi> doInBackground(Object... params) {
                    Map<String, UserPoi> userPois = null;
                    int uid = (Integer) params[0];
                    if (uid != 0) {
                        userPois = mUserBis.getUserWantgoPoisHashMap(uid);
                    }
                    return getCityGuideBusiness().getNearPoisByCategory(mPoi.getId(), mPoi.getLat(), mPoi.getLng(), mCategoryId, userPois);
                }

                @Override
                protected void onPostExecute(List<Poi> result) {
                    // isFinishing keeps a closing activity's views untouched, and the identity
                    // check discards results from a task that a newer load has replaced.
                    if (!isFinishing() && this == mUpdatePoiListTask) {
                        mNearPoiAdapter.setData(result);
                        mNearPoiAdapter.asyncNotifyDataSetChanged(mLocation, false);
                        // For an empty list, location updates stop and a tip image is shown. For a
                        // non-empty list the tip goes and they start, but only while started.
                        if (mNearPoiAdapter.isEmpty()) {
                            unRegisterLocationReceiver();
                            addNoDataTipView();
                        } else {
                            ((FrameLayout) findViewById(R.id.rlRootView)).removeView(mIvNoDataTip);
                            registerLocationReceiver();
                        }
                        mUpdatePoiListTask = null;
                    }
                }
            }.execute(getAppConfigPrefs().getUserUid());
            // Cleared as soon as the task starts, so further onStart calls do not start duplicate
            // loads unless the receiver sets the flag again.
            mNeedUpdatePoiList = false;
        }
    }

    /**
     * Any earlier tip is removed first, so repeated empty results never stack images. The eatery
     * category gets its own image, and every other category gets the viewspot image.
     */
    private void addNoDataTipView() {
        FrameLayout rlRootView = (FrameLayout) findViewById(R.id.rlRootView);
        rlRootView.removeView(mIvNoDataTip);
        ImageView ivTip = new ImageView(this);
        mIvNoDataTip = ivTip;
        if (mCategoryId == PoiCategory.CATEGORY_EATERY) {
            ivTip.setImageResource(R.drawable.ic2_no_eatery_tip);
        } else {
            ivTip.setImageResource(R.drawable.ic2_no_viewspot_tip);
        }
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fllp.gravity = Gravity.CENTER;
        rlRootView.addView(ivTip, fllp);
    }

    /**
     * The positive button opens AccountLoginActivity; this screen picks up a login only through
     * the ACTION_LOGINED filter on mUserReceiver.
     */
    private void showLoginAlertDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setMessage(getResources().getString(R.string.login_tip));
        ad.setCanceledOnTouchOutside(true);
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AccountLoginActivity.startActivityForResult(NearPoiListActivity.this, 0);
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

    /**
     * Listening needs all three conditions: started, not already registered, and a non-empty list,
     * since an empty list has no distances to update.
     */
    private void registerLocationReceiver() {
        if (mOnStarted && !mRegistedLocation && !mNearPoiAdapter.isEmpty()) {
            QyerLocationManager.getInstance(this).registerListener(this);
            mRegistedLocation = true;
        }
    }

    private void unRegisterLocationReceiver() {
        if (mRegistedLocation) {
            QyerLocationManager.getInstance(this).unRegisterListener(this);
            mRegistedLocation = false;
        }
    }

    /**
     * One receiver is registered once per action, and each of the three broadcasts runs the same
     * stale-and-reload logic.
     */
    private void registerUserReceiver() {
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_LOGINED));
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_WANTGO_CHANGE));
        registerReceiver(mUserReceiver, new IntentFilter(CityGuideIntent.ACTION_POI_BEEN_CHANGE));
    }

    /**
     * Packs the centre POI and category id into the extras that initData reads.
     */
    public static void startActivity(Activity activity, Poi poi, int categoryId) {
        Intent intent = new Intent();
        intent.setClass(activity, NearPoiListActivity.class);
        intent.putExtra(EXTRA_OBJECT_POI, poi);
        intent.putExtra(EXTRA_INTEGER_CATEGORY_ID, categoryId);
        activity.startActivity(intent);
    }

}
