/*
 * Shows a share panel for the app and sends a promotional message about the city through Weixin,
 * Sina Weibo, email, Qzone or the system share chooser. All six buttons share one click listener,
 * which passes the view id to handleShareBtnClick, and that method picks one share routine. The
 * city name and download name are loaded once in initData and fill every message template. Weixin
 * shares build an SDK request on a newly registered API handle for each click. Sina Weibo and
 * Qzone go through the SNS service classes, whose listeners turn error codes into toasts, while
 * email and "more" hand an ACTION_SEND intent to the system.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.sns.activity.SinaService;
import com.torbelio.android.sns.activity.TencentService;
import com.torbelio.android.sns.listener.SinaShareListener;
import com.torbelio.android.sns.listener.TencentShareListener;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.util.IOUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 分享应用
 */
public class ShareAppActivity extends BaseActivity {

	/**
	 * Both Weixin routines check that this package is installed before they touch the SDK, and
	 * show a toast instead when it is missing.
	 */
	private final String		WX_PACKAGE_NAME	= "com.tencent.mm";

	/**
	 * Format argument for nearly every string template here; set in initData.
	 */
	private String				mCityName;
	/**
	 * Fills the download URL and the message bodies; the email body and the chooser text take it
	 * after the city name.
	 */
	private String				mCityNameDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_app);
		// The window spans the screen width but is only as tall as its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Loads the names before any listener is attached, so no click handler can format a
		// message with null names.
		initData();
		initContentView();
	}

	private void initData() {
		mCityName = getString(R.string.city_name);
		mCityNameDownload = getString(R.string.city_name_download);
	}

	/**
	 * All six buttons get the same listener, so adding a button means adding its id to
	 * handleShareBtnClick as well.
	 */
	protected void initContentView() {
		TextView tvBtn = (TextView) findViewById(R.id.tvBtnWeixinFriendQuan);
		tvBtn.setOnClickListener(mShareBtnClickLisn);
		TextView tvBtnWeixinFriend = (TextView) findViewById(R.id.tvBtnWeixinFriend);
		tvBtnWeixinFriend.setOnClickListener(mShareBtnClickLisn);
		TextView tvBtnSinaWeibo = (TextView) findViewById(R.id.tvBtnSinaWeibo);
		tvBtnSinaWeibo.setOnClickListener(mShareBtnClickLisn);
		TextView tvBtnEmail = (TextView) findViewById(R.id.tvBtnEmail);
		tvBtnEmail.setOnClickListener(mShareBtnClickLisn);
		TextView tvBtnQzone = (TextView) findViewById(R.id.tvBtnQzone);
		tvBtnQzone.setOnClickListener(mShareBtnClickLisn);
		TextView tvBtnMore = (TextView) findViewById(R.id.tvBtnMore);
		tvBtnMore.setOnClickListener(mShareBtnClickLisn);
	}

	private View.OnClickListener	mShareBtnClickLisn	= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														handleShareBtnClick(v.getId());
													}
												};

	/**
	 * The "Quan" button leads to the timeline text post and the plain friend button leads to the
	 * webpage message. An id that matches no branch does nothing.
	 */
	protected void handleShareBtnClick(int id) {
		if (id == R.id.tvBtnWeixinFriendQuan) {
			startWeixinFriendActivity();
		} else if (id == R.id.tvBtnWeixinFriend) {
			startWeixinActivity();
		} else if (id == R.id.tvBtnSinaWeibo) {
			startSinaWeiboActivity();
		} else if (id == R.id.tvBtnEmail) {
			startEmailActivity();
		} else if (id == R.id.tvBtnQzone) {
			startQzoneActivity();
		} else if (id == R.id.tvBtnMore) {
			// The "more" chooser sends the SMS template as plain text.
			shareMore(getString(R.string.share_app_sms_content, mCityName, mCityNameDownload));
		}
	}

	private void startSinaWeiboActivity() {
		SinaService.share(this, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, getString(R.string.share_app_weibo_content, mCityName, mCityNameDownload),
				"resource://" + R.drawable.sns_app_share, new SinaShareListener() {

					@Override
					public void onSuccess() {
						showToast(R.string.toast_share_success);
					}

					@Override
					public void onFailed(int errorCode) {
						// Both token-expiry codes give one toast, and any code not listed, for
						// example an unknown server error, falls to the generic failure toast.
						switch (errorCode) {
							case ERROR_WEIBO_TOKEN_EXPIRED:
							case ERROR_WEIBO_EXPIRED_TOKEN:
								showToast(R.string.toast_weibo_token_expired);
								break;
							case ERROR_WEIBO_SIMILARITY:
								showToast(R.string.toast_weibo_similarty);
								break;
							case ERROR_WEIBO_REPEAT:
								showToast(R.string.toast_weibo_repeat);
								break;
							case ERROR_WEIBO_OUT_LIMIT:
								showToast(R.string.toast_weibo_out_limit);
								break;
							case ERROR_INTERNET_DISABLE:
								showToast(R.string.toast_internet_check);
								break;
							default:
								showToast(R.string.toast_share_failed);
								break;
						}
					}
				});
	}

	// 分享email；
	private void startEmailActivity() {
		try {
			String subject = getString(R.string.share_app_email_subject, mCityName);
			// The email template takes the city name three times, then the download name.
			String mybody = getString(R.string.share_app_email_content, mCityName, mCityName, mCityName, mCityNameDownload);
			// Null when the cover image could not be copied; the intent below is then sent as text
			// only.
			File imgFile = getQyerCover();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, mybody);
			if (imgFile == null) {
				intent.setType("text/plain");
			} else {
				final Uri uri = Uri.fromFile(imgFile);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// With an attachment the type is octet-stream instead of text/plain. Any
				// exception, such as no app handling ACTION_SEND, ends in the failure toast.
				intent.setType("application/octet-stream");
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.toast_share_failed);
		}
	}

	/**
	 * Copies the raw bytes of the share drawable into the app picture folder, in 1024-byte chunks,
	 * so that a file URI can be attached to mail. It returns null only when the copy fails.
	 */
	private File getQyerCover() {
		File file = EnvironmentUtil.getAppPicFile("sns_app_share.jpg");
		// A file that already exists is returned as is, so the copy runs on the first call or
		// after the file has been removed.
		if (!file.exists()) {
			OutputStream fop = null;
			InputStream ips = null;
			try {
				ips = getResources().openRawResource(R.drawable.sns_app_share);
				fop = new FileOutputStream(file);
				byte[] b = new byte[1024];// 设定读入缓冲区
				int n;
				while ((n = ips.read(b)) != -1) {
					fop.write(b, 0, n);
				}
			} catch (Exception e) {
				// A part-written copy is removed, and null tells the caller to send text without an
				// attachment.
				file.delete();
				file = null;
				e.printStackTrace();
			} finally {
				IOUtil.closeInStream(ips);
				IOUtil.closeOutStream(fop);
			}
		}
		return file;
	}

	/**
	 * Sends a webpage message with the app name as title, a description and a 150×150 thumbnail.
	 * No scene is set, so the SDK's default target receives it.
	 */
	private void startWeixinActivity() {
		if (!DeviceUtil.hasApp(this, WX_PACKAGE_NAME)) {
			showToast(R.string.toast_no_weixin);
		} else {
			IWXAPI api = getWeixinApi(CityGuideConfig.APP_KEY_WEIXIN);
			// 初始化一个WXWebpageObject对象

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = getString(R.string.qyer_city_guide_url, mCityNameDownload);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = getString(R.string.app_name);
			msg.description = getString(R.string.share_app_weixin_content, mCityName);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			// The scaled copy is made first, so recycling the decoded source below leaves the
			// thumbnail intact.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request a distinct transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			api.sendReq(req);
			// Each click creates and registers its own handle through getWeixinApi, so it is
			// unregistered as soon as the request is sent.
			api.unregisterApp();
		}
	}

	private void startWeixinFriendActivity() {
		if (!DeviceUtil.hasApp(this, WX_PACKAGE_NAME)) {
			showToast(R.string.toast_no_weixin);
		} else {
			IWXAPI api = getWeixinApi(CityGuideConfig.APP_KEY_WEIXIN);
			// Timeline posts need the installed app's supported API level to be at least this
			// value; below it only a toast is shown.
			if (api.getWXAppSupportAPI() < 0x21020001) {
				showToast(R.string.toast_no_weixin4_2);
			} else {
				// 初始化一个WXTextObject对象
				WXTextObject textObj = new WXTextObject();
				// Reuses the weibo template, so the timeline text and the Sina post read the same.
				textObj.text = getString(R.string.share_app_weibo_content, mCityName, mCityNameDownload);

				// 用WXTextObject对象初始化一个WXMediaMessage对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				// 发送文本类型的消息时，title字段不起作用
				msg.description = textObj.text;

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈
				api.sendReq(req);
			}
			// Runs on both the supported and the unsupported branch, so the handle is released
			// either way.
			api.unregisterApp();
		}
	}

	/**
	 * Registers the app id on every call; callers must unregister the handle they get.
	 */
	private IWXAPI getWeixinApi(String appId) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
		api.registerApp(appId);
		return api;
	}

	private void startQzoneActivity() {
		// The arguments follow the order TencentService.share expects. The download URL is passed
		// twice, and one argument is an empty string.
		TencentService.share(this, CityGuideConfig.APP_KEY_TECENT, CityGuideConfig.APP_REDIRECTURL_TENCENT, getString(R.string.share_app_qzone_title, mCityName, mCityName),
				getString(R.string.qyer_city_guide_url, mCityNameDownload), "", getString(R.string.share_app_qzone_summary, mCityName), getString(R.string.city_icon_url_qzone), getString(R.string.qyer_city_guide),
				getString(R.string.qyer_city_guide_url, mCityNameDownload), new TencentShareListener() {

					@Override
					public void onSuccess() {
						showToast(R.string.toast_share_success);
					}

					@Override
					public void onFailed(int errorCode) {
						switch (errorCode) {
							// Both token codes give the same "token expired" toast as the Sina
							// path.
							case ERROR_TENCENT_EXPIRE:
							case ERROR_TENCENT_USELESS:
								showToast(R.string.toast_weibo_token_expired);
								break;
							case ERROR_INTERNET_DISABLE:
								showToast(R.string.toast_internet_check);
								break;
							default:
								showToast(R.string.toast_share_failed);
								break;
						}
					}
				});
	}

	private void shareMore(String shareContent) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

		// Wrapping the intent in a chooser makes the user pick a target each time instead of
		// reusing a default app.
		shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_more));

		startActivity(shareIntent);
	}

	/**
	 * Only touch-ups that no view consumed reach here, so a tap on blank space closes the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 快速取消对话框
		if (event.getAction() == MotionEvent.ACTION_UP)
			finish();
		return super.onTouchEvent(event);
	}

	/**
	 * Static launcher that takes no extras; the screen needs nothing passed in.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ShareAppActivity.class);
		activity.startActivity(intent);
	}
}
