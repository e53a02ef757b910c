/*
 * Robolectric tests of the offline-map download that MainMoreActivity asks of DownloadService,
 * against the test API server. Robolectric only records started services. runStartedService
 * therefore takes each intent the screen started, passes it to one ServiceController per test, and
 * lists the service as running so that screens see the download. The server's mapHold latch keeps
 * a download unfinished so that pause and cancel happen mid-way, and mapFailures sets how many
 * requests fail. mapRequests records the Range header of each request. setUp resets every piece of
 * shared state, because the app, the prefs, the observable and the server outlive a single test.
 */
package com.torbelio.android.cityguide.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.activity.MainMoreActivity;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import host.AppHost;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.http.DownloadService;
import net.tsz.afinal.http.NotificationHelp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import replacement.ApiServer;
import replacement.Servers;

/** J18: the offline map downloaded from the replacement server by MainMoreActivity and DownloadService. */
@RunWith(AppTestRunner.class)
public class OfflineMapDownloadTest {

	private CityGuideContext					mApp;
	private ApiServer							mServer;
	/**
	 * Built on the first start in a test, so later starts reach the same service instance, as a
	 * running service would.
	 */
	private ServiceController<DownloadService>	mService;
	/**
	 * Incremented for each startCommand, so every start has a new id.
	 */
	private int									mStartId;

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	/** A fresh process on a phone on mobile data, with no offline map yet. */
	@Before
	public void setUp() throws Exception {
		mApp = (CityGuideContext) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On mobile data the screens ask before downloading; the Wi-Fi tests switch this off.
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(AppInitalUtil.copyCityGuideDatabase(mApp, AppInfoUtil.getVersionCode(mApp)));
		// The parent directory is created, then both the finished file and the partial file are
		// removed.
		new File(MainMoreActivity.DOWNLOADED_PATH).getParentFile().mkdirs();
		new File(MainMoreActivity.DOWNLOADED_PATH).delete();
		new File(MainMoreActivity.DOWNLOADING_PATH).delete();
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(mApp);
		prefs.setMapUrl("");
		prefs.setMapLength(0);
		prefs.setUseOffineMap(false);
		prefs.setIsDownloading(false);
		// The observable is static, so screens from earlier tests would still be registered on it.
		DownloadService.DownloadObservable.getInstance().deleteObservers();
		// NotificationHelp keeps the context it was first given, here that of an earlier test's app
		Field help = NotificationHelp.class.getDeclaredField("mNotificationHelp");
		help.setAccessible(true);
		help.set(null, null);
		mServer = Servers.api();
		// The request log, the failure counter and the hold are shared with earlier tests and are
		// reset here.
		mServer.mapRequests.clear();
		mServer.mapFailures.set(0);
		mServer.mapHold = null;
	}

