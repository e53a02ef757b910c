/*
 * Drives the account screens end to end. Each test starts a screen through AppHost, fills its
 * EditText fields and clicks its buttons. It then waits with AppHost.runUntil for the screen to
 * finish or for a toast to appear. Results are read back from three places: AppConfigPrefs for the
 * saved user, the application's broadcast list for login and logout notices, and the account and
 * mark maps that Servers.api() exposes. The servers start once for the class, and the process-wide
 * offline queue is released around every test, so each test begins without one.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import host.AppHost;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, united login and log out (J19-J22) through the screens, against the replacement servers. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		// Started once for the whole class; registering, logging in and the united-login page all
		// go to these servers.
		Servers.start();
	}

	/** The queue is one per process: none is kept from one test to the next. */
	@Before
	@After
	public void releaseQueue() {
		OfflineTaskManager.releaseInstance();
		// The condition already holds and the limit is zero, so this call waits on no state of its
		// own.
		AppHost.runUntil(() -> true, 0);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * This is the latest toast of the whole test. A check right after a click sees the message
	 * that click raised, or an earlier one if the click raised none.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers through the register screen and returns it (finished once logged in). */
	private static Activity register(String name, String mail, String pwd, String repeat) {
		// The form is filled and submitted at once, and the caller decides whether to wait.
		// formChecks expects the screen to stay open, while the tests that register expect it to
		// finish.
		Activity register = AppHost.start(new Intent(context(), AccountRegisterActivity.class));
		fill(register, R.id.etMail, mail);
		fill(register, R.id.etUserName, name);
		fill(register, R.id.etPwd, pwd);
		fill(register, R.id.etRepeatPwd, repeat);
		register.findViewById(R.id.llRegister).performClick();
		return register;
	}

	/**
	 * True if the application has sent any broadcast with this action so far in the test. The
	 * whole list is searched, so an earlier send of the same action also counts.
	 */
	private static boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** J20: registering logs the user in; the login screen's forgot-password link opens the browser. */
	@Test
	public void registerLogsTheUserIn() {
		Activity register = register("rita", "rita@mail.example", "secret1", "secret1");
		// Finishing is the sign that registration and the login after it are done. The wait
		// returns false if the limit passes first, and that fails the test.
		assertTrue(AppHost.runUntil(register::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(context());
		// The saved uid must match the one the server gave this account, looked up by name in the
		// server's account map.
		assertEquals(Servers.api().accounts.get("rita").uid, prefs.getUserUid());
		assertEquals("rita", prefs.getUserName());
		assertEquals(context().getString(R.string.toast_login_success), toast());

		// A fresh login screen, opened while the user is already logged in, still offers the
		// forgot-password link.
		Activity login = AppHost.start(new Intent(context(), AccountLoginActivity.class));
		login.findViewById(R.id.btnForgetPwd).performClick();
		// AppHost.follow returns the screen the click asked for; only the browser screen passes
		// here.
		Activity browser = AppHost.follow(login);
		assertTrue(browser instanceof BrowserActivity);
		WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
		assertEquals("http://login.travelguide.example/getpass.php", shadowOf(web).getLastLoadedUrl());
	}

	/** J19: a right password saves the user, fetches the user's marks into the local table, broadcasts and returns. */
	@Test
	public void logInFetchesTheUsersMarks() {
		Activity register = register("lars", "lars@mail.example", "secret1", "secret1");
		AppHost.runUntil(register::isFinishing, 20000);
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(context());
		int uid = prefs.getUserUid();
		// Clearing the saved user forces the login below to go through the server instead of
		// reusing the state the registration left.
		prefs.clearUserInfo();
		// Marks are put straight into the server maps for this uid: two want-go POIs in insertion
		// order and one been POI. The login must copy them into the local table.
		Servers.api().planto.put(uid, new LinkedHashSet<Integer>(Arrays.asList(101, 103)));
		Servers.api().beento.put(uid, new LinkedHashSet<Integer>(Arrays.asList(204)));

		Activity login = AppHost.start(new Intent(context(), AccountLoginActivity.class));
		fill(login, R.id.etUserName, "lars");
		// A wrong password comes first. The screen must show the given text and stay open, so a
		// failed login neither saves the user nor finishes.
		fill(login, R.id.etPwd, "secret2");
		login.findViewById(R.id.rlBtnLogin).performClick();
		// The expected toast is a literal text, not a string resource as in the form checks.
		assertTrue(AppHost.runUntil(() -> "wrong user name or password".equals(toast()), 20000));
		assertFalse(login.isFinishing());

		fill(login, R.id.etPwd, "secret1");
		login.findViewById(R.id.rlBtnLogin).performClick();
		assertTrue(AppHost.runUntil(login::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The uid saved by this login matches the one registration saved before it was cleared.
		assertEquals(uid, prefs.getUserUid());
		assertTrue(prefs.isLogined());
		assertTrue(broadcast(CityGuideIntent.ACTION_LOGINED));
		UserBusiness users = new UserBusiness(context());
		// The LinkedHashSet keeps 101 before 103. The local map's keys must come back as strings
		// in that same order.
		assertEquals(Arrays.asList("101", "103"), new ArrayList<String>(users.getUserWantgoPoisLinkedMap(uid).keySet()));
		assertTrue(users.getUserPoiState(uid, 204).isBeen());
	}

	/** The forms' checks, each answered with its message before anything is sent. */
	@Test
	public void formChecks() {
		Activity login = AppHost.start(new Intent(context(), AccountLoginActivity.class));
		// Each row holds a username, a password and the expected message resource. The toast is
		// read right after the click with no wait, since these checks answer before any request.
		Object[][] logins = { { "", "secret1", R.string.toast_pleaseInputFull }, { "a", "secret1", R.string.toast_account_error } };
		for (Object[] c : logins) {
			fill(login, R.id.etUserName, (String) c[0]);
			fill(login, R.id.etPwd, (String) c[1]);
			login.findViewById(R.id.rlBtnLogin).performClick();
			assertEquals(context().getString((Integer) c[2]), toast());
		}
		// Each row changes one field of a valid form: an empty mail, a mail without an at sign, a
		// two-letter name, a five-letter password, and two passwords that differ.
		Object[][] registers = { { "ann", "", "secret1", "secret1", R.string.toast_pleaseInputFull },
				{ "ann", "ann-mail.example", "secret1", "secret1", R.string.toast_email_FormatError },
				{ "an", "ann@mail.example", "secret1", "secret1", R.string.toast_username_short },
				{ "ann", "ann@mail.example", "secre", "secre", R.string.toast_pwd_short },
				{ "ann", "ann@mail.example", "secret1", "secret2", R.string.toast_pwd_different } };
		for (Object[] c : registers) {
			Activity register = register((String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			assertEquals(context().getString((Integer) c[4]), toast());
			// None of these forms may finish the screen.
			assertFalse(register.isFinishing());
		}
		// The server never got an account for the name used in every row.
		assertFalse(Servers.api().accounts.containsKey("ann"));
	}

	/** J21: the Sina and QQ buttons open the united-login page; its text reaches the screen through the JavaScript bridge. */
	@Test
	public void unitedLoginThroughTheJavaScriptBridge() throws Exception {
		Activity login = AppHost.start(new Intent(context(), AccountLoginActivity.class));
		// Only the address of the btnLoginQQ page is checked; the login itself goes through the
		// other button below.
		login.findViewById(R.id.btnLoginQQ).performClick();
		Activity qq = AppHost.follow(login);
		assertTrue(shadowOf((WebView) qq.findViewById(R.id.wvBrowser)).getLastLoadedUrl()
				.startsWith("https://login.travelguide.example/login.php?action=qq&"));

		login.findViewById(R.id.btnLoginSinaWeibo).performClick();
		Activity united = AppHost.follow(login);
		WebView web = (WebView) united.findViewById(R.id.wvBrowser);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith("https://login.travelguide.example/login.php?action=weibo&"));
		// The WebView: loads the page, tells the client it finished, runs the script the client loads
		// and calls the bridge method, which it may only do for a method marked @JavascriptInterface.
		String text;
		// The page text is read straight from its address with a URL stream, since the WebView
		// under test does not fetch pages. The text is trimmed before it goes to the bridge.
		try (InputStream in = new URL(url).openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		// Telling the client the page finished makes it load a javascript: address. That address
		// passes the page text to the object registered as "callback".
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:window.callback.onHtmlContentCallback(document.documentElement.innerText);",
				shadowOf(web).getLastLoadedUrl());
		// This is the bridge object the screen registered under the name used in that script.
		Object bridge = shadowOf(web).getJavascriptInterface("callback");
		Method method = bridge.getClass().getMethod("onHtmlContentCallback", String.class);
		assertNotNull(method.getAnnotation(JavascriptInterface.class));
		// getMethod finds the method as public, but its class may not be, so access is opened
		// before the reflective call.
		method.setAccessible(true);
		// The call runs on a thread of its own, as a WebView calls bridge methods off the main
		// thread. join waits for the call to return before the main looper is run.
		Thread javaBridge = new Thread(() -> {
			try {
				method.invoke(bridge, text);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		javaBridge.start();
		javaBridge.join();

		// The bridge call hands the text to the screen, which must then finish with RESULT_OK and
		// save the user under the name the server gives for this login.
		assertTrue(AppHost.runUntil(united::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(united).getResultCode());
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(context());
		assertEquals(Servers.api().accounts.get("weibo_user").uid, prefs.getUserUid());
		assertEquals("weibo_user", prefs.getUserName());
		// The united screen's result is passed back to the login screen by hand, and that screen
		// must then finish too.
		shadowOf(login).receiveResult(united.getIntent(), Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertTrue(broadcast(CityGuideIntent.ACTION_LOGINED));
	}

	/** J22: logging out on the settings screen clears the user, broadcasts and stops the sending. */
	@Test
	public void logOutFromTheSettingsScreen() {
		Activity register = register("otto", "otto@mail.example", "secret1", "secret1");
		AppHost.runUntil(register::isFinishing, 20000);
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(context());
		// This setting is turned off before the task below is queued; the test then expects the
		// queue to be sending.
		prefs.saveAsyncDataInWifi(false);
		Activity more = AppHost.start(new Intent(context(), MainMoreActivity.class));
		TextView account = (TextView) more.findViewById(R.id.tvLoginAccount);
		// The settings screen shows the logged-in user's name. After logout the same view must
		// switch to the unLogin string.
		assertEquals("otto", account.getText().toString());
		OfflineTaskManager queue = OfflineTaskManager.getInstance(context());
		// One want-go task, with the user's uid and token, keeps the queue busy so that logout can
		// be seen to stop it.
		queue.savePoiWantgoTask(prefs.getUserUid(), prefs.getUserAccessToken(), 101, true);
		assertTrue(queue.isSending());

		more.findViewById(R.id.llbtnLoginState).performClick();
		// The logout click asks first; only the positive button of the latest dialog logs out.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait's result is not checked; the asserts below test what the confirmation did.
		AppHost.runUntil(() -> !dialog.isShowing(), 2000);

		assertFalse(prefs.isLogined());
		// A cleared user reads back as uid 0.
		assertEquals(0, prefs.getUserUid());
		assertTrue(broadcast(CityGuideIntent.ACTION_LOGINOUT));
		assertFalse(queue.isSending());
		assertEquals(context().getString(R.string.unLogin), account.getText().toString());
	}
}
