/*
 * Sends messages to Android's Log at five levels, each gated by one shared static switch that
 * starts off, so callers must call setSwitch(true) before anything is written. The main tag is
 * only stored and returned.
 */
package com.torbelio.lib.util;

import android.util.Log;

/****************************************
 *LogManager.java
 *@description Log统一管理工具
 ****************************************/
public class LogManager {

	private static String mainTag = "Log";
	/**
	 * Defaults to false, so all five logging methods stay silent until setSwitch(true).
	 */
	private static boolean logSwitch;

	/**
	 * 设置日志统一标识
	 * 
	 * @param tagName
	 */
	public static void setMainTag(String tagName) {
		mainTag = tagName;
	}

	/**
	 * 获取日志统一标识
	 * 
	 * @return
	 */
	public static String getMainTag() {
		return mainTag;
	}

	/**
	 * 设置是否开启Log日志输出
	 */
	public static void setSwitch(boolean trunOn) {
		logSwitch = trunOn;
	}

	public static void v(String tag, String log) {
		if (logSwitch) {
			// The tag is also prepended to the text, e.g. tag "ImageUtil" with "x" logs "ImageUtil
			// x".
			Log.v(tag, tag + " " + log);
		}
	}

	public static void d(String tag, String log) {
		if (logSwitch) {
			Log.d(tag, tag + " " + log);
		}
	}

	public static void i(String tag, String log) {
		if (logSwitch) {
			Log.i(tag, tag + " " + log);
		}
	}

	public static void w(String tag, String log) {
		if (logSwitch) {
			Log.w(tag, tag + " " + log);
		}
	}

	public static void e(String tag, String log) {
		if (logSwitch) {
			Log.e(tag, tag + " " + log);
		}
	}
}
