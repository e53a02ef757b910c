/*
 * Runs the app's HTTP requests, response parsers and offline task queue against local replacement
 * servers. Every request goes through send, which executes an HttpTask as the screens do and idles
 * the main looper until the task posts a response or an exception. Tests that need an account
 * register a fresh one through newUser, its name numbered from a class-wide counter so tests never
 * collide in the server's account table. Queue tests first store tasks while sync is limited to
 * Wi-Fi, then lift that limit, start sending and wait on a Listener's callbacks; the queue
 * singleton is released after each test.
 */
package com.torbelio.android.cityguide.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.activity.LauncherActivity;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.db.OfflineTaskDao;
import com.torbelio.android.cityguide.db.domain.PoiOfflineTask;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.LoginResponse;
import com.torbelio.android.cityguide.http.response.LoginUnitedResponse;
import com.torbelio.android.cityguide.http.response.RegisterResponse;
import com.torbelio.android.cityguide.http.response.YahooWeatherResponse;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.response.HttpTaskResponse;
import com.torbelio.lib.http.task.HttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.ApiServer;
import replacement.Servers;

/**
 * The app's requests and replies (RequestUtil, HttpTask, the response classes, the offline queue)
 * against the replacement servers of stubs/.
 */
@RunWith(AppTestRunner.class)
public class HttpJobsTest {

	/**
	 * Numbers usernames so each registration is new; server state persists across tests, so
	 * repeated names would be refused.
	 */
	private static final AtomicInteger	USERS	= new AtomicInteger();

	@BeforeClass
	public static void startServers() throws Exception {
		// Started once for the class; accounts, marks, comments and photos kept by the server
		// outlive each test.
		Servers.start();
	}

	@After
	public void releaseQueue() {
		OfflineTaskManager.releaseInstance();
		// Idling after the release lets anything it posts to the main looper run before the next
		// test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerThenLogInAndAWrongPasswordIsRefused() {
		// A unique name, since the last step shows that registering the same name twice is
		// refused.
		String name = "walker" + USERS.incrementAndGet();
		// the password and the client secret go over TLS
		assertTrue(RequestUtil.getRegister(new User(name, name + "@example.com", "secret1", "secret1")).getUrl().startsWith("https://"));
		assertTrue(RequestUtil.getLogin(new User(name, "secret1")).getUrl().startsWith("https://"));
		RegisterResponse register = send(RequestUtil.getRegister(new User(name, name + "@example.com", "secret1", "secret1")),
				new RegisterResponse());
		assertTrue(register.getInfo(), register.isSuccess());

		LoginResponse login = send(RequestUtil.getLogin(new User(name, "secret1")), new LoginResponse());
		assertTrue(login.getInfo(), login.isSuccess());
		// The uid in the login reply must match the one the server stored for the account at
		// registration.
		assertEquals(Servers.api().accounts.get(name).uid, login.getUid());
		assertEquals(name, login.getUserName());
		assertTrue(login.getAccessToken().length() > 0 && login.getExpiresIn() > 0);

		LoginResponse wrong = send(RequestUtil.getLogin(new User(name, "secret2")), new LoginResponse());
		assertFalse(wrong.isSuccess());
		assertFalse(wrong.getInfo().isEmpty());
		// A refused login leaves the token as an empty string, not null.
		assertEquals("", wrong.getAccessToken());

		// Same name with a different email is still refused, so names alone must be unique.
		RegisterResponse again = send(RequestUtil.getRegister(new User(name, "other@example.com", "secret1", "secret1")),
				new RegisterResponse());
		assertFalse(again.isSuccess());
	}

	/** LauncherActivity, started with a user logged in, fetches the user's lists; they replace the local marks. */
	@Test
	public void launcherSyncReplacesTheLocalMarks() {
		LoginResponse login = newUser();
		final int uid = login.getUid();
		// Server-side lists for the user; want-go order 103 then 101 must survive the sync.
		Servers.api().planto.put(uid, new LinkedHashSet<Integer>(Arrays.asList(103, 101)));
		Servers.api().beento.put(uid, new LinkedHashSet<Integer>(Arrays.asList(101, 204)));
		final UserBusiness users = new UserBusiness(context());
		// A local want-go mark the server does not have, which the sync must drop.
		users.saveUserPoiWantgo(uid, 999, true);
		// The saved user info is what lets LauncherActivity sync this user's lists.
		AppConfigPrefs.getInstance(context()).saveUserInfo(uid, login.getUserName(), login.getAccessToken(), login.getExpiresIn(),
				login.getAvatar());

		// Only create is driven; the sync starts from there.
		Robolectric.buildActivity(LauncherActivity.class).create();
		// Waits until the two server want-go ids have arrived locally.
		idleUntil(() -> users.getUserWantgoPoisLinkedMap(uid).size() == 2);

		assertEquals(Arrays.asList("103", "101"), new ArrayList<String>(users.getUserWantgoPoisLinkedMap(uid).keySet()));
		assertTrue(users.getUserPoiState(uid, 101).isBeen());
		assertTrue(users.getUserPoiState(uid, 204).isBeen());
		// 204 is only in the been list, so it must not become want-go.
		assertFalse(users.getUserPoiState(uid, 204).isWantgo());
		assertFalse(users.getUserPoiState(uid, 999).isWantgo());
	}

