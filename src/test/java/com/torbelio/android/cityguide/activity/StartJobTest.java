/*
 * Drives the app's start from the launcher activity to the screen it lands on, against local
 * replacement servers, once logged out and once logged in. Each test goes through
 * startFromLauncher, which waits until the launcher is finishing and has started its next
 * activity, then follows that activity to the screen under test. The offline queue singleton is
 * released after every test.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import host.AppHost;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import replacement.Servers;

/** J1: the start, from the manifest's launcher activity to the screen the app lands on. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

	@BeforeClass
	public static void startServers() throws Exception {
		// Started once for the whole class, before any launch, so both tests share the same server
		// state.
		Servers.start();
	}

	@After
	public void releaseQueue() {
		// The queue is one per process: the next test starts without this one's.
		OfflineTaskManager.releaseInstance();
	}

	/**
	 * Both conditions must hold before following, with 30000 as the wait limit: a launcher that
	 * finishes without starting anything would leave nothing to follow.
	 */
	private static Activity startFromLauncher(Application app) {
		final Activity launcher = AppHost.launch(app);
		assertEquals(LauncherActivity.class, launcher.getClass());
		assertTrue(AppHost.runUntil(() -> launcher.isFinishing() && shadowOf(launcher).peekNextStartedActivity() != null,
				30000));
		return AppHost.follow(launcher);
	}

	@Test
	public void loggedOutFirstRunCopiesTheDatabaseAndLandsOnTheIntroPager() {
		Application app = RuntimeEnvironment.getApplication();
		String version = AppInfoUtil.getVersionCode(app);
		// No database copy may exist yet for this version code, so this launch is a first run and
		// the copy checked after it must come from the launch.
		assertFalse(AppInitalUtil.checkCityGuideDBFileExists(app, version));

		Activity screen = startFromLauncher(app);

		assertTrue(AppInitalUtil.checkCityGuideDBFileExists(app, version));
		assertEquals(AdvertActivity.class, screen.getClass());
	}

	@Test
	public void loggedInLandsOnTheMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// The saved user info alone is what sets up the logged-in start; the test expects
		// MainActivity even with this token value.
		AppConfigPrefs.getInstance(app).saveUserInfo(7, "traveller", "no-such-token", 3600, "");

		Activity screen = startFromLauncher(app);

		assertEquals(MainActivity.class, screen.getClass());
		// The intro topic title from the shipped database must be visible, so the recommend data
		// has loaded onto the main screen.
		assertTrue(AppHost.visibleTexts(screen.getWindow().getDecorView()).contains("示例城简介"));
	}
}
