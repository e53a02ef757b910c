/*
 * Runs zip downloads inside a started Android service. Each start intent supplies a URL and a
 * target path; startDownload begins a FinalHttp download and records its DownloadInfo in
 * downloadMap under that URL, so a URL already in the map is not started twice. The download
 * callbacks update that shared DownloadInfo, publish it through the singleton DownloadObservable
 * and pass it to handleNotification, which sets AppConfigPrefs flags and the NotificationHelp
 * notification. Broadcasts stop or cancel a download by URL, a connected mobile network stops
 * every entry, and timeouts or other failures restart the same DownloadInfo until its counters
 * reach their limits.
 */
package net.tsz.afinal.http;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.FinalHttp.DownloadInfo;
import net.tsz.afinal.exception.NetChangedException;

public class DownloadService extends Service {

	public static final String	EXTRA_KEY_DOWNLOAD_URL			= "extra.key.downloadUrl";
	public static final String	EXTRA_KEY_DOWNLOAD_PATH			= "extra.key.downloadPath";

	public static final String	ACTION_CANCEL_DOWNLOAD			= "action.cancel.download";
	public static final String	ACTION_STOP_DOWNLOAD			= "action.stop.download";

	public static final String	DOWNLOADED_FILE_NAME_SUFFIX		= ".zip";
	/**
	 * The partial file carries ".zip.ing" while it downloads; onSuccess swaps it for ".zip", so
	 * "/sdcard/map.zip.ing" becomes "/sdcard/map.zip".
	 */
	public static final String	DOWNLOADING_FILE_NAME_SUFFIX	= ".zip" + ".ing";
	/**
	 * Timeouts count against RELINK_MAX through relinkTime, and other failures count against
	 * RETRY_MAX through retryTime, so one download can be restarted up to ten times for each kind.
	 */
	private static final int	RETRY_MAX						= 10;
	private static final int	RELINK_MAX						= 10;

	public BroadcastReceiver	stopDownloadReceiver;
	public BroadcastReceiver	networkChangeReceiver;
	public DownloadObservable	observable;

	/**
	 * Maps a URL to its running DownloadInfo. An entry exists only between a start and an ending
	 * callback, and every ending path removes it, so the URL can be started again.
	 */
	public ConcurrentHashMap<String, DownloadInfo>	downloadMap;
	public NotificationHelp							mNotificationHelp;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can't be bound; it is driven only by start intents and
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The observable is process-wide, so observers added elsewhere receive every DownloadInfo
		// this service publishes.
		observable = DownloadObservable.getInstance();
		downloadMap = new ConcurrentHashMap<String, DownloadInfo>();
		mNotificationHelp = NotificationHelp.getInstance(getApplicationContext(), CityGuideConfig.ICON_RES);

