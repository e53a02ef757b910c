package com.torbelio.android.cityguide.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torbelio.android.cityguide.R;
import com.torbelio.lib.util.DeviceUtil;

public class BrowserActivity extends BaseActivity {

	public static final String	EXTRA_STRING_URI = "uri";
	public static final String	EXTRA_STRING_TITLE = "title";
	/**
	 * Read with a default of false, so a caller that omits it keeps the title passed in
	 * EXTRA_STRING_TITLE.
	 */
	public static final String	EXTRA_BOOLEAN_SHOW_WEB_TITLE = "showWebTitle";
	private WebView				mWebView;
	/**
	 * Set in onPageStarted and read by the confirm dialog. It stays null until the first page
	 * starts, and the confirm button then does nothing.
	 */
	private String				mCurrentLoadUrl;
	private boolean				mIsShowWebTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title bar getters used in initTitleView and initContentView, since
		// those views come from this layout.
		setContentViewBackTextProgressTitleBar(R.layout.act_poi_browser);
		initData();
		initTitleView();
		initContentView();
	}

	private void initData() {
		mIsShowWebTitle = getIntent().getBooleanExtra(EXTRA_BOOLEAN_SHOW_WEB_TITLE, false);
	}

	private void initTitleView() {
		ImageButton ibtnLeft = (ImageButton) getTitleBarLeftView();
		ibtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fixed title from the Intent. onReceivedTitle replaces it later only when
		// mIsShowWebTitle is true.
		getTitleBarMidTextView().setText(getIntent().getStringExtra(EXTRA_STRING_TITLE));
	}

	private void initContentView() {
		// Captured as final so the anonymous WebChromeClient can update the title bar progress.
		final ProgressBar progressBar = getTitleBarProgress();
		mWebView = (WebView) findViewById(R.id.wvBrowser);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Wide viewport plus overview mode makes pages open zoomed out to fit the screen width,
		// and the two zoom settings let the user zoom in from there.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mIsShowWebTitle) {
					getTitleBarMidTextView().setText(title);
				}
			}

			@Override
			public void onProgressChanged(final WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the reset to 0 is posted rather than done inline, so it runs after this
				// callback returns and the bar empties once loading completes.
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isHandle = false;
				if (url.startsWith("poi://") && url.length() > 5) {
					isHandle = true;
					PoiDetailActivity.startActivity(BrowserActivity.this, url.substring("poi://".length()), true);
				} else {
					// Other URLs use the default WebViewClient answer, which returns false, so the
					// WebView loads them itself.
					isHandle = super.shouldOverrideUrlLoading(view, url);
				}
				return isHandle;
			}

			@Override
			public void onPageFinished(WebView view, String url) {}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded at the start of every load, including redirects and followed links, so
				// the external browser opens the page the user is actually on.
				mCurrentLoadUrl = url;
			}
		});

		ImageButton ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
		ibtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});

		ImageButton ibtnForward = (ImageButton) findViewById(R.id.ibtnForward);
		ibtnForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});

		ImageButton ibtnReload = (ImageButton) findViewById(R.id.ibtnReload);
		ibtnReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		ImageButton ibtnOutBrowse = (ImageButton) findViewById(R.id.ibtnOutBrowse);
		ibtnOutBrowse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});

		// With no network nothing is loaded and the page stays blank apart from the toast.
		if (DeviceUtil.isNetworkEnable(getApplicationContext())) {
			mWebView.loadUrl(getIntent().getStringExtra(EXTRA_STRING_URI));
		} else {
			showToast(R.string.toast_internet_check);
		}
	}

	/**
	 * 提示确认用系统浏览器打开页面的对话框
	 */
	private void showConfirmDialog() {
		// Asks before handing the current address to startUriActivity. Tapping outside the dialog
		// cancels it like the negative button.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(getResources().getString(R.string.use_system_browse));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mCurrentLoadUrl != null) {
					startUriActivity(mCurrentLoadUrl);
				}
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Loading stops only when the screen is really closing, so a paused screen that will
		// resume keeps loading.
		if (isFinishing()) {
			mWebView.stopLoading();
		}
	}

	/**
	 * Static launcher. When the network is off, it shows a toast on the calling activity and does
	 * not start this screen.
	 */
	public static void startActivity(BaseActivity activity, String uri, String title, boolean isShowWebTitle) {
		if (DeviceUtil.isNetworkEnable(activity)) {
			Intent intent = new Intent();
			intent.setClass(activity, BrowserActivity.class);
			intent.putExtra(EXTRA_STRING_URI, uri);
			intent.putExtra(EXTRA_STRING_TITLE, title);
			intent.putExtra(EXTRA_BOOLEAN_SHOW_WEB_TITLE, isShowWebTitle);
			activity.startActivity(intent);
		} else {
			activity.showToast(R.string.toast_internet_check);
		}
	}

}
