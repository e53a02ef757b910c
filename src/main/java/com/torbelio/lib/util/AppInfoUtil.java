/*
 * Reads this app's version code and version name from its own PackageInfo and returns a fallback
 * value instead of throwing.
 */
package com.torbelio.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本地信息获取类
 *
 */
public class AppInfoUtil {

	/**
	 * 获取应用程序版本编号（int）
	 *
	 * @return 获取失败返回“1”
	 */
	public static String getVersionCode(Context context) {
		String version = "1";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A versionCode of 0 is reported as "1", the same value returned when the lookup
			// fails; 23 becomes "23".
			version = packInfo.versionCode == 0 ? "1" : String.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前应用版本名称
	 *
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null name gives an empty string, and so does any exception from the lookup.
			version = packInfo.versionName == null ? "" : packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