		// The receivers registered here are unregistered in onDestroy, so the two calls must stay
		// paired.
		registReceiver();
	}

	private void registReceiver() {
		stopDownloadReceiver = new StopDownloadReceiver();
		networkChangeReceiver = new NetWorkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION_STOP_DOWNLOAD);
		intentFilter.addAction(ACTION_CANCEL_DOWNLOAD);
		registerReceiver(stopDownloadReceiver, intentFilter);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkChangeReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AppConfigPrefs pref = AppConfigPrefs.getInstance(getApplicationContext());

		// With START_STICKY, Android restarts a killed service with a null intent; there is then
		// nothing to download, so the downloading flag is cleared and notification id 0 is
		// cancelled.
		if (intent != null) {
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.url = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_URL);
			downloadInfo.fileName = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_PATH);
			startDownload(downloadInfo);
		} else {
			pref.setIsDownloading(false);
			NotificationManager notify = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
			notify.cancel(0);
		}

		return START_STICKY;
	}

	public ConcurrentHashMap<String, DownloadInfo> getDownloadMap() {
		return downloadMap;
	}

	private void startDownload(final DownloadInfo downloadInfo) {
		// A URL already in the map is ignored. The retry paths in onFailure remove the entry
		// before calling back in, so their restart passes this check.
		if (!downloadMap.containsKey(downloadInfo.url)) {
			// Clearing isCancel here means a stop or cancel only blocks the retries of the run it
			// interrupted.
			downloadInfo.isCancel = false;
			downloadInfo.isResume = true;
			FinalHttp fh = new FinalHttp(getApplicationContext());

			HttpHandler<File> httpHandler = fh.download(downloadInfo, new AjaxCallBack<File>() {
				@Override
				public void onLoading(long fileLength, long currentLength) {

					// Each progress tick marks the download as running and publishes the same
					// DownloadInfo object. handleNotification then sets the downloading flag to
					// true and refreshes the progress notification.
					downloadInfo.status = DownloadInfo.STATUS_DOWNLOADING;
					downloadInfo.currentLength = currentLength;
					downloadInfo.fileLength = fileLength;
					observable.setChanged(downloadInfo);
					handleNotification(downloadInfo);
				}

				@Override
				public void onSuccess(File f) {
					downloadMap.remove(downloadInfo.url);
					// A fresh DownloadInfo carries only the FINISH status and the length, so
					// observers of a finish event get no url or fileName.
					DownloadInfo dInfo = new DownloadInfo();
					dInfo.status = DownloadInfo.STATUS_FINISH;
					// The length is read before the rename, while f still names the file.
					dInfo.currentLength = f.length();
					// replace swaps the in-progress suffix everywhere in the absolute path,
					// turning the partial file into the final zip.
					f.renameTo(new File(f.getAbsolutePath().replace(DOWNLOADING_FILE_NAME_SUFFIX, DOWNLOADED_FILE_NAME_SUFFIX)));
					observable.setChanged(dInfo);
					handleNotification(dInfo);
				}

				@Override
				public void onUserCancel(Throwable t, int errorNo, String strMsg) {
					super.onUserCancel(t, errorNo, strMsg);
					// Removing the entry before publishing lets observers start the same URL again
					// as soon as they hear of the cancel.
					downloadMap.remove(downloadInfo.url);
					downloadInfo.status = DownloadInfo.STATUS_USER_CANCEL;
					observable.setChanged(downloadInfo);
					handleNotification(downloadInfo);
				}

				@Override
				public void onUserStop(Throwable t, int errorNo, String strMsg) {
					super.onUserStop(t, errorNo, strMsg);
					downloadMap.remove(downloadInfo.url);
					downloadInfo.status = DownloadInfo.STATUS_USER_STOP;
					observable.setChanged(downloadInfo);
					handleNotification(downloadInfo);
				}

				@Override
				public void onNetChange(Throwable t, int errorNo, String strMsg) {
					super.onNetChange(t, errorNo, strMsg);
					downloadMap.remove(downloadInfo.url);
					downloadInfo.status = DownloadInfo.STATUS_NET_CHANGED;
					observable.setChanged(downloadInfo);
					handleNotification(downloadInfo);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Timeout example: after ten restarts relinkTime is 10, 10 < 10 is false, and
					// the download ends as ERROR.
					if (t instanceof SocketTimeoutException) {
						downloadMap.remove(downloadInfo.url);
						if (downloadInfo.relinkTime < RELINK_MAX && !downloadInfo.isCancel) {
							downloadInfo.relinkTime++;
							// The recursive call reuses this DownloadInfo, so relinkTime and
							// retryTime carry over while a new FinalHttp and handler are created.
							startDownload(downloadInfo);
						} else {
							downloadInfo.status = DownloadInfo.STATUS_ERROR;
							observable.setChanged(downloadInfo);
							downloadMap.remove(downloadInfo.url);
						}
					} else if (t instanceof NetChangedException) {
						// A NetChangedException reported as a failure ends the download as
						// NET_CHANGED, with no retry.
						downloadInfo.status = DownloadInfo.STATUS_NET_CHANGED;
						observable.setChanged(downloadInfo);
						downloadMap.remove(downloadInfo.url);
					} else {
						// Other failures use their own counter, and an isCancel set by
						// stopOrCancelDownload blocks the restart even when retries remain.
						if (downloadInfo.retryTime < RETRY_MAX && !downloadInfo.isCancel) {
							downloadInfo.retryTime++;
							downloadMap.remove(downloadInfo.url);
							startDownload(downloadInfo);
						} else {
							downloadInfo.status = DownloadInfo.STATUS_ERROR;
							observable.setChanged(downloadInfo);
							downloadMap.remove(downloadInfo.url);
						}
					}
					// On a retry the restart has set the status to downloading, so the notification
					// keeps showing that state.
					handleNotification(downloadInfo);
				}
			});

			// The handler is stored so stopOrCancelDownload can reach it later through the map
			// entry.
			downloadInfo.httpHandler = httpHandler;
			downloadMap.put(downloadInfo.url, downloadInfo);
		}
	}

	/**
	 * Looks up a running download by URL and asks its handler to stop or cancel. An empty URL, an
	 * unknown URL or a missing handler does nothing.
	 */
	private void stopOrCancelDownload(String url, boolean isCancel, boolean isNetStop) {
		if (!TextUtils.isEmpty(url) && downloadMap != null) {
			DownloadInfo downloadinfo = downloadMap.get(url);
			if (downloadinfo != null) {
				HttpHandler<File> httpHandler = downloadinfo.httpHandler;
				if (httpHandler != null) {
					// isCancel is set for a stop as well as a cancel, so neither leads to an
					// automatic retry in onFailure.
					downloadinfo.isCancel = true;
					httpHandler.stopOrCancel(isCancel, isNetStop);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stopDownloadReceiver);
		unregisterReceiver(networkChangeReceiver);
		// Clears the downloading flag so the settings screen doesn't keep showing a running
		// download once the service is gone.
		AppConfigPrefs.getInstance(getApplicationContext()).setIsDownloading(false);
	}

	/**
	 * Lazily created singleton: getInstance is synchronized and the constructor is private, so all
	 * callers share one instance.
	 */
	public static class DownloadObservable extends Observable {
		private static DownloadObservable observable;

		public static synchronized DownloadObservable getInstance() {
			if (observable == null) {
				observable = new DownloadObservable();
			}
			return observable;
		}

		private DownloadObservable() {
		}

		/**
		 * java.util.Observable notifies observers only after its changed flag is set, so
		 * setChanged() must come before notifyObservers, which clears the flag again.
		 */
		void setChanged(DownloadInfo info) {
			setChanged();
			notifyObservers(info);
		}

	}

	/**
	 * Both actions read the URL from EXTRA_KEY_DOWNLOAD_URL; a stop passes isCancel false and a
	 * cancel passes true, with isNetStop false for both.
	 */
	private class StopDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_STOP_DOWNLOAD.equals(intent.getAction())) {
				String urlString = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_URL);
				stopOrCancelDownload(urlString, false, false);
			} else if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
				String urlString = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_URL);
				stopOrCancelDownload(urlString, true, false);
			}
		}
	}

	private class NetWorkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null) {

					if (info.isConnected()) {

						// Only a connected mobile network stops downloads, and it does so with
						// isNetStop true; Wi-Fi and other types change nothing, and nothing here
						// restarts downloads.
						switch (info.getType()) {
						case ConnectivityManager.TYPE_MOBILE: // 移动连接
							if (downloadMap != null) {
								// Iterators of a ConcurrentHashMap are weakly consistent, so
								// entries removed by callbacks during this loop don't throw
								// ConcurrentModificationException.
								Iterator<String> keys = downloadMap.keySet().iterator();
								while (keys.hasNext()) {
									DownloadInfo downloadInfo = downloadMap.get(keys.next());
									stopOrCancelDownload(downloadInfo.url, false, true);
								}
							}
							break;
						case ConnectivityManager.TYPE_WIFI:
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/** 处理通知 */
	private void handleNotification(DownloadInfo info) {
		// The offline map flag is set only on FINISH. Unknown statuses show the cancel
		// notification. The downloading flag lets the settings screen show a running download.
		AppConfigPrefs.getInstance(getApplicationContext()).setIsDownloading(DownloadInfo.STATUS_DOWNLOADING == info.status);
		if (DownloadInfo.STATUS_USER_STOP == info.status) {
			// The pause notification reads progress from the file named by fileName on disk, not
			// from the lengths stored in info.
			mNotificationHelp.notifyPause(info.fileName);
		} else if (DownloadInfo.STATUS_USER_CANCEL == info.status) {
			mNotificationHelp.notifyCancel();
		} else if (DownloadInfo.STATUS_FINISH == info.status) {
			AppConfigPrefs.getInstance(getApplicationContext()).setUseOffineMap(true);
			mNotificationHelp.notifyFinish();
		} else if (DownloadInfo.STATUS_DOWNLOADING == info.status) {
			// Called on every progress tick, so the whole notification is rebuilt and reposted
			// each time.
			mNotificationHelp.notifyDownloading(info.fileName);
		} else if (DownloadInfo.STATUS_ERROR == info.status) {
			// ERROR and NET_CHANGED share one notification, and notifyError also shows a toast.
			mNotificationHelp.notifyError();
		} else if (DownloadInfo.STATUS_NET_CHANGED == info.status) {
			mNotificationHelp.notifyError();
		} else {
			mNotificationHelp.notifyCancel();
		}
	}

}
