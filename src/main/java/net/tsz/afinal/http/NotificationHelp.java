/*
 * Keeps one notification and reposts it under a single id to show a download's progress, pause,
 * cancel, error and finish states. getInstance builds it on the first call with that call's
 * context and id; later arguments are ignored. Each notify method changes the layout, flags, icon,
 * ticker and title in place and then reposts it. The progress methods take the total size from
 * AppConfigPrefs and the current size from the partial file. showTicker makes only the first
 * downloading update after another state carry a ticker.
 */
package net.tsz.afinal.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainMoreActivity;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;

import net.tsz.afinal.utils.Utils;

public class NotificationHelp {

	/**
	 * The shared instance; the context and id passed on the first getInstance call stay fixed for
	 * the whole process.
	 */
	private static NotificationHelp mNotificationHelp;
	private Context					context;
	private Notification			mNotification;
	private NotificationManager		mNotificationManager;
	private int						mNotifyResId;
	/**
	 * Set to true by every method except notifyDownloading, which uses it up on its next call.
	 */
	private boolean					showTicker	= true;

	private NotificationHelp(Context context, int mNotifyId) {
		this.context = context;
		this.mNotifyResId = mNotifyId;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 清除此id之前的通知
		mNotificationManager.cancel(mNotifyResId);
		mNotification = new Notification();
		// A defaults value of 0 asks for no default sound, vibration or lights, and AUTO_CANCEL
		// removes the notification when it is tapped.
		mNotification.defaults = 0;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews mExpandedView = new RemoteViews(context.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
		mExpandedView.setImageViewResource(R.id.appIcon, R.drawable.download_icon);
		mNotification.contentView = mExpandedView;

		Intent contentIntent = new Intent(context, MainMoreActivity.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A tap opens MainMoreActivity. SINGLE_TOP reuses an instance that is already on top, and
		// FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of making a new
		// one.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = mContentIntent;

	}

	/**
	 * Not synchronized; the arguments matter only when the instance is still null.
	 */
	public static NotificationHelp getInstance(Context context, int mNotifyId) {
		if (mNotificationHelp == null) {
			mNotificationHelp = new NotificationHelp(context, mNotifyId);
		}
		return mNotificationHelp;
	}

	/** 下载暂停时的通知 */
	public void notifyPause(String fileName) {
		showTicker = true;
		// AUTO_CANCEL replaces the ONGOING flag that notifyDownloading set, so a paused
		// notification can be dismissed.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.download_icon;
		long fileTotalSize = AppConfigPrefs.getInstance(context).getMapLength();
		long currentSize = Utils.getFileLength(fileName);
		// A total of 0 makes the bar indeterminate, and getDownloadingText then returns "", so no
		// percentage shows.
		mNotification.contentView.setProgressBar(R.id.progress_bar, (int) fileTotalSize, (int) currentSize, fileTotalSize == 0);
		mNotification.contentView.setTextViewText(R.id.progress_text, getDownloadingText(fileTotalSize, currentSize));
		String tickerText = context.getResources().getString(R.string.download_toast_download_pause);
		mNotification.tickerText = tickerText;
		mNotification.contentView.setTextViewText(R.id.title, tickerText);
		mNotificationManager.notify(mNotifyResId, mNotification);
	}

	/** 取消下载的通知 */
	public void notifyCancel() {
		showTicker = true;
		// The finish layout has no progress bar, so a cancelled download shows only its title.
		RemoteViews mExpandedView = new RemoteViews(context.getPackageName(), R.layout.status_bar_finish_progress_bar);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = mExpandedView;
		String tickerText = context.getResources().getString(R.string.download_toast_download_cancel);
		mNotification.tickerText = tickerText;
		mNotification.contentView.setTextViewText(R.id.title, tickerText);
		mNotification.icon = R.drawable.download_icon;
		mNotificationManager.notify(mNotifyResId, mNotification);
	}

	/** 下载错误时的通知 */
	public void notifyError() {
		showTicker = true;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.icon = R.drawable.download_icon;
		mNotification.tickerText = context.getResources().getString(R.string.download_nf_tricker_download_err);
		// Only the title changes, so the current layout keeps the last progress it was given.
		mNotification.contentView.setTextViewText(R.id.title, context.getResources().getString(R.string.download_nf_download_err));
		mNotificationManager.notify(mNotifyResId, mNotification);

		Utils.showToast(context, R.string.download_toast_download_err, false);
	}

	/** 正在下载时的通知，并设置进度值 */
	public void notifyDownloading(String fileName) {
		// A new progress layout is built on every call, which replaces a finish layout left by
		// notifyCancel or notifyFinish. ONGOING_EVENT keeps the notification from being swiped
		// away while downloading.
		RemoteViews mExpandedView = new RemoteViews(context.getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
		mExpandedView.setImageViewResource(R.id.appIcon, R.drawable.download_icon);
		mNotification.contentView = mExpandedView;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.icon = R.drawable.download_icon;
		String tickerText = context.getResources().getString(R.string.download_toast_start_download);
		// For the sequence pause, tick, tick, only the first tick carries the ticker; later ticks
		// pass null so the text doesn't scroll again.
		if (showTicker) {
			mNotification.tickerText = tickerText;
			showTicker = false;
		} else {
			mNotification.tickerText = null;
		}
		mNotification.contentView.setTextViewText(R.id.title, tickerText);
		long fileTotalSize = AppConfigPrefs.getInstance(context).getMapLength();
		long currentSize = Utils.getFileLength(fileName);
		mNotification.contentView.setProgressBar(R.id.progress_bar, (int) fileTotalSize, (int) currentSize, fileTotalSize == 0);
		mNotification.contentView.setTextViewText(R.id.progress_text, getDownloadingText(fileTotalSize, currentSize));
		mNotificationManager.notify(mNotifyResId, mNotification);
	}

	/** 完成下载时的通知 */
	public void notifyFinish() {
		showTicker = true;
		RemoteViews mExpandedView = new RemoteViews(context.getPackageName(), R.layout.status_bar_finish_progress_bar);
		mExpandedView.setImageViewResource(R.id.appIcon, R.drawable.download_icon);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = mExpandedView;
		String tickerText = context.getResources().getString(R.string.download_nf_download_finish);
		mNotification.tickerText = tickerText;
		mNotification.contentView.setTextViewText(R.id.title, tickerText);
		mNotificationManager.notify(mNotifyResId, mNotification);
	}

	/**
	 * 取消通知
	 */
	public void cancelNotify() {
		// Resetting showTicker means the next downloading notification shows its ticker again.
		showTicker = true;
		mNotificationManager.cancel(mNotifyResId);
	}

	/** 获取下载中的百分比 */
	private String getDownloadingText(long totalBytes, long currentBytes) {
		// A total of 0 or less returns an empty string, which also keeps the division below from
		// dividing by zero.
		if (totalBytes <= 0) {
			return "";
		}
		// Integer division drops the fraction: 1023 of 2048 bytes gives 102300 / 2048 = 49, shown
		// as "49%".
		long progress = currentBytes * 100 / totalBytes;

		return progress + "%";
	}

}
