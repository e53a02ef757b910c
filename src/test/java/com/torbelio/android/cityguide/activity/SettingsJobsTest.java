/*
 * Exercises the settings screen, the feedback and recommended-apps screens it opens, and the
 * push-message poll against the replacement servers. Every test starts logged out and ends by
 * idling the main looper for 2 s and releasing the offline queue. Screen changes are read from the
 * intents each shadow activity records: started() reduces the next one to a single string, either
 * the component's short class name or "action data". The network is switched through the shadow
 * ConnectivityManager to check that lists loaded online are still shown offline.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.receiver.PushMessageAlarmer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import replacement.Servers;

/**
 * The settings screen, the feedback and recommended-apps screens it opens, and the push-message
 * poll, against the replacement servers.
 */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		// The servers start once per class; the feedback and push tests read their stores.
		Servers.start();
	}

	@Before
	public void logOut() {
		// Clearing the user info before each test makes the screens show a visitor, and feedback
		// report a guest user.
		AppConfigPrefs.getInstance(context()).clearUserInfo();
	}

	@After
	public void tearDown() {
		// the app drops a toast equal to one of the last 2 s: that window closes before the looper is reset
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The queue is per process, so it is released rather than carried into the next test.
		OfflineTaskManager.releaseInstance();
	}

	private static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return AppHost.start(new Intent(context(), cls));
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online uses the first of all known network infos as the active one; offline sets none.
		shadowOf(cm).setActiveNetworkInfo(online ? cm.getAllNetworkInfo()[0] : null);
	}

	/** The screen the click asked for: its class, or its action and address. */
	private static String clickTo(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		return started(activity);
	}

	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Explicit intents give the short class name relative to the package, such as
		// ".activity.AccountLoginActivity". Implicit ones give the action, a space, then the data.
		// Each call takes the next recorded intent, so every click is checked against its own
		// intent.
		return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
	}

	private static List<String> texts(Activity activity) {
		return AppHost.visibleTexts(activity.getWindow().getDecorView());
	}

	@Test
	public void settingsRowsReachTheirScreensAndTheAppGridIsKept() {
		MainMoreActivity more = start(MainMoreActivity.class);
		final GridView grid = (GridView) more.findViewById(R.id.gvQyerApp);
		// The grid's three apps come from the server, so up to 10 s is allowed for them to load.
		assertTrue(AppHost.runUntil(() -> grid.getCount() == 3, 10000));
		List<String> texts = texts(more);
		assertTrue(texts.toString(), texts.contains("未登录") && texts.contains("湖城指南"));
		assertTrue(texts.contains(more.getString(R.string.copyright, "示例城", "1.0",
				String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)))));

		assertEquals(".activity.AccountLoginActivity", clickTo(more, R.id.llbtnLoginState));
		assertEquals(".activity.ShareConfigActivity", clickTo(more, R.id.btnShareConfig));
		assertEquals(".activity.ShareAppActivity", clickTo(more, R.id.btnAppShare));
		assertEquals(".activity.FeedBackActivity", clickTo(more, R.id.btnFeedBack));
		assertEquals(".activity.RecommendAppActivity", clickTo(more, R.id.tvBtnQyerRecommendApp));
		more.findViewById(R.id.btnOpinionUs).performClick();
		// The rate row starts no component: it is an ACTION_VIEW on this package's store page.
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.torbelio.android.cityguide", rate.getAction() + " " + rate.getData());
		// the first app is this one, installed: it is launched; the second is not: its store address opens
		grid.performItemClick(null, 0, 0);
		assertEquals(".activity.LauncherActivity", started(more));
		grid.performItemClick(null, 1, 1);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.torbelio.android.lakecity", started(more));

		setOnline(false);
		// A new screen opened offline still lists an app, so the app list loaded online is kept.
		MainMoreActivity offline = start(MainMoreActivity.class);
		assertTrue(texts(offline).contains("山城指南"));
	}

	/** A build for a channel of recommend_model_disable_channels (compared ignoring case) hides the section. */
	@Test
	public void recommendSectionHiddenForDisabledChannels() throws Exception {
		// The channel is written into the app's manifest metadata, and onCreate is run again so
		// the configuration reads it.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", "GooglePlay");
		try {
			context().onCreate();
			MainMoreActivity more = start(MainMoreActivity.class);
			assertEquals(View.GONE, more.findViewById(R.id.llRecommendAppDiv).getVisibility());
		} finally {
			// The static switch is set back in finally, even after a failed assertion, so later
			// tests still see the section.
			CityGuideConfig.QYER_RECOMMEND_MODULE_ENABLED = true;
		}
	}

	@Test
	public void feedbackReachesTheServer() {
		FeedBackActivity feedback = start(FeedBackActivity.class);
		// The current size is taken first; it is both the expected growth and the index of the new
		// entry.
		int stored = Servers.api().feedback.size();
		feedback.findViewById(R.id.viewTitleBarRight).performClick();
		// Sending with empty content gives the empty-feedback toast and sends nothing.
		assertEquals(feedback.getString(R.string.toast_feedback_empty), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.etFeedBackCotent)).setText("地图缩放很流畅");
		feedback.findViewById(R.id.viewTitleBarRight).performClick();
		// A ProgressDialog shows while the send is in progress; the screen finishes once the
		// server has answered.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.runUntil(feedback::isFinishing, 10000));
		assertEquals(feedback.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
		assertEquals(stored + 1, Servers.api().feedback.size());
		String content = Servers.api().feedback.get(stored).content;
		// The stored text names the sender as a guest, because of logOut, and ends with the
		// feedback text that was typed.
		assertTrue(content, content.contains("用户：游客") && content.endsWith("反馈：地图缩放很流畅"));
	}

	@Test
	public void recommendedAppsListOpensLinksAndIsKeptForOffline() {
		RecommendAppActivity apps = start(RecommendAppActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.lvRecommendApp);
		assertTrue(AppHost.runUntil(() -> texts(apps).contains("离线翻译"), 10000));
		// The item at position 2 opens its link as an ACTION_VIEW rather than as an activity in
		// the app.
		list.performItemClick(null, 2, 0);
		assertEquals(Intent.ACTION_VIEW + " http://www.guide-portal.example/apps/offline-phrasebook", started(apps));

		setOnline(false);
		RecommendAppActivity offline = start(RecommendAppActivity.class);
		// Offline, the list kept from the online load is shown, so only 2 s is allowed.
		assertTrue(AppHost.runUntil(() -> texts(offline).contains("天气预报"), 2000));
	}

	@Test
	public void pushPollShowsTheMessageAndComesBackAfterTheServersInterval() throws Exception {
		// The device gets an ANDROID_ID that no earlier run has used.
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "push" + System.nanoTime());
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		PushMessageAlarmer.start(context(), 0, true);
		// The scheduled alarm's PendingIntent is sent directly instead of waiting for its trigger
		// time.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		alarm.operation.send();
		final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// The message is posted as notification id 1; the test waits for it up to 10 s.
		assertTrue(AppHost.runUntil(() -> shadowOf(nm).getNotification(1) != null, 10000));
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(Servers.api().pushMessages.get(0), shadowOf(n).getContentText().toString());
		// Tapping the notification opens LauncherActivity.
		assertEquals(LauncherActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// the server asks for the next poll in an hour (the app's default is half an hour)
		long wait = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
		// The next alarm must be more than 3000 s and at most 3600 s away: an hour, less the time
		// spent since it was scheduled. A default of 1800 s would fail the lower bound.
		assertTrue(String.valueOf(wait), wait > 3000 * 1000 && wait <= 3600 * 1000);
	}
}
