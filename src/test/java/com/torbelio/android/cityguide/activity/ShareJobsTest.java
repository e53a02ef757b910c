/*
 * Drives the app and POI share panels and the share settings. It checks what they hand to WeChat,
 * read from WXAPIFactory.lastReq, the mail and chooser intents they start, and the posts that
 * reach the replacement Weibo and Qzone servers. logIn plays the WebView's part in OAuth by
 * fetching the login page itself and feeding the page-finished and redirect callbacks to the
 * screen's client. send waits out the app's 2 s window for repeated toasts and resets the toasts,
 * so the text it returns is the send's own. tearDown repeats that wait and writes off both
 * accounts, so every test begins unbound.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.sns.activity.SinaOauthActivity;
import com.torbelio.android.sns.activity.SinaService;
import com.torbelio.android.sns.activity.TencentOauthActivity;
import com.torbelio.android.sns.activity.TencentService;
import com.torbelio.android.sns.prefs.SinaPrefs;
import com.torbelio.android.sns.prefs.TencentPrefs;
import com.torbelio.lib.util.EnvironmentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import replacement.Servers;

/**
 * The share panels and the share settings: what they hand to WeChat, the mail and chooser screens, and
 * through OAuth and the editors to the replacement Weibo and QQ servers.
 */
@RunWith(AppTestRunner.class)
public class ShareJobsTest {

	/**
	 * The POI picture address used by the POI tests: cachePicture stores it, and Qzone must
	 * receive it as the image.
	 */
	private static final String	POI_PIC	= "http://open.torbelio.com/pic/poi_101.jpg";

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@After
	public void tearDown() {
		// the app drops a toast equal to one of the last 2 s: that window closes before the looper is reset
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Both accounts are written off so the next test starts with neither service authorized.
		SinaService.writeOffAccount(context());
		TencentService.writeOffAccount(context());
	}

