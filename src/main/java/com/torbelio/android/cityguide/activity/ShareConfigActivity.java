/*
 * Settings screen with two toggle buttons that bind or unbind the Sina Weibo and Qzone accounts.
 * Each button's selected state shows whether the service reports an authorization: it is read at
 * creation and updated after every action. A click on a bound account clears it at once. Otherwise
 * OAuth starts, and the button is selected only in its success callback.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.sns.activity.SinaService;
import com.torbelio.android.sns.activity.TencentService;
import com.torbelio.android.sns.listener.OauthListener;

/**
 * 分享设置
 */
public class ShareConfigActivity extends BaseActivity {

	/**
	 * Selected means the account is bound; this is the only place that state is shown.
	 */
	private Button	mBtnSinaWeibo;
	private Button	mBtnQzone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextTitleBar(R.layout.act_share_setting);
		// The title bar is set up before the content view, which needs the bound layout to be in
		// place.
		initTitleView();
		initContentView();
	}

	private void initTitleView() {
		// The left title button only closes the screen and saves nothing, since each toggle takes
		// effect at once.
		ImageButton ibtn = (ImageButton) getTitleBarLeftView();
		ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBarMidTextView().setText(R.string.share_config);
	}

	private void initContentView() {
		mBtnSinaWeibo = (Button) findViewById(R.id.tbBindSinaWeibo);
		mBtnSinaWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBindSinaWeiboBtnClick();
			}
		});
		// Starting state comes from the stored authorization, so a binding made elsewhere shows up
		// when the screen opens.
		mBtnSinaWeibo.setSelected(SinaService.isAuthorized(getApplicationContext()));
		mBtnQzone = (Button) findViewById(R.id.tbBindQzone);
		mBtnQzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBindQzoneBtnClick();
			}
		});
		mBtnQzone.setSelected(TencentService.isAuthorized(getApplicationContext()));
	}

	/**
	 * Toggles the binding: an authorized account is written off locally with no confirmation, and
	 * an unbound one starts OAuth. A failed OAuth leaves the button unselected and shows either
	 * the network toast or the bind-failed toast.
	 */
	private void handleBindSinaWeiboBtnClick() {
		if (SinaService.isAuthorized(getApplicationContext())) {
			SinaService.writeOffAccount(getApplicationContext());
			mBtnSinaWeibo.setSelected(false);
		} else {
			SinaService.oauth(this, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, new OauthListener() {

				@Override
				public void onSuccess() {
					mBtnSinaWeibo.setSelected(true);
					showToast(R.string.toast_share_bind_success);
				}

				@Override
				public void onFailed(int errorCode) {
					switch (errorCode) {
						case ERROR_INTERNET_DISABLE:
							showToast(R.string.toast_internet_check);
							break;
						default:
							showToast(R.string.toast_share_bind_failed);
							break;
					}
				}
			});
		}
	}

	/**
	 * Same toggle as for Sina Weibo, using TencentService and the Tencent key and redirect URL.
	 */
	private void handleBindQzoneBtnClick() {
		if (TencentService.isAuthorized(getApplicationContext())) {
			TencentService.writeOffAccount(getApplicationContext());
			mBtnQzone.setSelected(false);
		} else {
			TencentService.oauth(this, CityGuideConfig.APP_KEY_TECENT, CityGuideConfig.APP_REDIRECTURL_TENCENT, new OauthListener() {

				@Override
				public void onSuccess() {
					mBtnQzone.setSelected(true);
					showToast(R.string.toast_share_bind_success);
				}

				@Override
				public void onFailed(int errorCode) {
					switch (errorCode) {
						case ERROR_INTERNET_DISABLE:
							showToast(R.string.toast_internet_check);
							break;
						default:
							showToast(R.string.toast_share_bind_failed);
							break;
					}
				}
			});
		}
	}

	/**
	 * Static launcher that takes no extras.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ShareConfigActivity.class);
		activity.startActivity(intent);
	}
}
