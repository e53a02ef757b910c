package com.torbelio.android.cityguide.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.PoiFeelingListResponse;
import com.torbelio.android.cityguide.receiver.PushMessageAlarmer;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.view.RecyclableImageView;

/**
 * Splash screen for a task-root launch: it schedules the push alarm, refreshes the logged-in
 * user's wantgo/been lists from the server, and prepares the bundled database on a background
 * task. When that task ends, a delayed handler message opens MainActivity for a logged-in user or
 * AdvertActivity otherwise, then finishes the splash. A launch that is not the task root finishes
 * at once. mUserExit stays true only if the splash is left before the handler navigates, and in
 * that case onDestroy releases global resources.
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Becomes false once the handler navigates or the launch is not the task root; while it is
     * true, onDestroy releases global resources.
     */
    private boolean mUserExit = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips navigation when the splash is already closing.
            if (!isFinishing()) {
                mUserExit = false;

                if (getAppConfigPrefs().isLogined()) {
                    MainActivity.startActivity(LauncherActivity.this);
                } else {
                    AdvertActivity.startActivity(LauncherActivity.this);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When other activities already sit below this one in the task, the splash closes without
        // any setup and without releasing resources.
        if (!isTaskRoot()) {
            mUserExit = false;
            finish();
        } else {
            setContentView(R.layout.act_launcher);
            initContentView();

            startAlarmer();
            updateUserData();

            startCheckAppDataTask();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mUserExit) {
            releaseGlobalResource();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Removes the pending navigation message so a finished splash never opens another screen.
        mHandler.removeMessages(0);
    }

    private void initContentView() {
        RecyclableImageView riv = (RecyclableImageView) findViewById(R.id.ivAppCover);
        riv.setImageResource(R.drawable.bg_launcher);
    }

    private void startCheckAppDataTask() {
        new CheckAppDataTask().execute();
    }

    private void startAlarmer() {
        PushMessageAlarmer.start(getApplicationContext(), 0, true);
    }

    private void updateUserData() {
        if (DeviceUtil.isNetworkEnable(getApplicationContext())) {
            final int uid = getAppConfigPrefs().getUserUid();
            // Runs only for a logged-in user (uid other than 0) while the network is available.
            if (uid != 0) {
                String userToken = getAppConfigPrefs().getUserAccessToken();
                new HttpTask<PoiFeelingListResponse>() {

                    @Override
                    protected void onPostInBackground(PoiFeelingListResponse resp) {
                        if (resp.isSuccess()) {
                            new UserBusiness(getApplicationContext()).saveUserFeelingList(uid, resp.getWantgoPoiUsers(), resp.getBeenPoiUsers());
                        }
                    }

                }.execute(RequestUtil.getFeelingTask(userToken, String.valueOf(uid)), new PoiFeelingListResponse());
            }
        }
    }

    private final class CheckAppDataTask extends AsyncTask<Void, Void, Void> {

        /**
         * Minimum time the splash is shown, counted from construction of the task.
         */
        private final int WAIT_MILLIS = 2000;

        private ProgressDialog  mProgressDialog;
        private String          currentVersionCode = "";
        private long            startMillis;

        private CheckAppDataTask() {
            currentVersionCode = AppInfoUtil.getVersionCode(LauncherActivity.this);
            startMillis = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            // The blocking dialog appears only when the database file for the current version code
            // is missing.
            if (!AppInitalUtil.checkCityGuideDBFileExists(LauncherActivity.this, currentVersionCode)) {
                showProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Old map files are deleted and the database is copied on the worker thread.
            AppInitalUtil.deleteUnuseMapFile(currentVersionCode);
            AppInitalUtil.copyCityGuideDatabase(LauncherActivity.this, currentVersionCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // Delay is 2000 ms minus the elapsed time: if the work took 500 ms the message waits
            // 1500 ms; if it took over 2000 ms the delay is negative, which Handler treats as
            // zero.
            mHandler.sendEmptyMessageDelayed(0, WAIT_MILLIS - (System.currentTimeMillis() - startMillis));
        }

        private void showProgressDialog() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(LauncherActivity.this);
                mProgressDialog.setMessage(getResources().getString(R.string.init_data));
                // The dialog cannot be dismissed while the database is being copied.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
        }

        private void dismissProgressDialog() {
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

}
