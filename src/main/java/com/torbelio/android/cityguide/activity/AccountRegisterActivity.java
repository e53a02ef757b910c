/*
 * Collects an email, user name and password from a form, checks them, then chains three HTTP
 * tasks: register, log in with the same User, and fetch that user's want-go and been lists.
 * mRegistering turns true when the register task starts. It is cleared on any failure, or once the
 * list task posts its response. While it is true, repeat taps, the title-bar back view and the
 * back key are ignored. On full success the lists and login data are saved and the screen finishes
 * with RESULT_OK for the caller of startActivityForResult.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.LoginResponse;
import com.torbelio.android.cityguide.http.response.PoiFeelingListResponse;
import com.torbelio.android.cityguide.http.response.RegisterResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.TextUtil;

import org.apache.http.conn.ConnectTimeoutException;

public class AccountRegisterActivity extends BaseActivity {

	private ProgressBar	mProgressBar;
	/**
	 * True from the register task's onPreExecute until the chain fails or the list task responds;
	 * guards register(), the title-bar back view and the back key.
	 */
	private boolean		mRegistering;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextTitleBar(R.layout.act_account_register);
		initTitleView();
		initContentView();
	}

	private void initTitleView() {
		getTitleBarMidTextView().setText(R.string.account_register);
		getTitleBarLeftView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving is blocked while the request chain runs, so no callback fires on a
				// finished screen.
				if (!mRegistering) {
					finish();
				}
			}
		});
	}

	private void initContentView() {
		mProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		RelativeLayout rlBtnRegister = (RelativeLayout) findViewById(R.id.llRegister);
		rlBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	// //////////////////////////////////////////////////////
	// check

	private void register() {
		// A tap during a running chain is ignored, so only one registration is in flight at a
		// time.
		if (!mRegistering) {
			User user = getUserByForm();
			if (checkForm(user)) {
				if (!DeviceUtil.isNetworkEnable(getApplicationContext())) {
					showToast(R.string.toast_internet_check);
				} else {
					startRegisterTask(user);
				}
			}
		}
	}

	/**
	 * Each field is trimmed, so "  ab " is a two-character user name when checkForm runs.
	 */
	private User getUserByForm() {
		EditText etEmail = (EditText) findViewById(R.id.etMail);
		EditText etUserName = (EditText) findViewById(R.id.etUserName);
		EditText etPwd = (EditText) findViewById(R.id.etPwd);
		EditText etRepeatPwd = (EditText) findViewById(R.id.etRepeatPwd);

		return new User(etUserName.getText().toString().trim(), etEmail
				.getText().toString().trim(), etPwd.getText().toString().trim(),
				etRepeatPwd.getText().toString().trim());
	}

	/**
	 * Checks run in order and only the first failure is shown: any empty field, mail format, user
	 * name under 3 chars, password under 6, mismatch. User "ab" with password "12345" reports only
	 * the short user name.
	 */
	private boolean checkForm(User user) {
		boolean result = false;
		if (user.getEmail().length() == 0 || user.getUserName().length() == 0
				|| user.getPassWord().length() == 0
				|| user.getRepeatPassWord().length() == 0) {
			showToast(R.string.toast_pleaseInputFull);
		} else {
			if (!TextUtil.checkMailFormat(user.getEmail())) {
				showToast(R.string.toast_email_FormatError);
			} else if (user.getUserName().length() < 3) {
				showToast(R.string.toast_username_short);
			} else if (user.getPassWord().length() < 6) {
				showToast(R.string.toast_pwd_short);
			} else if (!user.getRepeatPassWord().equals(user.getPassWord())) {
				showToast(R.string.toast_pwd_different);
			} else {
				result = true;
			}
		}

		return result;
	}

	// //////////////////////////////////////////////////////
	// Task

	private void startRegisterTask(final User user) {
		new HttpTask<RegisterResponse>() {

			@Override
			protected void onPreExecute() {
				// Shows progress and sets the guard flag before the request is sent.
				setRegisterStatus(true, true);
			}

			@Override
			protected void onPostResponse(RegisterResponse resp) {
				if (resp.isSuccess()) {// 注册成功
					// The same form credentials are reused for login; the guard flag stays true
					// across this hand-off.
					startLoginTask(user);
					showToast(R.string.toast_register_success_logining);
				} else {// 注册失败
					// Every failure path clears the flag and hides progress so the form can be
					// sent again.
					setRegisterStatus(false, false);
					showToast(resp.getInfo());
				}
			}

			@Override
			public void onPostException(Exception e) {
				setRegisterStatus(false, false);
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_register_failed);
				}
			}

		}.execute(RequestUtil.getRegister(user), new RegisterResponse());
	}

	private void startLoginTask(final User user) {
		new HttpTask<LoginResponse>() {
			@Override
			protected void onPostResponse(LoginResponse resp) {
				if (resp.isSuccess()) {// 登录应用成功
					// The uid and access token from this response feed the list request and are
					// saved later.
					startGetUserFeelingTask(resp);
				} else {// 登录应用失败
					setRegisterStatus(false, false);
					showToast(resp.getInfo());
				}
			}

			@Override
			public void onPostException(Exception e) {
				setRegisterStatus(false, false);
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_internet_exception);
				}
			}

		}.execute(RequestUtil.getLogin(user), new LoginResponse());
	}

	private void startGetUserFeelingTask(final LoginResponse loginResp) {
		new HttpTask<PoiFeelingListResponse>() {

			@Override
			protected void onPostInBackground(PoiFeelingListResponse resp) {
				if (resp.isSuccess()) {
					// 保存用户feeling数据
					getUserBusiness().saveUserFeelingList(
							loginResp.getUid(), resp.getWantgoPoiUsers(),
							resp.getBeenPoiUsers());
				}
			}

			@Override
			protected void onPostResponse(PoiFeelingListResponse resp) {
				// Login data is saved and the screen closed with RESULT_OK only when the list
				// request succeeds. Otherwise the user stays on the form although registration and
				// login already went through.
				if (resp.isSuccess()) {
					// 保存用户信息
					getAppConfigPrefs().saveUserInfo(loginResp.getUid(),
							loginResp.getUserName(),
							loginResp.getAccessToken(),
							loginResp.getExpiresIn(), loginResp.getAvatar());

					showToast(R.string.toast_login_success);

					finishForResult();
				} else {
					showToast(resp.getInfo());
				}

				// Runs on both outcomes; after finishForResult it only resets the progress view.
				setRegisterStatus(false, false);
			}

			@Override
			protected void onPostException(Exception e) {
				setRegisterStatus(false, false);
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_internet_exception);
				}
			}

		}.execute(RequestUtil.getFeelingTask(loginResp.getAccessToken(), String
				.valueOf(loginResp.getUid())), new PoiFeelingListResponse());

	}

	/**
	 * 设置注册状态
	 * 
	 * @param isRegistering
	 * @param showLoading
	 */
	private void setRegisterStatus(boolean isRegistering, boolean showLoading) {
		this.mRegistering = isRegistering;
		// INVISIBLE keeps the bar's layout space, unlike GONE.
		mProgressBar.setVisibility(showLoading ? View.VISIBLE : View.INVISIBLE);
	}

	private void finishForResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back while registering keeps the activity alive until the chain ends.
		if (keyCode == KeyEvent.KEYCODE_BACK && mRegistering) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The caller gets RESULT_OK with this request code only after register, login and list
	 * download all succeed.
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, AccountRegisterActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
