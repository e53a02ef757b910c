/*
 * Stateless static helpers used around downloads; the network checks look only at the active
 * connection, and sizes are formatted in 1024-based units with two decimals.
 */
package net.tsz.afinal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * File, network and text helpers of the download screens.
 */
public class Utils {

	/** Length of the file at path; 0 when path is null or no file is there. */
	public static long getFileLength(String path) {
		return path == null ? 0 : new File(path).length();
	}

	public static void showToast(Context context, int resId, boolean longDuration) {
		Toast.makeText(context, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static boolean isWifi(Context context) {
		return isActiveNetwork(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileNetwork(Context context) {
		return isActiveNetwork(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isActiveNetwork(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network counts: with both Wi-Fi and mobile up, only the one in active
		// use matches; with no network the info is null and the result is false.
		return info != null && info.isConnected() && info.getType() == type;
	}

	/** e.g. 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB". */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Locale.US keeps the decimal point a dot whatever the device locale.
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
	}
}
