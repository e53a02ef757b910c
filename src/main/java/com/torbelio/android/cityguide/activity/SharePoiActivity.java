/*
 * An activity, sized as a full-width window whose height follows its content, that offers share
 * targets for one point of interest (POI). The POI id, name and icon URI arrive as intent extras
 * written by the static startActivity helper. Each button goes through one shared listener to
 * handleShareBtnClick, which picks a target by view id. Each target builds its text from string
 * resources, filled with the city names loaded in initData and the POI name. Weibo and Qzone
 * shares go through share services whose listeners turn error codes into toasts, Weixin shares
 * build SDK requests, and email attaches a copied cover picture when one can be made.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SharePoiActivity extends BaseActivity {

	/**
	 * startActivity writes all three keys, and every handler reads them back from getIntent() when
	 * it runs instead of caching them.
	 */
	public static final String EXTRA_INTEGER_POIID = "poiid";
	public static final String EXTRA_STRING_POINAME = "poiname";
	public static final String EXTRA_URI_POIICON = "iconuri";

	/**
	 * Checked with DeviceUtil.hasApp before any Weixin request is built, so a missing app only
	 * shows a toast.
	 */
	private final String WX_PACKAGE_NAME = "com.tencent.mm";

	/**
	 * Filled by initData from string resources and used as format arguments in every share text,
	 * so initData has to run before any button can be clicked.
	 */
	private String mCityName, mCityNameDownload;

	/**
	 * One listener serves all six buttons, and the view id decides the target.
	 */
	private View.OnClickListener mShareBtnClickLisn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleShareBtnClick(v.getId());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_poi);
		// Makes the window match the screen width while its height wraps its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		initData();
		initContentView();
	}

	private void initData() {
		mCityName = getString(R.string.city_name);
		mCityNameDownload = getString(R.string.city_name_download);
	}

	protected void initContentView() {
		TextView tvBtnWeixinFriendQuan = (TextView) findViewById(R.id.tvBtnWeixinFriendQuan);
		tvBtnWeixinFriendQuan.setOnClickListener(mShareBtnClickLisn);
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

	/**
	 * An id that matches no branch falls through and does nothing.
	 */
	protected void handleShareBtnClick(int viewId) {
		if (viewId == R.id.tvBtnWeixinFriendQuan) {
			startWeixinFriendActivity();
		} else if (viewId == R.id.tvBtnWeixinFriend) {
			startWeixinActivity();
		} else if (viewId == R.id.tvBtnSinaWeibo) {
			startSinaWeiboActivity();
		} else if (viewId == R.id.tvBtnEmail) {
			startEmailActivity();
		} else if (viewId == R.id.tvBtnQzone) {
			startQzoneActivity();
		} else if (viewId == R.id.tvBtnMore) {
			// The arguments go in the order city, POI name, city, city, download city name, which
			// must match the placeholders of the string resource.
			shareMore(getString(R.string.share_poi_sms_content, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME), mCityName, mCityName,
					mCityNameDownload));
		}
	}

	private void startSinaWeiboActivity() {
		SinaService.share(SharePoiActivity.this, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA,
				getString(R.string.share_poi_weibo_weixinfriend, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME), mCityName, mCityName,
						mCityNameDownload), getIntent().getStringExtra(EXTRA_URI_POIICON), new SinaShareListener() {
					@Override
					public void onSuccess() {
						showToast(R.string.toast_share_success);
					}

					@Override
					public void onFailed(int errorCode) {
						// Both token codes share one toast, and any code not listed here shows the
						// generic failure toast.
						switch (errorCode) {
							case ERROR_INTERNET_DISABLE:
								showToast(R.string.toast_internet_check);
								break;
							case ERROR_WEIBO_OUT_LIMIT:
								showToast(R.string.toast_weibo_out_limit);
								break;
							case ERROR_WEIBO_SIMILARITY:
								showToast(R.string.toast_weibo_similarty);
								break;
							case ERROR_WEIBO_REPEAT:
								showToast(R.string.toast_weibo_repeat);
								break;
							case ERROR_WEIBO_TOKEN_EXPIRED:
							case ERROR_WEIBO_EXPIRED_TOKEN:
								showToast(R.string.toast_weibo_token_expired);
								break;
							default:
								showToast(R.string.toast_share_failed);
								break;
						}
					}
				});
	}

	private void startEmailActivity() {
		try {
			String subject = getString(R.string.share_poi_email_subject, mCityName);
			String mybody = getString(R.string.share_poi_email_content, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME), mCityName, mCityName,
					mCityNameDownload);
			// May be null, and then the mail carries text only.
			File imgFile = getPoiCover();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, mybody);

			// Without a picture the intent is plain text; with one, the file URI goes in
			// EXTRA_STREAM under a generic binary type.
			if (imgFile == null) {
				intent.setType("text/plain");
			} else {
				Uri uri = Uri.fromFile(imgFile);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("application/octet-stream");
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.toast_share_failed);
		}
	}

	/**
	 * Copies the POI picture, as the image cache keeps it (named by the URI's hashCode), into a
	 * picture file named by the POI id, only when that file does not exist yet. Returns null if the
	 * copy throws.
	 */
	private File getPoiCover() {
		// A missing id extra defaults to 0, so id 42 gives poi_cover_42.jpg but every id-less POI
		// shares poi_cover_0.jpg.
		File f = EnvironmentUtil.getAppPicFile("poi_cover_" + getIntent().getIntExtra(EXTRA_INTEGER_POIID, 0) + ".jpg");
		if (!f.exists()) {
			InputStream input = null;
			OutputStream outPut = null;
			try {
				// A null or uncached picture throws and is caught below.
				input = new FileInputStream(EnvironmentUtil.getAppPicFile(getIntent().getStringExtra(EXTRA_URI_POIICON).hashCode() + ""));
				outPut = new FileOutputStream(f);

				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int len = 0;
				while (-1 != (len = input.read(buffer))) {
					outPut.write(buffer, 0, len);
				}
			} catch (Exception e) {
				// A part-written copy is removed, and null tells startEmailActivity to send text only.
				f.delete();
				f = null;
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, and either stream may still be null if
				// opening failed.
				IOUtil.closeInStream(input);
				IOUtil.closeOutStream(outPut);
			}
		}
		return f;
	}

	private void startWeixinActivity() {
		if (!DeviceUtil.hasApp(this, WX_PACKAGE_NAME)) {
			showToast(R.string.toast_no_weixin);
		} else {
			final IWXAPI wxapi = getWeixinApi(CityGuideConfig.APP_KEY_WEIXIN);
			WXWebpageObject webpage = new WXWebpageObject();
			// The shared page is the city guide URL built from the download city name; the POI
			// name appears only in the description.
			webpage.webpageUrl = getString(R.string.qyer_city_guide_url, mCityNameDownload);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = getString(R.string.app_name);
			msg.description = getString(R.string.share_poi_weixin, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME), mCityName);

			// The thumbnail is the launcher icon scaled to 150x150, and the full-size source is
			// recycled once the scaled copy exists.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (null != bmp && !bmp.isRecycled()) {
				bmp.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as this request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			wxapi.sendReq(req);
			// getWeixinApi registers a fresh API on every share, so each share unregisters right
			// after sending.
			wxapi.unregisterApp();
		}
	}

	private void startWeixinFriendActivity() {
		if (!DeviceUtil.hasApp(this, WX_PACKAGE_NAME)) {
			showToast(R.string.toast_no_weixin);
		} else {
			IWXAPI wxapi = getWeixinApi(CityGuideConfig.APP_KEY_WEIXIN);
			// Timeline sharing needs the installed app to report at least this support level;
			// anything lower gets a toast and no request.
			if (wxapi.getWXAppSupportAPI() < 0x21020001) {
				showToast(R.string.toast_no_weixin4_2);
			} else {
				WXTextObject textObj = new WXTextObject();
				textObj.text = getString(R.string.share_poi_weibo_weixinfriend, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME), mCityName,
						mCityName, mCityNameDownload);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = textObj.text;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Sends to the timeline scene, while startWeixinActivity leaves the scene at its
				// default.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxapi.sendReq(req);
			}
			// Unregisters on both branches, including when the version check failed.
			wxapi.unregisterApp();
		}
	}

	/**
	 * Creates an API for the given app id and registers it, and the caller is expected to
	 * unregister it when done.
	 */
	private IWXAPI getWeixinApi(String wxChatAppId) {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(SharePoiActivity.this, wxChatAppId, true);
		wxapi.registerApp(wxChatAppId);
		return wxapi;
	}

	private void startQzoneActivity() {
		// The POI page URL is built from the id extra (0 if absent), and the title and summary
		// both combine the city name with the POI name.
		TencentService.share(SharePoiActivity.this, CityGuideConfig.APP_KEY_TECENT, CityGuideConfig.APP_REDIRECTURL_TENCENT,
				getString(R.string.share_poi_qzone_title, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME)),
				getString(R.string.qyer_poi_url, getIntent().getIntExtra(EXTRA_INTEGER_POIID, 0)),
				"",
				getString(R.string.share_poi_qzone_summary, mCityName, getIntent().getStringExtra(EXTRA_STRING_POINAME)),
				getIntent().getStringExtra(EXTRA_URI_POIICON), getString(R.string.qyer_city_guide),
				getString(R.string.qyer_city_guide_url, mCityNameDownload), new TencentShareListener() {
					@Override
					public void onSuccess() {
						showToast(R.string.toast_share_success);
					}

					@Override
					public void onFailed(int errorCode) {
						// An expired token and an unusable token show the same token toast.
						switch (errorCode) {
							case ERROR_INTERNET_DISABLE:
								showToast(R.string.toast_internet_check);
								break;
							case ERROR_TENCENT_EXPIRE:
							case ERROR_TENCENT_USELESS:
								showToast(R.string.toast_weibo_token_expired);
								break;
							default:
								showToast(R.string.toast_share_failed);
								break;
						}
					}
				});
	}

	/**
	 * Wrapping in a chooser lets the user pick among all apps that accept plain text each time.
	 */
	private void shareMore(String shareContent) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_more)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches no view consumed, so lifting a finger on an
		// empty area closes the window.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Packs the three extras read by the share handlers and launches from the caller's activity.
	 */
	public static void startActivity(Activity activity, int poiid, String poiname, String iconUri) {
		Intent intent = new Intent();
		intent.setClass(activity, SharePoiActivity.class);
		intent.putExtra(SharePoiActivity.EXTRA_INTEGER_POIID, poiid);
		intent.putExtra(SharePoiActivity.EXTRA_STRING_POINAME, poiname);
		intent.putExtra(SharePoiActivity.EXTRA_URI_POIICON, iconUri);
		activity.startActivity(intent);
	}
}