	@Test
	public void mapTipDownloadsTheZipWithAPauseAndContinueOnTheWay() throws Exception {
		Activity main = AppHost.start(new Intent(mApp, MainActivity.class));
		main.findViewById(R.id.ibtnAllDestMap).performClick();
		final Activity map = AppHost.follow(main);
		// The download tip shows on the map only while no offline map exists.
		assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.domv).getVisibility() == View.VISIBLE, 10000));
		map.findViewById(R.id.domv).performClick();
		confirm(R.string.download_dialog_3g_title);
		CountDownLatch hold = new CountDownLatch(1);
		// The hold is set before the service starts, so the first request stays unfinished until
		// it is released.
		mServer.mapHold = hold;
		MainMoreActivity more = (MainMoreActivity) AppHost.follow(map);
		runStartedService();
		// The progress label reads as "(done/total)" once data flows.
		assertTrue(AppHost.runUntil(() -> text(more, R.id.tvDownloadProgress).matches("\\(.+/.+\\)"), 10000));
		assertEquals("暂停", text(more, R.id.btnDownloadOption));
		assertTrue(notification(mApp), notification(mApp).matches("正在下载离线地图 \\d+%"));

		more.findViewById(R.id.btnDownloadOption).performClick();
		assertTrue(AppHost.runUntil(() -> "继续".equals(text(more, R.id.btnDownloadOption)), 10000));
		// The partial file's size is kept to check the Range of the resumed request.
		long paused = new File(MainMoreActivity.DOWNLOADING_PATH).length();
		assertTrue(paused > 0);
		assertEquals("已暂停下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(notification(mApp), notification(mApp).matches("离线地图下载已暂停 \\d+%"));
		// The hold is cleared before the latch opens, so the resumed request is not held again.
		mServer.mapHold = null;
		hold.countDown();

		more.findViewById(R.id.btnDownloadOption).performClick();
		confirm(R.string.download_dialog_3g_title);
		runStartedService();
		assertTrue(AppHost.runUntil(() -> more.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE, 10000));
		assertArrayEquals(mServer.mapZip(), Files.readAllBytes(new File(MainMoreActivity.DOWNLOADED_PATH).toPath()));
		// Exactly two requests: the first has no Range, and the second resumes at the paused
		// length. For example, 4096 bytes paused gives "bytes=4096-".
		assertEquals(Arrays.asList("", "bytes=" + paused + "-"), mServer.mapRequests);
		// A finished download turns the offline map on.
		assertTrue(more.findViewById(R.id.btnUseOfflineMap).isSelected());
		assertEquals("离线地图下载完成", notification(mApp));
	}

	/** A cancel while downloading (on Wi-Fi, no question asked) deletes the partial file and forgets the address. */
	@Test
	public void cancelDeletesThePartialFile() throws Exception {
		// On Wi-Fi no dialog comes before the download.
		network(ConnectivityManager.TYPE_WIFI);
		CountDownLatch hold = new CountDownLatch(1);
		mServer.mapHold = hold;
		MainMoreActivity more = AppHost.start(new Intent(mApp, MainMoreActivity.class));
		more.findViewById(R.id.btnDownloadOption).performClick();
		runStartedService();
		assertTrue(AppHost.runUntil(() -> text(more, R.id.tvDownloadProgress).startsWith("("), 10000));
		// Settings opened again meanwhile (the notification's tap) finds the download running
		assertEquals("暂停", text(AppHost.start(new Intent(mApp, MainMoreActivity.class)), R.id.btnDownloadOption));
		assertTrue(notification(mApp), notification(mApp).matches("正在下载离线地图 \\d+%"));

		more.findViewById(R.id.btnDownloadCancel).performClick();
		confirm(R.string.download_dialog_cancel_download);
		assertTrue(AppHost.runUntil(() -> "下载".equals(text(more, R.id.btnDownloadOption)), 10000));
		// Opening the latch lets the held server request end after the cancel.
		hold.countDown();
		assertFalse(new File(MainMoreActivity.DOWNLOADING_PATH).exists());
		// The stored map URL is cleared with the partial file.
		assertEquals("", AppConfigPrefs.getInstance(mApp).getMapUrl());
		assertEquals("已取消下载！", ShadowToast.getTextOfLatestToast());
		assertEquals("离线地图下载已取消", notification(mApp));
	}

	/** A failing download is restarted ten times, then reported; a server failing for a while is outlasted, shown as downloading. */
	@Test
	public void failuresAreRetriedTenTimes() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// 100 failures is more than the retries can use up.
		mServer.mapFailures.set(100);
		MainMoreActivity more = AppHost.start(new Intent(mApp, MainMoreActivity.class));
		more.findViewById(R.id.btnDownloadOption).performClick();
		runStartedService();
		assertTrue(AppHost.runUntil(() -> "离线地图下载出错".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// 11 requests: the first attempt and ten retries.
		assertEquals(11, mServer.mapRequests.size());
		assertEquals("下载失败，请稍后重试 0%", notification(mApp));
		assertEquals("下载", text(more, R.id.btnDownloadOption));

		// With three failures, requests 12 to 14 fail and request 15 succeeds: 11 + 3 + 1 = 15.
		mServer.mapFailures.set(3);
		more.findViewById(R.id.btnDownloadOption).performClick();
		runStartedService();
		// one task at a time, up to the failure handling that sends the last request: while retrying it is downloading
		long end = System.currentTimeMillis() + 10000;
		while (mServer.mapRequests.size() < 15 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(10);
		}
		assertTrue(notification(mApp).startsWith("正在下载离线地图"));
		assertTrue(AppConfigPrefs.getInstance(mApp).getIsDownloading());
		assertTrue(AppHost.runUntil(() -> more.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE, 10000));
		assertEquals(15, mServer.mapRequests.size());
		assertArrayEquals(mServer.mapZip(), Files.readAllBytes(new File(MainMoreActivity.DOWNLOADED_PATH).toPath()));
		assertEquals("离线地图下载完成", notification(mApp));
	}

	/** With the map downloaded: the toggle turns it off and on; delete removes it; the toggle then offers the download. */
	@Test
	public void toggleAndDelete() throws Exception {
		// The finished file is written directly, as after a completed download.
		Files.write(new File(MainMoreActivity.DOWNLOADED_PATH).toPath(), mServer.mapZip());
		AppConfigPrefs.getInstance(mApp).setUseOffineMap(true);
		MainMoreActivity more = AppHost.start(new Intent(mApp, MainMoreActivity.class));
		View toggle = more.findViewById(R.id.btnUseOfflineMap);
		assertTrue(toggle.isSelected());
		toggle.performClick();
		assertFalse(toggle.isSelected());
		assertFalse(AppConfigPrefs.getInstance(mApp).isUseOffineMap());
		toggle.performClick();
		assertTrue(AppConfigPrefs.getInstance(mApp).isUseOffineMap());

		more.findViewById(R.id.btnDelete).performClick();
		confirm(R.string.download_dialog_delete_download);
		assertFalse(new File(MainMoreActivity.DOWNLOADED_PATH).exists());
		assertEquals("离线地图已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", text(more, R.id.btnDownloadOption));
		assertFalse(toggle.isSelected());
		toggle.performClick();
		// Only checks that the not-downloaded dialog came up; it is not confirmed.
		shownDialog(R.string.download_dialog_not_downloaded);
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected active network of the given type, which the screens and the service read.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	private static AlertDialog shownDialog(int messageRes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog passes if its message text appears among the window's visible texts.
		assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(messageRes)));
		return dialog;
	}

	private static void confirm(int messageRes) {
		shownDialog(messageRes).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted, such as starting the service.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system starting (or handing the intent to the running) DownloadService the screen asked for, then listing it as running. */
	private void runStartedService() {
		// Waits up to 10 s for the screen to ask for the service, then consumes that intent.
		assertTrue(AppHost.runUntil(() -> shadowOf(mApp).peekNextStartedService() != null, 10000));
		Intent intent = shadowOf(mApp).getNextStartedService();
		if (mService == null) {
			mService = Robolectric.buildService(DownloadService.class, intent).create();
		}
		// Flags 0 and a new start id, as for a fresh start request.
		mService.withIntent(intent).startCommand(0, ++mStartId);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(mApp, DownloadService.class);
		// The running list holds only DownloadService, so the screens read the download as active.
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the download notification as the status bar shows it. */
	private static String notification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads only the first notification, which is the download's.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The RemoteViews are inflated into a FrameLayout, as the status bar would do it.
		View shown = n.contentView.apply(context, new FrameLayout(context));
		TextView progress = (TextView) shown.findViewById(R.id.progress_text);
		// The title, then a space and the progress text when the layout has one, such as "正在下载离线地图
		// 42%".
		return ((TextView) shown.findViewById(R.id.title)).getText() + (progress == null ? "" : " " + progress.getText());
	}
}
