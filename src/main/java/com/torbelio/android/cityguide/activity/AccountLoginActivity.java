/*
 * Signs a user in with a user name and password, chaining two HTTP tasks: the login request, then
 * a fetch of that user's want-to-go and been POI feelings using the returned token and uid. Only
 * when the second request succeeds are the user's details saved to app prefs, a logged-in
 * broadcast sent and RESULT_OK returned. The mLogining flag, set through setLoginStatus, blocks
 * every button, the title-bar back and the back key while a request is in flight. A RESULT_OK from
 * the third-party login or register screen ends this page the same way.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.LoginResponse;
import com.torbelio.android.cityguide.http.response.PoiFeelingListResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 帐号登录页
 */
public class AccountLoginActivity extends BaseActivity {

	/** 联合登录请求码 */
	private final int	REQ_CODE_UNITEDLOGIN	= 0;
	/** 注册请求码 */
	private final int	REQ_CODE_REGISTER		= 1;

	/**
	 * Shown while a login is running; changed only through setLoginStatus.
	 */
	private ProgressBar	mProgressBar;
	/**
	 * True from the login task's onPreExecute until either task fails or the feeling task
	 * responds; click handlers and onKeyDown check it so the page can't be left or a second
	 * request started mid-login.
	 */
	private boolean		mLogining;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextTitleBar(R.layout.act_account_login);
		initTtitleView();
		initContentView(savedInstanceState);
	}

	private void initTtitleView() {
		// mid
		getTitleBarMidTextView().setText(R.string.account_login);

		// left
		getTitleBarLeftView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLogining) {
					finish();
				}
			}
		});
	}

	private void initContentView(Bundle savedInstanceState) {
		// ProgressBar
		mProgressBar = (ProgressBar) findViewById(R.id.pbLoading);

		// 新浪微博登录
		Button loginWeiboButton = (Button) findViewById(R.id.btnLoginSinaWeibo);
		loginWeiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLogining) {
					// The type constant selects which third-party page AccountLoginUnitedActivity
					// loads.
					startLoginUnitedActivityForResult(AccountLoginUnitedActivity.EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO);
				}
			}
		});
		// QQ登录
		Button loginQQButton = (Button) findViewById(R.id.btnLoginQQ);
		loginQQButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLogining) {
					startLoginUnitedActivityForResult(AccountLoginUnitedActivity.EXTRA_INTEGER_VAL_ACCOUNT_TYPE_QQ);
				}
			}
		});

		// 注册
		TextView registerButton = (TextView) findViewById(R.id.tvBtnRegister);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLogining) {
					AccountRegisterActivity.startActivityForResult(AccountLoginActivity.this, REQ_CODE_REGISTER);
				}
			}
		});

		// 登录
		RelativeLayout loginButton = (RelativeLayout) findViewById(R.id.rlBtnLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No mLogining check here because login() does its own.
				login();
			}
		});

		// 忘记密码
		Button forgetButton = (Button) findViewById(R.id.btnForgetPwd);
		// The text is wrapped in <u> tags and parsed with Html.fromHtml so the button shows
		// underlined.
		forgetButton.setText(Html.fromHtml("<u>" + getString(R.string.forget_pwd_question) + "</u>"));
		forgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLogining) {
					BrowserActivity.startActivity(AccountLoginActivity.this, "http://login.travelguide.example/getpass.php",
							getString(R.string.forget_pwd), false);
				}
			}
		});
	}

	private void startLoginUnitedActivityForResult(int type) {
		// Checked before opening the web login screen so the user gets a toast instead of a page
		// that cannot load.
		if (!DeviceUtil.isNetworkEnable(getApplicationContext())) {
			showToast(R.string.toast_internet_check);
		} else {
			AccountLoginUnitedActivity.startActivityForResult(this, REQ_CODE_UNITEDLOGIN, type);
		}
	}

	private void login() {
		// Steps run in order: in-progress guard, form validation, network check; any failure ends
		// with at most a toast and no state change.
		if (!mLogining) {
			User user = getUserByForm();
			if (checkUser(user)) {
				if (!DeviceUtil.isNetworkEnable(getApplicationContext())) {
					showToast(R.string.toast_internet_check);
				} else {
					startLoginTask(user);
				}
			}
		}
	}

	/**
	 * 执行登录Task
	 * 
	 * @param user
	 */
	private void startLoginTask(User user) {
		new HttpTask<LoginResponse>() {
			@Override
			protected void onPreExecute() {
				// Sets mLogining and shows the progress bar before the request goes out.
				setLoginStatus(true, true);
			}

			@Override
			protected void onPostResponse(LoginResponse resp) {
				if (resp.isSuccess()) {
					// On success the flag and progress bar are left on; startGetUserFeelingTask
					// resets them when it ends.
					startGetUserFeelingTask(resp);
				} else {
					// Clearing the flag lets the user edit the form and retry; the server's
					// message is shown.
					setLoginStatus(false, false);
					showToast(resp.getInfo());
				}
			}

			@Override
			public void onPostException(Exception e) {
				setLoginStatus(false, false);
				// Timeouts get their own toast; any other exception gets a generic network one.
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_internet_exception);
				}
			}
		}.execute(RequestUtil.getLogin(user), new LoginResponse());
	}

	/**
	 * 获取个人感受
	 * 
	 * @param loginResp
	 */
	private void startGetUserFeelingTask(final LoginResponse loginResp) {
		new HttpTask<PoiFeelingListResponse>() {
			@Override
			protected void onPostInBackground(PoiFeelingListResponse resp) {
				if (resp.isSuccess()) {
					// Stores the feeling lists under the uid from the login response; prefs are
					// only written in onPostResponse.
					getUserBusiness().saveUserFeelingList(loginResp.getUid(), resp.getWantgoPoiUsers(),
							resp.getBeenPoiUsers());
				}
			}

			@Override
			protected void onPostResponse(PoiFeelingListResponse resp) {
				if (resp.isSuccess()) {
					// User info is persisted only after the feeling lists arrive, so if this
					// request fails the user is not recorded as logged in even though the login
					// request succeeded.
					getAppConfigPrefs().saveUserInfo(loginResp.getUid(), loginResp.getUserName(),
							loginResp.getAccessToken(), loginResp.getExpiresIn(), loginResp.getAvatar());
					showToast(R.string.toast_login_success);
					finishForResult();
				} else {
					showToast(resp.getInfo());
				}
				// Runs after both outcomes, so a failed feeling fetch also lets the user retry.
				setLoginStatus(false, false);
			}
			
			@Override
			protected void onPostException(Exception e) {
				setLoginStatus(false, false);
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_internet_exception);
				}
			}
		}.execute(RequestUtil.getFeelingTask(loginResp.getAccessToken(), String.valueOf(loginResp.getUid())),
				new PoiFeelingListResponse());
	}

	/**
	 * 通过表单信息获取User
	 * 
	 * @return
	 */
	public User getUserByForm() {
		EditText nameEditText = (EditText) findViewById(R.id.etUserName);// 帐号
		EditText pwdEditText = (EditText) findViewById(R.id.etPwd);// 密码
		// Both values are trimmed, so input of only spaces counts as empty in checkUser.
		return new User(nameEditText.getText().toString().trim(), pwdEditText.getText().toString().trim());
	}

	/**
	 * 检查用户
	 * 
	 * @param user
	 * @return
	 */
	private boolean checkUser(User user) {
		boolean isOk = false;
		// Example: name "a" with password "secret" passes the empty check but fails the
		// two-character minimum and shows the account-error toast; "ab" with "cd" passes.
		if (user.getUserName().length() == 0 || user.getPassWord().length() == 0) {
			showToast(R.string.toast_pleaseInputFull);
		} else if (user.getUserName().length() < 2 || user.getPassWord().length() < 2) {
			showToast(R.string.toast_account_error);
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * 设置登录状态
	 * 
	 * @param isLogining
	 * @param showLoading
	 */
	private void setLoginStatus(boolean isLogining, boolean showLoading) {
		// Both arguments are always passed equal here, so the progress bar is visible exactly
		// while mLogining is true.
		mLogining = isLogining;
		mProgressBar.setVisibility(showLoading ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 登录成功后结束该页面
	 */
	private void finishForResult() {
		// The broadcast is sent before setResult and finish, so listeners learn of the login
		// whatever the caller does with the result.
		CityGuideIntent.sendUserLoginedBroadcast(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked: RESULT_OK from either the united login or the register
		// screen finishes this page as logged in; any other result leaves it open.
		if (resultCode == RESULT_OK) {
			finishForResult();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While logging in, the back key is consumed by returning true so the page stays open;
		// otherwise default handling applies.
		return keyCode == KeyEvent.KEYCODE_BACK && mLogining ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * 跳转到当前页
	 * 
	 * @param activity
	 * @param requestCode
	 */
	public static void startActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, AccountLoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
