/*
 * Checks that a location fix inside the city's box schedules an alarm for 21:00 in UTC+8, and that
 * when the alarm fires it posts a notification that opens the launcher. setUp resets CityAlarmer's
 * static expiry and the location manager singleton so that each test starts like a fresh process.
 * The test then feeds fixes through a started list screen and reads the shadow AlarmManager and
 * NotificationManager.
 */
package com.torbelio.android.cityguide.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.activity.DestPoiListActivity;
import com.torbelio.android.cityguide.activity.LauncherActivity;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import host.AppHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J35: a fix inside the city's box schedules the 21:00 "you are in the city" notification. */
@RunWith(AppTestRunner.class)
public class CityAlarmerTest {

	/**
	 * The application, cast so it can serve as the context for system services and for the
	 * database copy.
	 */
	private CityGuideContext	mApp;

	/** A fresh process (no alarm set yet in it) on a device whose alarms go off. */
	@Before
	public void setUp() throws Exception {
		// With auto-scheduling on, the shadow alarm manager fires an alarm once the main looper is
		// advanced past its trigger time, which the idleFor step relies on.
		ShadowAlarmManager.setAutoSchedule(true);
		mApp = (CityGuideContext) RuntimeEnvironment.getApplication();
		// The screens query the copied database, so the copy must succeed first; the version code
		// names the copy.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(mApp, AppInfoUtil.getVersionCode(mApp)));
		// mExpiredMillis is static (it is set with a null receiver), so zeroing it clears what an
		// earlier test in the same JVM left.
		Field expiry = CityAlarmer.class.getDeclaredField("mExpiredMillis");
		expiry.setAccessible(true);
		expiry.setLong(null, 0);
		// Releasing the singleton gives the next screen a new location manager rather than one
		// holding an earlier test's state.
		QyerLocationManager.releaseInstance();
	}

	@Test
	public void aFixInTheCityBefore21SchedulesTheNotificationThatOpensTheApp() {
		Activity sights = AppHost.start(new Intent(mApp, DestPoiListActivity.class).putExtra("categoryId", 32));
		AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		AppHost.moveTo(sights, 31.23, 121.47);
		// A fix outside the box must schedule nothing.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		ZonedDateTime before = ZonedDateTime.now(ZoneOffset.ofHours(8));
		AppHost.moveTo(sights, 30.05, 120.075);
		ZonedDateTime cityNow = ZonedDateTime.now(ZoneOffset.ofHours(8));
		// If 21:00 passed between the two clock readings, either outcome could be right, so the
		// test is skipped instead of failed.
		assumeTrue("21:00 struck in the city meanwhile", (before.getHour() < 21) == (cityNow.getHour() < 21));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// At or after 21:00 local time, no alarm is set.
		if (cityNow.getHour() >= 21) {
			assertNull(alarm);
			return;
		}
		// Seconds are kept from cityNow. At 18:30:45 the delay is 2 h 30 min, or 9,000,000 ms,
		// while an alarm for 21:00:00 differs from that by 45 s, which is inside the 60,000 ms
		// tolerance.
		long delay = Duration.between(cityNow, cityNow.withHour(21).withMinute(0)).toMillis();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() - delay) < 60000);

		// Advancing the main looper by the time left lets the auto-scheduled alarm fire and its
		// receiver post the notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()));
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 2.
		Notification shown = shadowOf(nm).getNotification(2);
		assertEquals("你已到达示例城，看看今晚去哪里吧", shadowOf(shown).getContentText().toString());
		assertEquals(LauncherActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
