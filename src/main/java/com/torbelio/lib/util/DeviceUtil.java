/*
 * Static helpers that query Android system services: active network state, screen size from the
 * display metrics, a device identifier and whether a package is installed. Every method takes a
 * Context and keeps no state.
 */
package com.torbelio.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具类：网络状态、屏幕尺寸、设备标识、已安装应用
 */
public class DeviceUtil {

	private static final String PACKAGE_SINA_WEIBO = "com.sina.weibo";
	private static final String PACKAGE_GOOGLE_MAP = "com.google.android.apps.maps";

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkEnable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A null active network counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkDisable(Context context) {
		return !isNetworkEnable(context);
	}

	/**
	 * 当前连接的网络是否为wifi
	 */
	public static boolean isWifiNetWork(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 当前连接的网络是否为移动网络
	 */
	public static boolean isMobileNetWork(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnectedType(Context context, int type) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the active network's type is compared, so when Wi-Fi and mobile are both up, just
		// one of the two checks is true.
		return info != null && info.isConnected() && info.getType() == type;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service reads as no network instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 设备标识：IMEI；系统不给出IMEI时（无权限或无电话模块）使用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw a SecurityException without the phone permission; the catch
			// turns that into the fallback below.
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			LogManager.e("DeviceUtil", "getIMEI ex = " + e);
		}
		// An empty IMEI triggers the fallback as well as a null one.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; gives "" when neither identifier is available.
		return id == null ? "" : id;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 以屏幕宽度为宽的16:9区域的高度（像素）
	 */
	public static int getHeight169ByScreen(Context context) {
		// Multiplying first keeps precision: a width of 1080 gives 9720 / 16 = 607, while dividing
		// first would give 67 * 9 = 603.
		return getScreenWidth(context) * 9 / 16;
	}

	/**
	 * 是否安装了包名为packageName的应用
	 */
	public static boolean hasApp(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra details; only whether the lookup throws is used.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean hasSinaWeiboClient(Context context) {
		return hasApp(context, PACKAGE_SINA_WEIBO);
	}

	/**
	 * 是否安装了Google地图应用
	 */
	public static boolean checkGoogleMap(Context context) {
		return hasApp(context, PACKAGE_GOOGLE_MAP);
	}
}
