/*
 * Runs the OAuth2 sign-in page in a WebView and turns the redirect URL it lands on into stored
 * credentials. When a page starts loading at the redirect address, loading stops and the URL is
 * parsed; on success the token is saved and a second request fetches the app id and open id, which
 * are saved too. Then either the caller is told of success, or, for a share, the edit screen opens
 * and takes over reporting. Failures report ERROR_OAUTH2_PARSE through TencentService and close
 * the screen, while cancelling the loading dialog closes it with no callback.
 */
package com.torbelio.android.sns.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbelio.android.sns.R;
import com.torbelio.android.sns.http.SnsHttpParams;
import com.torbelio.android.sns.http.TencentHttpRequestUtil;
import com.torbelio.android.sns.http.response.tencent.TencentOauth2Resp;
import com.torbelio.android.sns.http.response.tencent.TencentTokenMeResp;
import com.torbelio.android.sns.listener.OauthListener;
import com.torbelio.android.sns.prefs.TencentPrefs;
import com.torbelio.lib.http.task.HttpTask;

/**
 * 腾讯授权界面
 */
public class TencentOauthActivity extends BaseActivity implements SnsHttpParams {

	private WebView mWebView;

	private Dialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_oauth);
		// A restored instance is closed before the WebView exists, which is why finish() checks it
		// for null.
		if (savedInstanceState != null) {
			this.finish();
		} else {
			initContentView();
			showLoadingDialog();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initContentView() {
		// Both extras are put in by TencentService.startOauthActivity.
		final String appKey = getIntent().getStringExtra(EXTRA_STRING_APP_KEY);
		final String redirectUrl = getIntent().getStringExtra(EXTRA_STRING_REDIRECT_URL);

		mWebView = (WebView) findViewById(R.id.wvOauthPage);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 清空 cookie 和缓存
		CookieSyncManager.createInstance(getApplicationContext());
		// Cookies and cache are wiped so the sign-in page starts without any earlier stored
		// session.
		CookieManager.getInstance().removeAllCookie();
		mWebView.clearCache(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith("http://" + redirectUrl)) {
					view.stopLoading();
					handleOauth2Result(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog shown in onCreate is hidden once an authorization page finishes
				// loading.
				if (url.startsWith(URL_TENCENT_OAUTH2)) {
					dismissLoadingDialog();
				}
			}
		});
		mWebView.loadUrl(String.format(URL_TENCENT_OAUTH2_REQUEST,
				appKey, redirectUrl));
	}

	private void handleOauth2Result(String url) {
		TencentOauth2Resp tor = new TencentOauth2Resp();
		// The whole redirect URL is handed to the response object to parse.
		tor.setDataFromJson(url);
		if (tor.isSuccess()) {
			TencentPrefs.newInstance(getApplicationContext()).saveOauth2Info(tor.getAccessToken(), tor.getUid(),
																				tor.getExpiresIn());
			// The token is saved before the ids are fetched, so a failed second request still
			// leaves it in prefs.
			startTokenMeTask(tor);
		} else {
			TencentService.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	private void startTokenMeTask(final TencentOauth2Resp tor) {
		// No request is started if the screen is already closing.
		if (!isFinishing()) {

			new HttpTask<TencentTokenMeResp>() {

				@Override
				protected void onPreExecute() {
					// A fresh dialog replaces mDialog, so dismissLoadingDialog acts on this one
					// from here on.
					showLoadingDialog();
				}

				@Override
				protected void onPostException(Exception e) {
					dismissLoadingDialog();
					TencentService.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
					finish();
				}

				@Override
				protected void onPostResponse(TencentTokenMeResp resp) {
					dismissLoadingDialog();
					// Authorization was abandoned (the dialog cancelled) while the request ran.
					if (isFinishing()) {
						return;
					}
					if (resp.isSuccess()) {
						TencentPrefs pref = TencentPrefs.newInstance(getApplicationContext());
						pref.saveAppId(resp.getAppId());
						pref.saveOpenId(resp.getOpenId());

						if (isOnlyOauth()) {
							TencentService.callbackSuccess();
							finish();
						} else {
							TencentService.startTencentEditActivity(TencentOauthActivity.this);
							// TencentOauthActivity.super.finish() skips this class's finish(), so
							// the listener stays set for the edit screen to report to.
							TencentOauthActivity.super.finish();
						}
					} else {
						TencentService.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
						finish();
					}
				}

			}.execute(TencentHttpRequestUtil.addTokenMe(tor.getAccessToken()), new TencentTokenMeResp());
		}
	}

	private boolean isOnlyOauth() {
		// Missing extra means false, i.e. the share flow.
		return getIntent().getBooleanExtra(EXTRA_BOOLEAN_ONLY_OAUTH, false);
	}

	//-----------------------------加载框------------------------------------------------------------
	private void showLoadingDialog() {
		mDialog = createProgressDialog();
		mDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_oauth_page));
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling with back goes through finish(), which clears the listener without a
				// callback; a token request still running then sees isFinishing and does nothing.
				finish();
			}
		});
		return pd;
	}

	//-----------------------------------------------------------------------------
	@Override
	public void finish() {
		super.finish();
		// 恢复状态时 onCreate 在初始化 WebView 之前就会调用 finish
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		dismissLoadingDialog();
		// Any route through this method drops the listener; only the hand-off to the edit screen
		// avoids it.
		TencentService.clearListener();
	}
}