	private static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	private static void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		// A PackageInfo with only the package name is enough for the panel to see WeChat as
		// installed.
		weChat.packageName = "com.tencent.mm";
		shadowOf(context().getPackageManager()).installPackage(weChat);
	}

	private static Intent clickTo(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		// Returns the intent the click started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Follows the click to the OAuth screen and, as the WebView would, reports the login page loaded and
	 * then the redirect it answers with.
	 */
	private static Activity logIn(Activity panel, int viewId, Class<?> oauthScreen) throws Exception {
		panel.findViewById(viewId).performClick();
		Activity oauth = AppHost.follow(panel);
		assertEquals(oauthScreen, oauth.getClass());
		WebView wv = (WebView) oauth.findViewById(com.torbelio.android.sns.R.id.wvOauthPage);
		// The login address the OAuth screen loaded into its WebView.
		String page = shadowOf(wv).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header holds the server's redirect target,
		// which carries the OAuth answer.
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		conn.disconnect();
		// The same order a WebView gives: first the login page finishes, then the redirect starts
		// loading, and that start is what hands the screen its answer.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, location, null);
		return oauth;
	}

	/** Presses the editor's send button and waits for the panel's toast (once an earlier toast's 2 s are over). */
	private static String send(Activity editor) {
		// The 2 s idle closes the window in which the app drops a toast equal to a recent one;
		// after the reset, the latest toast is null until the send shows a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowToast.reset();
		editor.findViewById(com.torbelio.android.sns.R.id.viewTitleBarRight).performClick();
		// The wait's result is ignored: if no toast arrives within 10 s, null is returned and the
		// caller's assertion fails on it.
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareAppHandsItsTextsToWeChatMailAndTheChooser() throws Exception {
		Activity share = AppHost.start(new Intent(context(), ShareAppActivity.class));
		share.findViewById(R.id.tvBtnWeixinFriend).performClick();
		// Before WeChat is installed, the panel only shows the no-WeChat toast.
		assertEquals(share.getString(R.string.toast_no_weixin), ShadowToast.getTextOfLatestToast());

		installWeChat();
		share.findViewById(R.id.tvBtnWeixinFriendQuan).performClick();
		// The moments button sends a text object to the timeline scene.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		String weiboText = "我在用示例城城市指南，景点、餐厅、地图都能离线看：http://www.guide-portal.example/cityguide/sample/";
		assertEquals(weiboText, ((WXTextObject) WXAPIFactory.lastReq.message.mediaObject).text);
		share.findViewById(R.id.tvBtnWeixinFriend).performClick();
		// The friend button sends to scene 0 instead, as a web page object with a URL, a title, a
		// description and a thumbnail.
		assertEquals(0, WXAPIFactory.lastReq.scene);
		assertEquals("http://www.guide-portal.example/cityguide/sample/",
				((WXWebpageObject) WXAPIFactory.lastReq.message.mediaObject).webpageUrl);
		assertEquals("城市指南", WXAPIFactory.lastReq.message.title);
		assertEquals("示例城城市指南：景点、餐厅、离线地图", WXAPIFactory.lastReq.message.description);
		byte[] thumb = WXAPIFactory.lastReq.message.thumbData;
		// The thumbnail bytes decode to a bitmap 150 pixels wide.
		assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());

		Intent mail = clickTo(share, R.id.tvBtnEmail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("推荐示例城城市指南", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is read from the file path of the EXTRA_STREAM URI and must match the
		// sns_app_share resource byte for byte.
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		try (InputStream art = context().getResources().openRawResource(R.drawable.sns_app_share)) {
			assertArrayEquals(art.readAllBytes(), Files.readAllBytes(attached.toPath()));
		}

		Intent chooser = clickTo(share, R.id.tvBtnMore);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a text/plain intent that carries the share text.
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertEquals("我在用示例城城市指南，推荐给你：http://www.guide-portal.example/cityguide/sample/", text.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Not bound yet: OAuth first, then the editors post. Weibo counts an ASCII character as half of one:
	 * 279 of them are 140, where the counter stops the typing and the server still takes the post.
	 */
	@Test
	public void shareAppToSinaAndQzoneBindsThenPostsThroughTheEditors() throws Exception {
		Activity share = AppHost.start(new Intent(context(), ShareAppActivity.class));
		// Once the Sina OAuth succeeds, the OAuth screen opens the editor, which follow then picks
		// up.
		Activity weibo = AppHost.follow(logIn(share, R.id.tvBtnSinaWeibo, SinaOauthActivity.class));
		EditText text = (EditText) weibo.findViewById(com.torbelio.android.sns.R.id.etWeiboContent);
		TextView left = (TextView) weibo.findViewById(com.torbelio.android.sns.R.id.tvWordCount);
		assertEquals("我在用示例城城市指南，景点、餐厅、地图都能离线看：http://www.guide-portal.example/cityguide/sample/", text.getText().toString());
		// 277 ASCII letters count 138.5 and the full-width comma counts 1, so 139.5, which counts
		// as 140 just as 279 ASCII letters do. The counter therefore shows 0 left, and the
		// appended "a" is refused.
		String typed = new String(new char[277]).replace('\0', 'a') + "，";
		text.setText(typed);
		assertEquals("0", left.getText().toString());
		text.append("a");
		assertEquals(typed, text.getText().toString());

		assertEquals(share.getString(R.string.toast_share_success), send(weibo));
		// The latest post holds the typed text at index 1 and a positive number at index 2.
		String[] post = Servers.sns().weiboPosts.get(Servers.sns().weiboPosts.size() - 1);
		assertEquals(typed, post[1]);
		assertTrue(Integer.parseInt(post[2]) > 0);

		Activity oauth = logIn(share, R.id.tvBtnQzone, TencentOauthActivity.class);
		// The Qzone OAuth screen finishes itself after the redirect; up to 10 s is allowed before
		// following it to the editor.
		assertTrue(AppHost.runUntil(oauth::isFinishing, 10000));
		Activity qzone = AppHost.follow(oauth);
		assertEquals(share.getString(R.string.toast_share_success), send(qzone));
		Map<String, String> added = Servers.sns().qzoneShares.get(Servers.sns().qzoneShares.size() - 1);
		// The share sent to Qzone carries the app's title, summary and icon image.
		assertEquals("示例城城市指南，示例城旅行好帮手", added.get("title"));
		assertEquals("示例城的景点、餐厅和离线地图", added.get("summary"));
		assertEquals("http://www.guide-portal.example/cityguide/icon.png", added.get("images"));
	}

	/** The picture as the image cache keeps it once a screen has shown it. */
	private static byte[] cachePicture(String uri) throws Exception {
		// The cache file is named by the URI's hashCode in decimal. Its folder is created if
		// missing, and the bytes are both written and returned so the mail attachment can be
		// compared with them.
		File cached = EnvironmentUtil.getAppPicFile(uri.hashCode() + "");
		cached.getParentFile().mkdirs();
		try (InputStream in = new URL(uri).openStream(); FileOutputStream out = new FileOutputStream(cached)) {
			byte[] pic = in.readAllBytes();
			out.write(pic);
			return pic;
		}
	}

	@Test
	public void sharePoiCarriesThePoiToEachTarget() throws Exception {
		byte[] pic = cachePicture(POI_PIC);
		// A bare Activity, built and set up, starts the share screen through
		// SharePoiActivity.startActivity.
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		SharePoiActivity.startActivity(detail, 101, "钟楼", POI_PIC);
		Activity share = AppHost.follow(detail);

		installWeChat();
		share.findViewById(R.id.tvBtnWeixinFriend).performClick();
		assertEquals("示例城的“钟楼”，来自示例城城市指南", WXAPIFactory.lastReq.message.description);
		Intent mail = clickTo(share, R.id.tvBtnEmail);
		// For a POI, the mail text opens by recommending that POI by name.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐示例城的“钟楼”。"));
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is the cached picture of POI 101.
		assertArrayEquals(pic, Files.readAllBytes(attached.toPath()));
		// another POI mails its own picture
		String otherPic = "http://open.torbelio.com/pic/poi_102.jpg";
		byte[] other = cachePicture(otherPic);
		// The same activity starts a second panel for POI 102; follow takes the intent it started
		// most recently.
		SharePoiActivity.startActivity(detail, 102, "北门", otherPic);
		Intent otherMail = clickTo(AppHost.follow(detail), R.id.tvBtnEmail);
		assertArrayEquals(other, Files.readAllBytes(new File(((Uri) otherMail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));

		Activity weibo = AppHost.follow(logIn(share, R.id.tvBtnSinaWeibo, SinaOauthActivity.class));
		assertEquals(share.getString(R.string.toast_share_success), send(weibo));
		String[] post = Servers.sns().weiboPosts.get(Servers.sns().weiboPosts.size() - 1);
		// The Weibo post for a POI begins with the same recommendation as the mail.
		assertTrue(post[1].startsWith("推荐示例城的“钟楼”") && Integer.parseInt(post[2]) > 0);

		Activity oauth = logIn(share, R.id.tvBtnQzone, TencentOauthActivity.class);
		assertTrue(AppHost.runUntil(oauth::isFinishing, 10000));
		assertEquals(share.getString(R.string.toast_share_success), send(AppHost.follow(oauth)));
		Map<String, String> added = Servers.sns().qzoneShares.get(Servers.sns().qzoneShares.size() - 1);
		// For a POI, Qzone receives the POI's page address and its picture address.
		assertEquals("http://www.guide-portal.example/poi/101/", added.get("url"));
		assertEquals(POI_PIC, added.get("images"));
	}

	@Test
	public void shareSettingsBindThroughOauthAndUnbindAtOnce() throws Exception {
		Activity config = AppHost.start(new Intent(context(), ShareConfigActivity.class));
		TextView sina = (TextView) config.findViewById(R.id.tbBindSinaWeibo);
		// Before binding, the toggle is not selected.
		assertFalse(sina.isSelected());
		logIn(config, R.id.tbBindSinaWeibo, SinaOauthActivity.class);
		assertTrue(sina.isSelected() && SinaService.isAuthorized(context()));
		assertEquals(config.getString(R.string.toast_share_bind_success), ShadowToast.getTextOfLatestToast());
		// Clicking a bound toggle unbinds at once: the toggle clears, the account is no longer
		// authorized, and no screen is started.
		sina.performClick();
		assertFalse(sina.isSelected() || SinaService.isAuthorized(context()));
		assertNull(shadowOf(config).getNextStartedActivity());

		TextView qzone = (TextView) config.findViewById(R.id.tbBindQzone);
		qzone.performClick();
		Activity oauth = AppHost.follow(config);
		WebView wv = (WebView) oauth.findViewById(com.torbelio.android.sns.R.id.wvOauthPage);
		// A redirect carrying error=access_denied gives the bind-failed toast and leaves the
		// toggle unselected.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://www.guide-portal.example?error=access_denied", null);
		assertEquals(config.getString(R.string.toast_share_bind_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(qzone.isSelected());
		logIn(config, R.id.tbBindQzone, TencentOauthActivity.class);
		// Qzone binding completes asynchronously, so the toggle's selection is awaited for up to
		// 10 s.
		assertTrue(AppHost.runUntil(qzone::isSelected, 10000));
		assertEquals(config.getString(R.string.toast_share_bind_success), ShadowToast.getTextOfLatestToast());
	}

	/** Tokens the servers no longer know: Sina's 21327 and Qzone's 100015 get the expired-token toast and unbind. */
	@Test
	public void expiredTokensAreAnsweredWithTheExpiredMessage() {
		Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
		SharePoiActivity.startActivity(detail, 101, "钟楼", null);
		Activity share = AppHost.follow(detail);
		String expired = share.getString(R.string.toast_weibo_token_expired);
		// A token saved with an expiry of 3600 makes the app treat Sina as bound, so the click
		// goes straight to the editor and only the server rejects the token.
		SinaPrefs.newInstance(context()).saveOauth2Info("stale", "1900000001", 3600);
		// clickAnd hands back the panel itself, so follow opens the editor the panel started, with
		// no OAuth step in between.
		assertEquals(expired, send(AppHost.follow(clickAnd(share, R.id.tvBtnSinaWeibo))));
		TencentPrefs.newInstance(context()).saveOauth2Info("stale", "", 3600);
		assertEquals(expired, send(AppHost.follow(clickAnd(share, R.id.tvBtnQzone))));
		// After the expired-token answers, neither account is authorized any more.
		assertFalse(SinaService.isAuthorized(context()) || TencentService.isAuthorized(context()));
	}

	/**
	 * Clicks the view and returns the same activity, so the call can be passed straight to follow.
	 */
	private static Activity clickAnd(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		return activity;
	}
}
