/*
 * Resolves directories under external storage from a static, process-wide home path. The pic and
 * file subdirectories are created on each lookup when absent. Call setAppHomeDir before the
 * getters, because the path is read on every call.
 */
package com.torbelio.lib.util;

import android.os.Environment;

import java.io.File;

/**
 * sdcard上的应用目录：主目录由{@link #setAppHomeDir(String)}设置（相对sdcard根目录），
 * 其下有图片目录和文件目录，取用时不存在则创建
 */
public class EnvironmentUtil {

	private static final String PIC_DIR_NAME = "pic";
	private static final String FILE_DIR_NAME = "file";

	/** 应用主目录，相对sdcard根目录 */
	private static String mAppHomeDir = "";

	/**
	 * @param appHomeDir 相对sdcard根目录的路径，如"app/home/"
	 */
	public static void setAppHomeDir(String appHomeDir) {
		// Null is stored as "" so that File construction never receives null.
		mAppHomeDir = appHomeDir == null ? "" : appHomeDir;
	}

	/**
	 * sdcard是否已挂载可用
	 */
	public static boolean sdcardIsEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * sdcard根目录下的relativePath
	 */
	public static File getSdcardDir(String relativePath) {
		// Only builds the path; nothing is created or checked.
		return new File(Environment.getExternalStorageDirectory(), relativePath);
	}

	/**
	 * 应用图片目录
	 */
	public static File getAppPicDir() {
		return getAppSubDir(PIC_DIR_NAME);
	}

	/**
	 * 应用图片目录中名为name的文件
	 */
	public static File getAppPicFile(String name) {
		// The file itself is not created; only its directory is.
		return new File(getAppPicDir(), name);
	}

	/**
	 * 应用文件目录
	 */
	public static File getAppFileDir() {
		return getAppSubDir(FILE_DIR_NAME);
	}

	private static File getAppSubDir(String name) {
		File dir = new File(getSdcardDir(mAppHomeDir), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
