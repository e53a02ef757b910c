/*
 * Drives the Sina and Tencent OAuth flows without a network. A service call starts a login
 * activity from a plain caller activity; the test builds that activity from the started intent and
 * hands a redirect URL to its WebViewClient's onPageStarted. It then checks the listener's result,
 * whether the screen finished and what the prefs hold. A token in the fragment binds the account,
 * while an error query reports ERROR_OAUTH2_PARSE and leaves the account unbound.
 */
package com.torbelio.android.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.sns.activity.SinaOauthActivity;
import com.torbelio.android.sns.activity.SinaService;
import com.torbelio.android.sns.activity.SinaWeiboSsoActivity;
import com.torbelio.android.sns.activity.TencentOauthActivity;
import com.torbelio.android.sns.activity.TencentService;
import com.torbelio.android.sns.listener.OauthListener;
import com.torbelio.android.sns.prefs.SinaPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Binding through OAuth: the login page's redirect, handed over as the WebView would, decides the
 * result.
 */
@RunWith(AppTestRunner.class)
public class SnsOauthTest {

	/**
	 * Records which callback fired; errorCode stays null until onFailed runs, so "no failure" can
	 * be told apart from a code of 0.
	 */
	private static class Result implements OauthListener {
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

	/**
	 * Context for every service call; its shadow records the intents the services start, and
	 * redirect consumes them.
	 */
	private final Activity	caller	= Robolectric.buildActivity(Activity.class).setup().get();

	/** Starts the login screen the service asked for and hands it the redirect. */
	private Activity redirect(Class<? extends Activity> expected, String url) {
		// getNextStartedActivity removes the intent it returns, so each service call must be
		// matched by exactly one redirect call, in order.
		Intent next = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		Activity oauth = Robolectric.buildActivity(expected, next).setup().get();
		WebView wv = (WebView) oauth.findViewById(R.id.wvOauthPage);
		// Only onPageStarted is called and no page is loaded, so the activity has to act on the
		// URL alone.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		return oauth;
	}

	@Test
	public void sinaTokenRedirectBindsTheAccount() {
		Result r = new Result();
		long before = System.currentTimeMillis();
		SinaService.oauth(caller, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, r);
		Activity oauth = redirect(SinaOauthActivity.class, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA
				+ "#access_token=2.00tok&remind_in=3600&expires_in=3600&uid=1404376560");

		assertTrue(r.success);
		assertTrue(oauth.isFinishing());
		SinaPrefs prefs = SinaPrefs.newInstance(caller);
		assertEquals("2.00tok", prefs.getAccessToken());
		assertEquals("1404376560", prefs.getUid());
		// expires_in is in seconds, so 3600 puts the expiry at least 3,600,000 ms after the time
		// read before the call.
		assertTrue(prefs.getExpiresTime() >= before + 3600 * 1000L);
		assertTrue(SinaService.isAuthorized(caller));

		// With the Weibo client installed the SSO screen binds the same way.
		SinaService.writeOffAccount(caller);
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// With com.sina.weibo installed, the same oauth call starts SinaWeiboSsoActivity, which
		// redirect asserts.
		shadowOf(caller.getPackageManager()).installPackage(weibo);
		Result sso = new Result();
		SinaService.oauth(caller, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, sso);
		redirect(SinaWeiboSsoActivity.class, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA + "#access_token=2.00sso&expires_in=60&uid=7");
		assertTrue(sso.success);
		// The prefs object created before the second bind reports the SSO token.
		assertEquals("2.00sso", prefs.getAccessToken());
	}

	@Test
	public void errorRedirectsFailAndLeaveTheAccountUnbound() {
		Result sina = new Result();
		SinaService.oauth(caller, CityGuideConfig.APP_KEY_WEIBO_SINA, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA, sina);
		Activity oauth = redirect(SinaOauthActivity.class, CityGuideConfig.APP_REDIRECTURL_WEIBO_SINA
				+ "?error_uri=%2Foauth2%2Fauthorize&error=access_denied&error_code=21330");
		// The error redirect carries no token; the listener gets ERROR_OAUTH2_PARSE, not the
		// server's error_code.
		assertEquals(Integer.valueOf(OauthListener.ERROR_OAUTH2_PARSE), sina.errorCode);
		assertTrue(oauth.isFinishing());
		assertFalse(SinaService.isAuthorized(caller));

		Result qq = new Result();
		TencentService.oauth(caller, CityGuideConfig.APP_KEY_TECENT, CityGuideConfig.APP_REDIRECTURL_TENCENT, qq);
		redirect(TencentOauthActivity.class, "http://" + CityGuideConfig.APP_REDIRECTURL_TENCENT + "?error=access_denied");
		assertEquals(Integer.valueOf(OauthListener.ERROR_OAUTH2_PARSE), qq.errorCode);
		assertFalse(TencentService.isAuthorized(caller));
	}
}
