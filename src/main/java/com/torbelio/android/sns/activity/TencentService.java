/*
 * Static entry point that starts the Tencent authorization and share screens and holds the one
 * listener they report to. Each public flow first stores the caller's listener, replacing any
 * earlier one; with the network off it reports ERROR_INTERNET_DISABLE and clears the listener at
 * once. Otherwise share saves all share fields to TencentPrefs and opens the edit screen when
 * already authorized, or the authorization screen in share mode, while oauth opens that screen in
 * authorize-only mode. The screens then call callbackSuccess or callbackOnFailed and clear the
 * listener when they close.
 */
package com.torbelio.android.sns.activity;

import android.content.Context;
import android.content.Intent;

import com.torbelio.android.sns.listener.BaseListener;
import com.torbelio.android.sns.listener.OauthListener;
import com.torbelio.android.sns.listener.TencentShareListener;
import com.torbelio.android.sns.prefs.TencentPrefs;
import com.torbelio.lib.util.DeviceUtil;

public class TencentService {
	public static final String TAG = "TencentService";

	/**
	 * Only one listener exists at a time; a new flow overwrites it, and callbacks do nothing while
	 * it is null.
	 */
	private static BaseListener	mBaseLisn;

	private TencentService() {
	}

	/**
	 * 是否已经授权
	 */
	public static boolean isAuthorized(Context context) {
		return TencentPrefs.newInstance(context).isOauth();
	}

	/**
	 * 注销账号
	 */
	public static void writeOffAccount(Context context) {
		TencentPrefs pref = TencentPrefs.newInstance(context);
		// Empties the stored token, uid and expiry; whether isAuthorized then returns false
		// depends on TencentPrefs.isOauth.
		pref.saveOauth2Info("", "", 0);
		pref.saveNickName("");
	}

	//====================================================================================
	/**
	 * 授权
	 */
	public static void oauth(Context context, String appKey, String redirectUrl, OauthListener lisn) {
		setListener(lisn);
		if (DeviceUtil.isNetworkEnable(context)) {
			startOauthActivity(context, appKey, redirectUrl, true);
		} else {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		}
	}

	/**
	 * 分享-QQ空间 <br/>
	 * 如果没有授权，自动跳转到授权页面
	 * 
	 * @param summary 要输入的text内容
	 */
	public static void share(Context context, String appKey, String redirectUrl, String title, String url,
			String comment, String summary, String imageUrl, String site, String formUrl, TencentShareListener lisn) {
		setListener(lisn);
		if (!DeviceUtil.isNetworkEnable(context)) {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else {
			TencentPrefs pref = TencentPrefs.newInstance(context);
			// All fields are saved before either screen starts, because the edit screen reads them
			// from prefs rather than from the intent.
			pref.saveTitle(title);
			pref.saveUrl(url);
			pref.saveComment(comment);
			pref.saveSummary(summary);
			pref.saveImageUrl(imageUrl);
			pref.saveSite(site);
			pref.saveFormUrl(formUrl);
			if (pref.isOauth()) {
				startTencentEditActivity(context);
			} else {
				// false makes the authorization screen open the edit screen after it succeeds
				// instead of reporting success.
				startOauthActivity(context, appKey, redirectUrl, false);
			}
		}
	}

	public static void share(Context context, String accessToken, String appKey, String redirectUrl, String text,
			TencentShareListener lisn) {
		// The text goes out as the summary, with nothing else to share.
		share(context, appKey, redirectUrl, null, null, null, text, null, null, null, lisn);
	}

	//====================================================================================

	protected static void startOauthActivity(Context context, String appKey, String redirectUrl, boolean onlyOauth) {
		Intent intent = new Intent();
		intent.setClass(context, TencentOauthActivity.class);
		intent.putExtra(BaseActivity.EXTRA_STRING_APP_KEY, appKey);
		intent.putExtra(BaseActivity.EXTRA_STRING_REDIRECT_URL, redirectUrl);
		// Read back through isOnlyOauth in the authorization screen.
		intent.putExtra(BaseActivity.EXTRA_BOOLEAN_ONLY_OAUTH, onlyOauth);
		context.startActivity(intent);
	}

	protected static void startTencentEditActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, TencentEditActivity.class);
		// No extras are needed; the edit screen takes everything from prefs.
		context.startActivity(intent);
	}

	//=============================listener==============================================================================

	private static void setListener(BaseListener lisn) {
		mBaseLisn = lisn;
	}

	public static BaseListener getListener() {
		return mBaseLisn;
	}

	public static void callbackSuccess() {
		// The null check matters because screens clear the listener on close and a late callback
		// can still arrive.
		if (mBaseLisn != null) {
			mBaseLisn.onSuccess();
		}
	}

	public static void callbackOnFailed(int errorCode) {
		if (mBaseLisn != null) {
			mBaseLisn.onFailed(errorCode);
		}
	}

	public static void clearListener() {
		mBaseLisn = null;
	}
}
