/*
 * Lets the user type feedback and send it over HTTP, together with device model, OS release, app
 * version and user name, the last replaced by a visitor label when empty, all merged through a
 * formatted string resource. handleSendBtnClick blocks a send that is already running, empty text
 * and a missing network before building a task with getFeedbackTask. The task shows a progress
 * dialog, and cancelling that dialog aborts the task. A successful response closes the activity; a
 * failure or exception shows a toast, dismisses the dialog and keeps the text.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.QyerResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.LogManager;
import com.torbelio.lib.util.TextUtil;

import org.apache.http.conn.ConnectTimeoutException;

public class FeedBackActivity extends BaseActivity {

    public static final String TAG             = "IdeaFeedBackActivity";

    private EditText           mFeedbackContent;
    /**
     * The current send; it is checked to block a second send while one is running and is cleared
     * in onCancelled.
     */
    private HttpTask<QyerResponse> mFeedBackTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewBackTextbtnTitleBar(R.layout.act_feedback);

        initTitleView();
        initContentView();

    }

    protected void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getTitleBarMidTextView().setText(R.string.feedBack);

        Button btnSend = (Button) getTitleBarRightView();
        btnSend.setText(R.string.send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSendBtnClick();
            }
        });
    }

    protected void initContentView() {
        mFeedbackContent = (EditText) findViewById(R.id.etFeedBackCotent);
    }

    protected void handleSendBtnClick() {
        // Ignores taps on send while a request is still running.
        if ((mFeedBackTask != null) && mFeedBackTask.isRunning()) {
            return;
        }
        String contentEdit = mFeedbackContent.getText().toString();

        // Only an empty field is rejected; text made only of whitespace is still sent.
        if (contentEdit.length() == 0) {
            showToast(R.string.toast_feedback_empty);
            return;
        }

        if (!DeviceUtil.isNetworkEnable(this)) {
            showToast(R.string.toast_internet_check);
            return;
        }

        // The device IMEI is sent with the feedback in the same request.
        String imei = DeviceUtil.getIMEI(this);
        String content = wrappFeedBack(contentEdit);

        mFeedBackTask = getFeedbackTask();
        mFeedBackTask.execute(RequestUtil.getFeedBack(content, imei), new QyerResponse());
    }

    private String wrappFeedBack(String content) {
        String phoneModel = Build.DEVICE;
        String sysVersion = Build.VERSION.RELEASE;
        String appVersion = AppInfoUtil.getVersionName(this);
        // An empty user name is replaced by the visitor string so the formatted message always
        // names someone.
        String userName = getAppConfigPrefs().getUserName();

        if (TextUtil.isEmpty(userName)) {
            userName = getResources().getString(R.string.visitor);
        }

        // The argument order (model, OS release, app version, user name, text) must match the
        // placeholders in R.string.feedBack_content.
        content = getResources().getString(R.string.feedBack_content, phoneModel, sysVersion, appVersion, userName, content);
        LogManager.d(TAG, content);

        return content;
    }

    public HttpTask<QyerResponse> getFeedbackTask() {
        return new HttpTask<QyerResponse>() {

            // Set in onPreExecute and used by every callback, so those callbacks rely on
            // onPreExecute having run first.
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                LogManager.d(TAG, "IdeaFeedBackTask onPre");
                dialog = showProgressDialog();
                showToast(R.string.issuing);
            }

            @Override
            public void onPostResponse(QyerResponse resp) {
                // The response is handled only while the dialog is still showing, so a late
                // response after the user cancelled the dialog is ignored.
                if (dialog.isShowing()) {
                    if (resp.isSuccess()) {
                        showToast(R.string.toast_feedback_success);
                        dialog.dismiss();
                        // The activity closes only on success; on failure it stays open with the
                        // text kept so the user can retry.
                        finish();
                    } else {
                        showToast(R.string.toast_feedback_failed);
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onPostException(Exception e) {
                // A connection timeout gets its own message; every other exception shares a
                // generic one.
                if (e instanceof ConnectTimeoutException) {
                    showToast(R.string.toast_internet_timeout);
                } else {
                    showToast(R.string.toast_internet_exception);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelled() {
                mFeedBackTask = null;
                dialog.dismiss();
            }

            private Dialog showProgressDialog() {
                ProgressDialog pd = new ProgressDialog(FeedBackActivity.this);
                pd.setMessage(getResources().getString(R.string.sending));
                pd.setCanceledOnTouchOutside(false);
                // The dialog cannot be closed by touching outside it, but the back key still
                // cancels it, and this listener then aborts the request.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mFeedBackTask != null) {
                            mFeedBackTask.abort(false);
                        }
                    }
                });
                pd.show();
                return pd;
            }
        };
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, FeedBackActivity.class);
        activity.startActivity(intent);
    }
}