	/** The text of the united-login page that AccountLoginUnitedActivity parses once the sign-in service answers. */
	@Test
	public void unitedLoginPageTextIsASuccessfulLogin() {
		// LoginUnitedResponse reads the uid, name and token out of the page text this request
		// returns.
		LoginUnitedResponse resp = send(new HttpTaskRequest(0, "https://login.travelguide.example/login.php?action=weibo&ismobile=1",
				null), new LoginUnitedResponse());
		assertTrue(resp.isSuccess());
		assertEquals(Servers.api().accounts.get("weibo_user").uid, resp.getUid());
		assertEquals("weibo_user", resp.getUserName());
		assertTrue(resp.getAccessToken().length() > 0);
	}

	@Test
	public void offlineQueueSendsWantgoBeenAndCommentTasksAndDeletesEach() throws Exception {
		LoginResponse login = newUser();
		int uid = login.getUid();
		// 600 bytes counting up and wrapping past 255 back to 0, so the server's copy can be
		// compared byte for byte.
		byte[] photo = new byte[600];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) i;
		}
		File photoFile = new File(context().getCacheDir(), "been.jpg");
		try (FileOutputStream out = new FileOutputStream(photoFile)) {
			out.write(photo);
		}
		OfflineTaskDao dao = new OfflineTaskDao(context());
		Listener listener = new Listener();
		OfflineTaskManager manager = storeTasks(uid, login.getAccessToken(), listener);
		PoiOfflineTask been = new PoiOfflineTask(uid, 104, true, "石阶很陡，但山顶风景值得。", 8, null);
		been.setImageUri(photoFile.getAbsolutePath());
		// The been task with its photo goes straight into the table, beside the two the manager
		// saved, making three.
		dao.savePoiOfflineTask(been, -1);
		assertEquals(3, dao.getPoiOfflineTaskCount(uid));

		// Lifting the Wi-Fi-only limit lets the stored tasks be sent over the test's connection.
		AppConfigPrefs.getInstance(context()).saveAsyncDataInWifi(false);
		manager.startSend(uid, login.getAccessToken());
		// onTaskStop reports the end of sending; its total is not checked.
		idleUntil(() -> listener.stopped != null);

		// Every task is deleted once sent, so none are left for this user.
		assertEquals(0, dao.getPoiOfflineTaskCount(uid));
		ApiServer api = Servers.api();
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(102)), api.planto.get(uid));
		assertEquals(new LinkedHashSet<Integer>(Arrays.asList(104)), api.beento.get(uid));
		assertEquals("面很好吃，排队也值得。|10", comment(uid, 201));
		assertEquals("石阶很陡，但山顶风景值得。|8", comment(uid, 104));
		ApiServer.Photo sent = null;
		for (ApiServer.Photo p : api.photos) {
			// Keeps the last photo from this uid, since photos from other tests stay on the
			// server.
			sent = p.uid == uid ? p : sent;
		}
		assertEquals(104, sent.poiId);
		assertArrayEquals(photo, sent.bytes);
	}

	@Test
	public void tokenErrorStopsTheQueueAndKeepsTheTasksForTheNextLogin() {
		LoginResponse login = newUser();
		int uid = login.getUid();
		OfflineTaskDao dao = new OfflineTaskDao(context());
		Listener listener = new Listener();
		OfflineTaskManager manager = storeTasks(uid, login.getAccessToken(), listener);
		// Tokens are revoked after the tasks were stored, so sending them with the old token
		// fails.
		Servers.api().revokeTokens(uid);

		AppConfigPrefs.getInstance(context()).saveAsyncDataInWifi(false);
		manager.startSend(uid, login.getAccessToken());
		idleUntil(() -> listener.tokenError != null);

		// A token error ends sending and keeps both tasks; nothing reached the server.
		assertFalse(manager.isSending());
		assertEquals(2, dao.getPoiOfflineTaskCount(uid));
		assertEquals(null, Servers.api().planto.get(uid));

		// A fresh login issues a new token; sending again with it empties the queue.
		LoginResponse again = send(RequestUtil.getLogin(new User(login.getUserName(), "secret1")), new LoginResponse());
		manager.startSend(uid, again.getAccessToken());
		idleUntil(() -> listener.stopped != null);
		assertEquals(0, dao.getPoiOfflineTaskCount(uid));
		assertTrue(Servers.api().planto.get(uid).contains(102));
	}

	@Test
	public void weatherForecastIsParsedFromTheDayAsked() {
		YahooWeatherResponse resp = send(RequestUtil.getYahooWeather(), new YahooWeatherResponse());
		assertTrue(resp.isValid());
		List<YahooWeather> days = resp.getWeatherList();
		assertEquals(5, days.size());
		// Expected dates start at local midnight today and step one day at a time; each forecast
		// day must carry that midnight in millis.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Each row holds the condition code, the low and the high, in the order checked below.
		int[][] expected = { { 30, 19, 27 }, { 32, 18, 28 }, { 11, 17, 22 }, { 26, 16, 23 }, { 28, 17, 26 } };
		for (int i = 0; i < expected.length; i++) {
			YahooWeather w = days.get(i);
			assertEquals(day.getTimeInMillis(), w.getDateMillis());
			assertEquals(expected[i][0], w.getCode());
			assertEquals(expected[i][1], w.getLow());
			assertEquals(expected[i][2], w.getHigh());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The current temperature is read from the first forecast day.
		assertEquals(24, days.get(0).getTemperature());
	}

	/** Queues a want-go and a comment as the app does while syncing waits for Wi-Fi (here: mobile data). */
	private static OfflineTaskManager storeTasks(int uid, String token, Listener listener) {
		// Wi-Fi-only sync keeps the saved tasks waiting in the table instead of sending them at
		// once.
		AppConfigPrefs.getInstance(context()).saveAsyncDataInWifi(true);
		OfflineTaskManager manager = OfflineTaskManager.getInstance(context());
		manager.registerListener(listener);
		// the queue's table made here first: the queue's thread and this test opening it at once would both make it
		OfflineTaskDao dao = new OfflineTaskDao(context());
		dao.getPoiOfflineTaskCount(uid);
		manager.savePoiWantgoTask(uid, token, 102, true);
		manager.saveUserPoiCommentTask(uid, token, 201, "面很好吃，排队也值得。", 10);
		// Saving is asynchronous, so this waits until both rows exist before returning.
		idleUntil(() -> dao.getPoiOfflineTaskCount(uid) == 2);
		return manager;
	}

	/**
	 * Returns "text|star" of the first comment matching both ids, or null if there is none.
	 */
	private static String comment(int uid, int poiId) {
		for (ApiServer.Comment c : Servers.api().comments) {
			if (c.uid == uid && c.poiId == poiId) {
				return c.text + "|" + c.star;
			}
		}
		return null;
	}

	private static LoginResponse newUser() {
		String name = "traveller" + USERS.incrementAndGet();
		assertTrue(send(RequestUtil.getRegister(new User(name, name + "@example.com", "secret1", "secret1")), new RegisterResponse())
				.isSuccess());
		// Same password as registration, so the login must succeed for the returned reply to hold
		// a token.
		return send(RequestUtil.getLogin(new User(name, "secret1")), new LoginResponse());
	}

	/** Runs the request through HttpTask as the screens do and returns the filled response. */
	private static <T extends HttpTaskResponse> T send(HttpTaskRequest request, T response) {
		// Holds either the response or the exception, whichever callback runs first sets it.
		final AtomicReference<Object> done = new AtomicReference<Object>();
		new HttpTask<T>() {
			@Override
			protected void onPostResponse(T resp) {
				done.set(resp);
			}

			@Override
			protected void onPostException(Exception e) {
				done.set(e);
			}
		}.execute(request, response);
		idleUntil(() -> done.get() != null);
		// Wraps the exception so the test fails with its cause.
		if (done.get() instanceof Exception) {
			throw new AssertionError((Exception) done.get());
		}
		// Returns the same object that was passed in, which HttpTask has filled.
		return response;
	}

	private static void idleUntil(BooleanSupplier condition) {
		// Gives the condition 20000 ms of wall-clock time, idling the main looper every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Records only the stop and token-error totals; volatile so values set by the callbacks are
	 * seen by the polling loop whichever thread runs them.
	 */
	private static final class Listener implements OfflineTaskManager.OfflineTaskUpdateListener {
		volatile Integer	stopped;
		volatile Integer	tokenError;

		@Override
		public void onTaskUpdate(int total, int success) {
		}

		@Override
		public void onTokenError(int total) {
			tokenError = total;
		}

		@Override
		public void onTaskStop(int total) {
			stopped = total;
		}

		@Override
		public void onShutdown() {
		}
	}
}
