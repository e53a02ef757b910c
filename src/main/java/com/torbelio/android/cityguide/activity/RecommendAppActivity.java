/*
 * Lists recommended apps from the server and falls back to a locally saved copy when there is no
 * network. With a network, an HttpTask downloads the list, saves a successful result through
 * RecommendAppBusiness in onPostInBackground and fills the adapter in onPostResponse. Without a
 * network, the list saved in that same business object is shown instead. Tapping a row opens the
 * app's link through startUriActivity.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.RecommendAppAdapter;
import com.torbelio.android.cityguide.business.RecommendAppBusiness;
import com.torbelio.android.cityguide.http.domain.RecommendApp;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.RecommendAppResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.ViewUtil;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 推荐App列表Activity
 *
 */
public class RecommendAppActivity extends BaseActivity {

    public static final String      TAG               = "RecommendAppActivity";

    private ProgressBar             mPbLoading;

    private RecommendAppAdapter     mRecommendAdapter;
    private RecommendAppBusiness    mRecommendBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextTitleBar(R.layout.act_recommend_app);
        initData();
        initTitleView();
        initContentView();
        // Loading starts only after initContentView has attached the adapter and found the
        // progress bar that the task shows.
        loadDataFromServer();
    }

    private void initData() {
        mRecommendBusiness = new RecommendAppBusiness(this);
        mRecommendAdapter = new RecommendAppAdapter(getLayoutInflater());
    }

    private void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBarMidTextView().setText(R.string.qyer_recommendapp);
    }

    private void initContentView() {
        mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        ListView lvRecommend = (ListView) findViewById(R.id.lvRecommendApp);
        // The header and footer spacers shift every app row's click position by one relative to
        // the adapter.
        lvRecommend.addHeaderView(ViewUtil.inflateSpaceView(this, 6));
        lvRecommend.addFooterView(ViewUtil.inflateSpaceView(this, 6));
        lvRecommend.setAdapter(mRecommendAdapter);
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes the header's slot from the position: the first app row arrives as
                // position 1 and maps to item 0.
                handleRecommendAppItemClick(position - 1);
            }
        });
    }

    private void handleRecommendAppItemClick(int position) {
        RecommendApp app = mRecommendAdapter.getItem(position);
        // A null item is ignored and nothing opens.
        if (app != null) {
            startUriActivity(app.getLink());
        }
    }

    private void loadDataFromServer() {
        if (DeviceUtil.isNetworkEnable(getApplicationContext())) {
            startRecommendAppTask();
        } else {
            // With no network, the saved list is shown without a notifyDataSetChanged call, and
            // the toast appears only if that list left the adapter empty.
            invalidateRecommendAppListView(mRecommendBusiness.getReommendApps(), false);
            if (mRecommendAdapter.isEmpty()) {
                showToast(R.string.toast_internet_check);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startRecommendAppTask() {
        new HttpTask<RecommendAppResponse>() {
            protected void onPreExecute() {
                showLoadingView();
            };

            protected void onPostInBackground(RecommendAppResponse resp) {
                // Only successful responses are saved, so a failed fetch keeps the earlier saved
                // list for the offline path.
                if (resp.isSuccess()) {
                    mRecommendBusiness.saveRecommendApps(resp.getApps());
                }
            };

            public void onPostResponse(RecommendAppResponse resp) {
                // Views are left alone if the activity is finishing.
                if (!isFinishing()) {
                    hideLoadingView();
                    if (resp.isSuccess()) {
                        invalidateRecommendAppListView(resp.getApps(), true);
                    } else {
                        showToast(R.string.toast_get_recommendApp_failed);
                    }
                }
            };

            protected void onPostException(Exception e) {
                if (!isFinishing()) {
                    hideLoadingView();
                    // A timeout gets its own toast; every other exception gets the general network
                    // message.
                    if (e instanceof ConnectTimeoutException) {
                        showToast(R.string.toast_internet_timeout);
                    } else {
                        showToast(R.string.toast_internet_exception);
                    }
                }
            };
        }.execute(RequestUtil.getRecommendApp(), new RecommendAppResponse());
    }

    private void invalidateRecommendAppListView(List<RecommendApp> apps, boolean notifyDataChange) {
        // Replaces the adapter's data; notifyDataChange decides whether the list is told to
        // redraw.
        mRecommendAdapter.setData(apps);
        if (notifyDataChange) {
            mRecommendAdapter.notifyDataSetChanged();
        }
    }

    private void showLoadingView() {
        mPbLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        mPbLoading.setVisibility(View.GONE);
    }

    public static void startAcitivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RecommendAppActivity.class);
        activity.startActivity(intent);
    }

}
