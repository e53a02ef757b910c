/*
 * Signs the user in through a third-party account web page shown in a WebView, picked by the
 * EXTRA_ACCOUNT_TYPE value passed to startActivityForResult. After each page loads, injected
 * JavaScript hands the page's visible text to OnHtmlContentCallback; text shaped like a JSON
 * object is parsed into a LoginUnitedResponse and passed through mHandler to the UI thread.
 * javascriptInterfaceCallback then fetches the user's POI feelings with the returned token, saves
 * them and the user info, and finishes with RESULT_OK; every failure path finishes without setting
 * a result. Cookies, cache and history are cleared first so an earlier session is not reused.
 */
package com.torbelio.android.cityguide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.LoginUnitedResponse;
import com.torbelio.android.cityguide.http.response.PoiFeelingListResponse;
import com.torbelio.lib.http.task.HttpTask;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 账户登录 包含新浪微博、QQ登录
 */
public class AccountLoginUnitedActivity extends BaseActivity {
	public static final int		EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO	= 0;
	public static final int		EXTRA_INTEGER_VAL_ACCOUNT_TYPE_QQ			= 1;
	/**
	 * Intent extra key; both getters fall back to EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO when it
	 * is missing.
	 */
	public static final String	EXTRA_ACCOUNT_TYPE							= "accountType";
	/**
	 * Created while the activity is constructed, so it runs handleMessage on the main thread; this
	 * moves the JavaScript-interface callback, which WebView invokes off the main thread, onto the
	 * UI thread.
	 */
	private Handler				mHandler									= new Handler() {
																					@Override
																					public void handleMessage(Message msg) {
																						javascriptInterfaceCallback(msg);
																					};
																				};
	private WebView				mWebView;
	/**
	 * Made visible once a response arrives, covering the web page while the feeling request runs.
	 */
	private View				vCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextProgressTitleBar(R.layout.act_account_login_united);
		initTitleView();
		initContentView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the window to full width and height on every resume.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
	}

	private void initTitleView() {
		// 返回
		ImageButton ibtn = (ImageButton) getTitleBarLeftView();
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题
		getTitleBarMidTextView().setText(getTitleByAccountType());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initContentView() {
		final ProgressBar progressBar = getTitleBarProgress();

		vCover = findViewById(R.id.vCover);
		mWebView = (WebView) findViewById(R.id.wvBrowser);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 刪除Cookie
		CookieSyncManager.createInstance(getApplicationContext());
		// Removing cookies makes the provider ask for credentials again instead of signing in with
		// a stored session.
		CookieManager.getInstance().removeAllCookie();

		// 清除缓存、历史记录
		mWebView.clearCache(true);
		// Clearing cache and history likewise keeps a previous login page or result from being
		// shown.
		mWebView.clearHistory();

		// 添加js回调接口
		mWebView.addJavascriptInterface(new OnHtmlContentCallback(), "callback");

		// 加载进度条设置
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the bar is reset to 0 in a posted Runnable, so it empties after the final
				// update is shown.
				if (newProgress == 100) {
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(0);
						}
					});
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			// 数据加载完执行的回调，将页面文本传递到回调接口内
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page, including the provider's own login forms; the callback
				// acts only when the whole text is a JSON object, which is how the final result
				// page is recognised.
				mWebView.loadUrl("javascript:window.callback.onHtmlContentCallback(document.documentElement.innerText);");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			}
		});
		mWebView.loadUrl(getUrlByAccountType());
	}

	/**
	 * 根据帐号类型获取登录页地址
	 * 
	 * @return
	 */
	public String getUrlByAccountType() {
		// A type other than the two constants matches no case and yields an empty URL.
		int type = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO);
		String url = "";
		switch (type) {
		case EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO:
			url = "https://login.travelguide.example/login.php?action=weibo&ismobile=1&client=" + CityGuideConfig.APP_KEY_QYER
					+ "&client_secret=" + CityGuideConfig.APP_SEC_QYER;
			break;
		case EXTRA_INTEGER_VAL_ACCOUNT_TYPE_QQ:
			url = "https://login.travelguide.example/login.php?action=qq&ismobile=1&client=" + CityGuideConfig.APP_KEY_QYER
					+ "&client_secret=" + CityGuideConfig.APP_SEC_QYER;
			break;
		}
		return url;
	}

	public String getTitleByAccountType() {
		// Same lookup as getUrlByAccountType; an unknown type gives an empty title.
		int type = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO);
		String title = "";
		switch (type) {
		case EXTRA_INTEGER_VAL_ACCOUNT_TYPE_SINAWEIBO:
			title = getString(R.string.account_sinaweibo_login);
			break;
		case EXTRA_INTEGER_VAL_ACCOUNT_TYPE_QQ:
			title = getString(R.string.account_qq_login);
			break;
		}
		return title;
	}

	private final class OnHtmlContentCallback {
		@JavascriptInterface
		public void onHtmlContentCallback(String content) {
			// Only the first and last characters are checked: the text of an HTML login form fails
			// and is ignored, while a page whose entire text is a JSON object passes and is
			// parsed.
			if (!TextUtils.isEmpty(content) && content.startsWith("{") && content.endsWith("}")) {
				LoginUnitedResponse response = new LoginUnitedResponse();
				response.setDataFromJson(content);
				// The parsed response goes to the UI thread as msg.obj;
				// javascriptInterfaceCallback casts it back.
				Message msg = mHandler.obtainMessage();
				msg.obj = response;
				mHandler.sendMessage(msg);
				if (response.isSuccess()) {
					try {
						mWebView.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 处理联合登录的回调
	 * 
	 * @param msg
	 */
	protected void javascriptInterfaceCallback(Message msg) {
		// A response that arrives after the page is already finishing, for example after the user
		// pressed back, is ignored.
		if (!isFinishing()) {
			vCover.setVisibility(View.VISIBLE);
			LoginUnitedResponse resp = (LoginUnitedResponse) msg.obj;
			if (resp.isSuccess()) {
				startGetUserFeelingTask(resp);
			} else {
				// A failed response ends the page right away, so the caller gets RESULT_CANCELED.
				showToast(R.string.toast_login_failed);
				finish();
			}
		}
	}

	/**
	 * 获取个人感受
	 * 
	 * @param loginResp
	 */
	private void startGetUserFeelingTask(final LoginUnitedResponse loginResp) {
		// The dialog is built before the task so each callback can dismiss it.
		final Dialog progressDialog = createProgressDialog();
		new HttpTask<PoiFeelingListResponse>() {
			@Override
			protected void onPreExecute() {
				// The dialog cannot be cancelled by the user, so the page stays blocked until one
				// of the callbacks below dismisses it.
				progressDialog.show();
			}

			@Override
			protected void onPostInBackground(PoiFeelingListResponse resp) {
				if (resp.isSuccess()) {
					// Saves the feeling lists under the uid returned by the web login, the same as
					// the password login page.
					getUserBusiness().saveUserFeelingList(loginResp.getUid(), resp.getWantgoPoiUsers(),
							resp.getBeenPoiUsers());
				}
			}

			@Override
			protected void onPostResponse(PoiFeelingListResponse resp) {
				if (resp.isSuccess()) {
					// User info is stored only after the feeling lists are fetched; unlike
					// AccountLoginActivity, a failure here finishes the page rather than allowing
					// a retry.
					getAppConfigPrefs().saveUserInfo(loginResp.getUid(), loginResp.getUserName(),
							loginResp.getAccessToken(), loginResp.getExpiresIn(), loginResp.getAvatar());
					showToast(R.string.toast_login_success);
					progressDialog.dismiss();
					finishForResult();
				} else {
					showToast(R.string.toast_login_failed);
					progressDialog.dismiss();
					finish();
				}
			}

			@Override
			protected void onPostException(Exception e) {
				progressDialog.dismiss();
				// Timeouts get their own toast; any other exception is reported as a failed login.
				if (e instanceof ConnectTimeoutException) {
					showToast(R.string.toast_internet_timeout);
				} else {
					showToast(R.string.toast_login_failed);
				}
				finish();
			}
		}.execute(RequestUtil.getFeelingTask(loginResp.getAccessToken(), String.valueOf(loginResp.getUid())),
				new PoiFeelingListResponse());
	}

	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_data));
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		return pd;
	}

	/**
	 * 登录成功后结束该页面
	 */
	private void finishForResult() {
		// No logged-in broadcast is sent here; when the caller is AccountLoginActivity, its
		// onActivityResult sends it via its own finishForResult.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any page load still running when the activity leaves the foreground.
		mWebView.stopLoading();
	}

	/**
	 * 跳转到当前页
	 * 
	 * @param activity
	 * @param reqCode
	 * @param type
	 */
	public static void startActivityForResult(Activity activity, int reqCode, int type) {
		Intent intent = new Intent();
		intent.setClass(activity, AccountLoginUnitedActivity.class);
		// getUrlByAccountType and getTitleByAccountType read this extra back.
		intent.putExtra(EXTRA_ACCOUNT_TYPE, type);
		activity.startActivityForResult(intent, reqCode);
	}
}
