/*
 * Runs the Sina Weibo OAuth2 login in a WebView: it loads the authorize URL built from the
 * intent's app key and redirect URL, catches navigation to the redirect URL and hands that URL to
 * SinaOauth2Resp, saving the token, uid and expiry in SinaPrefs. A progress dialog covers the
 * screen until a page under URL_SINA_OAUTH2 finishes loading. The result goes to the listener held
 * by SinaService, which finish then clears.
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
import com.torbelio.android.sns.http.response.sina.SinaOauth2Resp;
import com.torbelio.android.sns.listener.OauthListener;
import com.torbelio.android.sns.prefs.SinaPrefs;

public class SinaOauthActivity extends BaseActivity implements SnsHttpParams {

	private WebView	mWebView;
	private Dialog	mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_oauth);
		// A recreated instance closes instead of resuming the login.
		if (null != savedInstanceState) {
			finish();
		} else {
			initContentView();
			showLoadingDialog();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initContentView() {
		final String appKey = getIntent().getStringExtra(EXTRA_STRING_APP_KEY);
		final String redirectUrl = getIntent().getStringExtra(EXTRA_STRING_REDIRECT_URL);

		mWebView = (WebView) findViewById(R.id.wvOauthPage);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loading stops at the redirect, so that page is never fetched; the result is read
				// from the URL itself.
				if (url.startsWith(redirectUrl)) {
					view.stopLoading();
					handleOauth2Result(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.startsWith(URL_SINA_OAUTH2)) {
					dismissLoadingDialog();
				}
			}

		});
		CookieSyncManager.createInstance(getApplicationContext());
		// Cookies and cache are cleared so the login page opens without an earlier session.
		CookieManager.getInstance().removeAllCookie();
		mWebView.clearCache(true);
		
		mWebView.loadUrl(String.format(URL_SINA_OAUTH2_REQUEST, appKey, redirectUrl));
	}

	private void handleOauth2Result(String url) {
		SinaOauth2Resp sor = new SinaOauth2Resp();
		sor.setDataFromJson(url);
		if (sor.isSuccess()) {
			SinaPrefs.newInstance(this).saveOauth2Info(sor.getAccessToken(), sor.getUid(), sor.getExpiresIn());
			if (isOnlyOauth()) {
				SinaService.callbackSuccess();
				finish();
			} else {
				SinaService.startSinaWeiboEditActivity(this);
				// super.finish skips this class's finish, so the listener survives for the edit
				// screen to report the share result.
				super.finish();
			}
		} else {
			// Reported before finish, which clears the listener.
			SinaService.callbackOnFailed(OauthListener.ERROR_OAUTH2_PARSE);
			finish();
		}
	}

	private boolean isOnlyOauth() {
		return getIntent().getBooleanExtra(EXTRA_BOOLEAN_ONLY_OAUTH, false);
	}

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
				// Cancelling the dialog abandons the login.
				finish();
			}
		});
		return pd;
	}

	@Override
	public void finish() {
		super.finish();
		// mWebView is null when onCreate closed a recreated instance.
		if (mWebView != null) {
			mWebView.stopLoading();
		}
		dismissLoadingDialog();
		SinaService.clearListener();
	}
}
