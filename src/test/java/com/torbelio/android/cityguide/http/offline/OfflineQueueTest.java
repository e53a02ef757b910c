/*
 * Robolectric tests that drive OfflineTaskManager through the POI detail and settings screens and
 * check what the test servers end up holding. Each test logs a user in and turns the Wi-Fi-only
 * setting on so that tasks are held in the queue. Tasks are queued by clicks or by direct save
 * calls. The test then lets them go and compares the server's planto and beento sets for that uid.
 * The queue is a per-process singleton, released before and after every test, and the city
 * database is copied again before each one.
 */
package com.torbelio.android.cityguide.http.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainMoreActivity;
import com.torbelio.android.cityguide.activity.PoiDetailActivity;
import com.torbelio.android.cityguide.db.OfflineTaskDao;
import com.torbelio.android.cityguide.db.domain.PoiOfflineTask;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import host.AppHost;
import host.LoginStep;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The offline queue (J25) as the screens use it, on mobile data: the Wi-Fi-only setting, sync now
 * and the pending count on the settings screen, opposite tasks cancelling each other, and a token
 * the server no longer knows.
 */
@RunWith(AppTestRunner.class)
public class OfflineQueueTest {

	/**
	 * Runs once for the class; every test later reads its results through Servers.api().
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@Before
	public void copyCityDatabase() {
		// The version code is passed to the copy, and a copy that returns false fails the test
		// before any screen opens.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(context(), AppInfoUtil.getVersionCode(context())));
	}

	/** The queue is one per process: none is kept from one test to the next. */
	@Before
	@After
	public void releaseQueue() {
		// Releasing the singleton makes the next getInstance build a new queue, so pending work
		// and the sending state never leak between tests.
		OfflineTaskManager.releaseInstance();
		// A condition that is already true with a zero timeout gives AppHost one pass without
		// waiting, so work posted by the release runs now.
		AppHost.runUntil(() -> true, 0);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static AppConfigPrefs prefs() {
		return AppConfigPrefs.getInstance(context());
	}

	/**
	 * Presses the positive button of the latest dialog; that dialog must be an AlertDialog or the
	 * cast throws. One pass follows so the click's posted work runs.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> true, 0);
	}

	/**
	 * Marks set on a POI wait for Wi-Fi; the settings screen counts them and, allowed mobile data,
	 * syncs them now.
	 */
	@Test
	public void marksWaitForWifiThenSyncNow() {
		// The returned uid keys the server's planto and beento sets read at the end.
		int uid = LoginStep.login(context(), "mia", "secret1");
		// With Wi-Fi-only on and the device on mobile data, the two clicks below are queued rather
		// than sent.
		prefs().saveAsyncDataInWifi(true);
		Activity detail = AppHost.start(new Intent(context(), PoiDetailActivity.class).putExtra("poiid", 101));
		detail.findViewById(R.id.cbPoiWant).performClick();
		detail.findViewById(R.id.cbPoiBeen).performClick();

		Activity more = AppHost.start(new Intent(context(), MainMoreActivity.class));
		TextView count = (TextView) more.findViewById(R.id.tvSyncMsgCount);
		// Polls for up to 5 s until the label reads "2": one want-go task and one been task.
		assertTrue(AppHost.runUntil(() -> "2".equals(count.getText().toString()), 5000));
		View syncNow = more.findViewById(R.id.btnRightnowSync);
		syncNow.performClick();
		// Sync now with Wi-Fi-only still on does not start sending.
		assertFalse(OfflineTaskManager.getInstance(context()).isSending());

		more.findViewById(R.id.btnWifiAutoAsync).performClick();
		// The Wi-Fi button asks first; confirming is what turns the setting off.
		confirm();
		assertFalse(prefs().isAsyncDataInWifi());
		syncNow.performClick();
		// The count label is hidden once the queue for this user is empty; the sends get up to 20
		// s.
		assertTrue(AppHost.runUntil(() -> count.getVisibility() != View.VISIBLE, 20000));
		assertEquals(context().getString(R.string.toast_sync_offline_task_completed), ShadowToast.getTextOfLatestToast());
		// Both sets hold exactly POI 101, so each queued task reached the server once.
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(101)), Servers.api().planto.get(uid));
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(101)), Servers.api().beento.get(uid));

		// Allowed mobile data, taking the been mark away is sent at once.
		detail.findViewById(R.id.cbPoiBeen).performClick();
		// No queue is involved now: unticking the been mark removes 101 from beento directly.
		assertTrue(AppHost.runUntil(() -> Servers.api().beento.get(uid).isEmpty(), 20000));
	}

	/** A pending task and its opposite cancel out; a newer comment replaces the pending one; a sync sends the user's own. */
	@Test
	public void oppositePendingTasksCancelEachOther() {
		int uid = LoginStep.login(context(), "noah", "secret1");
		// Holds every save below in the queue until the setting is cleared later in the test.
		prefs().saveAsyncDataInWifi(true);
		String token = prefs().getUserAccessToken();
		OfflineTaskManager queue = OfflineTaskManager.getInstance(context());
		// Each pair below cancels: 101 set and then unset, 102 likewise, and 103 in the reverse
		// order, so the order within a pair does not matter.
		queue.savePoiWantgoTask(uid, token, 101, true);
		queue.savePoiWantgoTask(uid, token, 101, false);
		queue.savePoiBeenTask(uid, token, 102, true);
		queue.savePoiBeenTask(uid, token, 102, false);
		queue.savePoiBeenTask(uid, token, 103, false);
		queue.savePoiBeenTask(uid, token, 103, true);
		queue.saveUserPoiCommentTask(uid, token, 201, "第一次写的点评，还不够好。", 6);
		// A second comment on POI 201 replaces the first, leaving one comment task.
		queue.saveUserPoiCommentTask(uid, token, 201, "改过的点评：面很好吃，值得排队。", 8);
		queue.savePoiWantgoTask(uid, token, 104, true);
		// Two tasks remain: the revised comment and the want-go for 104.
		assertEquals(2, pending(queue, uid));
		OfflineTaskDao dao = new OfflineTaskDao(context());
		// An id of 0 lists this user's tasks from the first one, in saved order; the comment came
		// before 104.
		List<PoiOfflineTask> tasks = dao.getOfflineTasksByUidAfterId(0, uid, token);
		assertEquals("改过的点评：面很好吃，值得排队。", tasks.get(0).getComment());
		assertEquals(104, tasks.get(1).getPoiid());

		// Another user's waiting task is not this user's to send.
		queue.savePoiWantgoTask(uid + 1000, "other", 106, true);
		// While sending, a waiting want-go and its undoing cancel out too.
		prefs().saveAsyncDataInWifi(false);
		queue.savePoiWantgoTask(uid, token, 105, true);
		queue.savePoiWantgoTask(uid, token, 105, false);
		// Both conditions are needed, because isSending alone can already be false before the send
		// starts. The other user's task is not counted for this uid.
		assertTrue(AppHost.runUntil(() -> !queue.isSending() && dao.getPoiOfflineTaskCount(uid) == 0, 20000));
		// Only 104 reached planto: 101 and 105 were cancelled before they were sent.
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(104)), Servers.api().planto.get(uid));
	}

	/** The pending count, asked after the tasks saved before (the queue's thread takes them in order). */
	private static int pending(OfflineTaskManager queue, int uid) {
		// A one-element array lets the callback set the value; -1 means no answer has come yet.
		int[] total = { -1 };
		// The callback receives the remaining and sent counts, and only the remaining count is
		// kept.
		queue.AsyncGetOfflineTaskState(uid, (remaining, sent) -> total[0] = remaining);
		assertTrue(AppHost.runUntil(() -> total[0] >= 0, 5000));
		return total[0];
	}

	/** A token the server no longer knows stops the sync; the settings screen then logs the user out. */
	@Test
	public void tokenErrorLogsOutOnTheSettingsScreen() {
		int uid = LoginStep.login(context(), "olga", "secret1");
		// The task is queued while Wi-Fi-only is on. The setting is then cleared through the
		// prefs, not through the screen, and the token is revoked afterwards.
		prefs().saveAsyncDataInWifi(true);
		OfflineTaskManager.getInstance(context()).savePoiWantgoTask(uid, prefs().getUserAccessToken(), 101, true);
		prefs().saveAsyncDataInWifi(false);
		Servers.api().revokeTokens(uid);
		Activity more = AppHost.start(new Intent(context(), MainMoreActivity.class));
		TextView count = (TextView) more.findViewById(R.id.tvSyncMsgCount);
		// The settings screen shows the count only while a task is pending, so the task is still
		// waiting here.
		assertTrue(AppHost.runUntil(() -> count.getVisibility() == View.VISIBLE, 5000));

		more.findViewById(R.id.btnRightnowSync).performClick();
		// Sync now meets the refused token, and the screen clears the login within 20 s.
		assertTrue(AppHost.runUntil(() -> !prefs().isLogined(), 20000));
		assertEquals(context().getString(R.string.unLogin), ((TextView) more.findViewById(R.id.tvLoginAccount)).getText().toString());
		assertTrue(count.getVisibility() != View.VISIBLE);
		// The task that failed is kept in the database rather than dropped.
		assertEquals(1, new OfflineTaskDao(context()).getPoiOfflineTaskCount(uid));
	}
}
