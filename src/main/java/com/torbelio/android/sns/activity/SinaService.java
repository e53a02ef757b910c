/*
 * Static entry point for Sina Weibo login and sharing. Each public flow stores one static
 * listener, checks the network, then opens the client SSO screen, the WebView login screen or the
 * edit screen; the onlyOauth extra tells the login screens whether to stop after login or continue
 * to editing. Those screens report through callbackSuccess and callbackOnFailed and call
 * clearListener when they finish, so a later call replaces any listener still set.
 */
package com.torbelio.android.sns.activity;

import android.content.Context;
import android.content.Intent;

import com.torbelio.android.sns.listener.BaseListener;
import com.torbelio.android.sns.listener.OauthListener;
import com.torbelio.android.sns.listener.SinaShareListener;
import com.torbelio.android.sns.prefs.SinaPrefs;
import com.torbelio.lib.util.DeviceUtil;

public class SinaService {

	private SinaService() {
	}

	/**
	 * 判断当前是否已授权新浪微博Oauth
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isAuthorized(Context context) {
		return SinaPrefs.newInstance(context).isOauth();
	}

	/**
	 * 注销
	 * 
	 * @param context
	 */
	public static void writeOffAccount(Context context) {
		SinaPrefs.newInstance(context).loginOut();
	}

	/**
	 * 新浪微博授权
	 * 
	 * @param context
	 * @param appKey
	 * @param redirectUrl
	 */
	public static void oauth(Context context, String appKey, String redirectUrl, OauthListener lisn) {
		setListener(lisn);
		if (!DeviceUtil.isNetworkEnable(context)) {
			// With no network the failure is reported at once and the listener dropped, since no
			// screen will clear it.
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else if (DeviceUtil.hasSinaWeiboClient(context)) {
			startSinaWeiboSSoActivity(context, appKey, redirectUrl, true);
		} else {
			startOauthActivity(context, appKey, redirectUrl, true);
		}

	}

	/**
	 * 分享至新浪微博(有图)
	 * 
	 * @param context
	 * @param appKey
	 * @param redirectUrl
	 * @param text
	 * @param imageUri
	 */
	public static void share(Context context, String appKey, String redirectUrl, String text, String imageUri, SinaShareListener lisn) {
		setListener(lisn);
		if (!DeviceUtil.isNetworkEnable(context)) {
			callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
			clearListener();
		} else {
			SinaPrefs prefs = SinaPrefs.newInstance(context);
			// Text and image URI are kept in SinaPrefs because the edit screen reads them from
			// there, possibly after a login step.
			prefs.saveShareText(text);
			prefs.saveImageUri(imageUri);
			// If already authorized, editing opens directly; otherwise login runs first with
			// onlyOauth false so it continues to the edit screen.
			if (prefs.isOauth()) {
				startSinaWeiboEditActivity(context);
			} else if (DeviceUtil.hasSinaWeiboClient(context)) {
				startSinaWeiboSSoActivity(context, appKey, redirectUrl, false);
			} else {
				startOauthActivity(context, appKey, redirectUrl, false);
			}
		}
	}

	/**
	 * 分享至新浪微博（无图）
	 * 
	 * @param context
	 * @param appKey
	 * @param redirectUrl
	 * @param text
	 * @param lisn
	 */
	public static void share(Context context, String appKey, String redirectUrl, String text, SinaShareListener lisn) {
		// A null image URI makes the edit screen send text only.
		share(context, appKey, redirectUrl, text, null, lisn);
	}

	protected static void startOauthActivity(Context context, String appKey, String redirectUrl, boolean onlyOauth) {
		Intent intent = new Intent();
		intent.setClass(context, SinaOauthActivity.class);
		intent.putExtra(BaseActivity.EXTRA_STRING_APP_KEY, appKey);
		intent.putExtra(BaseActivity.EXTRA_STRING_REDIRECT_URL, redirectUrl);
		intent.putExtra(BaseActivity.EXTRA_BOOLEAN_ONLY_OAUTH, onlyOauth);
		context.startActivity(intent);
	}

	protected static void startSinaWeiboSSoActivity(Context context, String appKey, String redirectUrl, boolean onlyOauth) {
		Intent intent = new Intent();
		intent.setClass(context, SinaWeiboSsoActivity.class);
		intent.putExtra(BaseActivity.EXTRA_STRING_APP_KEY, appKey);
		intent.putExtra(BaseActivity.EXTRA_STRING_REDIRECT_URL, redirectUrl);
		intent.putExtra(BaseActivity.EXTRA_BOOLEAN_ONLY_OAUTH, onlyOauth);
		context.startActivity(intent);
	}

	protected static void startSinaWeiboEditActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SinaWeiboEditActivity.class);
		context.startActivity(intent);
	}

	protected static void startSinaWeiboEditActivityNewTask(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SinaWeiboEditActivity.class);
		// The new-task flag lets a non-Activity context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/****************************************** Listener管理 ***************************************************/
	private static BaseListener	mBaseLisn;

	/**
	 * Replaces any earlier listener; only one flow is tracked at a time.
	 */
	private static void setListener(BaseListener lisn) {
		SinaService.mBaseLisn = lisn;
	}

	public static BaseListener getListener() {
		return mBaseLisn;
	}

	public static void callbackSuccess() {
		// Callbacks do nothing once the listener is cleared.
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
		SinaService.mBaseLisn = null;
	}
}
