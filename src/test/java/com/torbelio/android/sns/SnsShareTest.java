/*
 * Runs the Sina and Tencent share editors against local replacement servers. setUp starts the
 * servers and drops pooled HTTP connections; login fetches the OAuth page the screen loaded and
 * hands the server's Location redirect back through onPageStarted; AppHost.follow moves to each
 * activity that the previous one starts. send clicks the title-bar button and pumps until the
 * listener reports. The tests then read what the server recorded or, for a rejected token, check
 * the error code, the logged-out state and the finished editor.
 */
package com.torbelio.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.sns.activity.SinaService;
import com.torbelio.android.sns.activity.TencentService;
import com.torbelio.android.sns.listener.SinaShareListener;
import com.torbelio.android.sns.listener.TencentShareListener;
import com.torbelio.android.sns.prefs.SinaPrefs;
import com.torbelio.android.sns.prefs.TencentPrefs;
import com.torbelio.lib.http.task.HttpTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import host.AppHost;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The sns editors against the replacement Weibo and QQ servers: login through the OAuth page, post,
 * and a token the server no longer knows.
 */
@RunWith(AppTestRunner.class)
public class SnsShareTest {

	/**
	 * One listener serves both services, since each needs only onSuccess and onFailed(int);
	 * errorCode stays null until a failure.
	 */
	private static class Result implements SinaShareListener, TencentShareListener {
		boolean	success;
		Integer	errorCode;

		@Override
		public void onSuccess() {
			success = true;
		}

		@Override
		public void onFailed(int code) {
			errorCode = code;
		}
	}

	private static final String	SINA_KEY	= "2045436852";
	private static final String	QQ_KEY		= "100311000";

	private Activity			caller;

	@Before
	public void setUp() throws Exception {
		Servers.start();
		// Connections pooled before the servers restarted are dead.
		HttpTask.shutdownHttpTask();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stopping after every test lets the next setUp start fresh servers, which is why it also
		// drops pooled connections.
		Servers.stop();
	}

	/** Opens the page the OAuth screen loaded and hands its redirect to the screen, as the WebView would. */
	private static void login(Activity oauth) throws Exception {
		WebView wv = (WebView) oauth.findViewById(R.id.wvOauthPage);
		// Redirects are not followed, so the Location header holding the callback URL can be read
		// instead of being fetched.
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		shadowOf(wv).getWebViewClient().onPageStarted(wv, location, null);
	}

	private static boolean send(final Activity editor, final Result r) {
		editor.findViewById(R.id.viewTitleBarRight).performClick();
		// Pumps until either callback fires or 10 s pass, and returns false on timeout, which
		// callers assert against.
		return AppHost.runUntil(() -> r.success || r.errorCode != null, 10000);
	}

	@Test
	public void sinaShareLogsInShowsTheNicknameAndPosts() throws Exception {
		Result r = new Result();
		SinaService.share(caller, SINA_KEY, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, "Hello", r);
		// No token is stored yet, so the caller first starts the OAuth screen.
		Activity oauth = AppHost.follow(caller);
		login(oauth);
		Activity editor = AppHost.follow(oauth);
		final TextView account = (TextView) editor.findViewById(R.id.tvAccount);
		// The nickname arrives asynchronously after login, so the test waits up to 10 s for the
		// field to fill.
		assertTrue(AppHost.runUntil(() -> account.getText().length() > 0, 10000));
		assertEquals("weibo_tester", account.getText().toString());

		((EditText) editor.findViewById(R.id.etWeiboContent)).append(" city");
		assertTrue(send(editor, r));
		assertTrue(r.success);
		// The posted status is the share text plus the appended words, which shows that the editor
		// sends its field's contents.
		assertEquals("Hello city", Servers.sns().weiboPosts.get(0)[1]);
	}

	@Test
	public void qzoneShareLogsInAndSendsTheTypedText() throws Exception {
		Result r = new Result();
		TencentService.share(caller, QQ_KEY, CityGuideConfig.APP_REDIRECTURL_TENCENT, "Title", "http://t.example/1", "",
				"Summary", "http://t.example/1.jpg", "Site", "http://t.example", r);
		Activity oauth = AppHost.follow(caller);
		login(oauth);
		// The Tencent screen finishes only after its post-login work, so the test waits for that
		// before following to the editor.
		assertTrue(AppHost.runUntil(() -> oauth.isFinishing(), 10000));
		Activity editor = AppHost.follow(oauth);
		EditText content = (EditText) editor.findViewById(R.id.etWeiboContent);
		// The editor starts out holding the summary argument.
		assertEquals("Summary", content.getText().toString());

		content.setText("Typed");
		assertTrue(send(editor, r));
		assertTrue(r.success);
		Map<String, String> share = Servers.sns().qzoneShares.get(0);
		// The typed text replaces the summary, while the title passes through unchanged.
		assertEquals("Typed", share.get("summary"));
		assertEquals("Title", share.get("title"));
	}

	@Test
	public void tokensTheServerRejectsLogOutAndReportTheirCodes() throws Exception {
		// With a token already stored, no login happens and follow goes straight to the editor.
		SinaPrefs.newInstance(caller).saveOauth2Info("stale", "1900000001", 3600);
		Result sina = new Result();
		SinaService.share(caller, SINA_KEY, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, "Hello", sina);
		Activity editor = AppHost.follow(caller);
		assertTrue(send(editor, sina));
		// A rejected Weibo token is reported as ERROR_WEIBO_EXPIRED_TOKEN, the stored
		// authorization is cleared and the editor finishes.
		assertEquals(Integer.valueOf(SinaShareListener.ERROR_WEIBO_EXPIRED_TOKEN), sina.errorCode);
		assertFalse(SinaService.isAuthorized(caller));
		assertTrue(editor.isFinishing());

		TencentPrefs.newInstance(caller).saveOauth2Info("stale", "", 3600);
		Result qq = new Result();
		TencentService.share(caller, QQ_KEY, CityGuideConfig.APP_REDIRECTURL_TENCENT, "Title", "http://t.example/1", "",
				"Summary", "", "Site", "http://t.example", qq);
		editor = AppHost.follow(caller);
		assertTrue(send(editor, qq));
		// A rejected Tencent token maps to ERROR_TENCENT_USELESS, with the same logout and finish.
		assertEquals(Integer.valueOf(TencentShareListener.ERROR_TENCENT_USELESS), qq.errorCode);
		assertFalse(TencentService.isAuthorized(caller));
		assertTrue(editor.isFinishing());
	}
}
