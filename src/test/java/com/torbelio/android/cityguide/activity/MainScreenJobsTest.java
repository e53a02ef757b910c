/*
 * Tests the intro pager, MainActivity's three pages and title bar, and HomeActivity. Every test
 * starts from a logged-out first run with the city database copied, one weather entry stored,
 * storage mounted and alarms firing when due. The screens a click asks for are checked by short
 * class name or extras, not started. State the screens share, the offline queue and the weather
 * refresh, is ended after each test. Network and position changes go through the connectivity
 * shadow, a connectivity broadcast and AppHost.moveTo.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.OfflineTaskDao;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.android.cityguide.receiver.YahooWeatherAlarmer;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.android.cityguide.view.CustomViewPager;
import com.torbelio.lib.util.AppInfoUtil;

import java.time.Duration;
import java.util.List;

import host.AppHost;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The intro pager, the main screen with its pages and title bar, and the home pager (J2-J7, J36). */
@RunWith(AppTestRunner.class)
public class MainScreenJobsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	/**
	 * A first run logged out: the splash's copy of the city database, no weather stored yet (a list of one
	 * undated day); a device with its sdcard in, where the image loader keeps the pictures, whose alarm
	 * manager fires the alarms when due.
	 */
	@Before
	public void firstRun() {
		AppInitalUtil.copyCityGuideDatabase(context(), AppInfoUtil.getVersionCode(context()));
		// the queue's table made here first: the queue's thread and a test opening it at once would both make it
		new OfflineTaskDao(context()).getPoiOfflineTaskCount(0);
		AppConfigPrefs.getInstance(context()).clearUserInfo();
		YahooWeatherPrefs.getInstance(context()).saveTodayWeatherInfo(List.of(new YahooWeather()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAlarmManager.setAutoSchedule(true);
	}

	/** The offline queue released and a weather refresh under way ended before the next test (both are static). */
	@After
	public void releaseQueue() {
		OfflineTaskManager.releaseInstance();
		// A refresh started in one test, for example by the weather button, may still be running
		// when that test ends.
		AppHost.runUntil(() -> !YahooWeatherAlarmer.isUpdating(), 20000);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static MainActivity main() {
		return AppHost.start(new Intent(context(), MainActivity.class));
	}

	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// The short name is relative to the package, so the expected values start with
		// ".activity.".
		return next == null ? null : next.getComponent().getShortClassName();
	}

	private static List<String> texts(View v) {
		return AppHost.visibleTexts(v);
	}

	/** J2: four pages with their icons, the arrow hidden on the last; Skip and Login both lead to Main. */
	@Test
	public void introPagerLeadsToMainBySkipOrLogin() {
		AdvertActivity advert = AppHost.start(new Intent(context(), AdvertActivity.class));
		ViewPager pager = (ViewPager) advert.findViewById(R.id.vpNavImage);
		ViewGroup icons = (ViewGroup) ((ViewGroup) advert.findViewById(R.id.indicator)).getChildAt(0);
		View arrow = advert.findViewById(R.id.ivNavArrow);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, icons.getChildCount());
		// On the last of the four pages, index 3, the arrow hides and the last icon is selected.
		// Back on page 2 the arrow shows again.
		pager.setCurrentItem(3);
		assertEquals(View.INVISIBLE, arrow.getVisibility());
		assertTrue(icons.getChildAt(3).isSelected());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, arrow.getVisibility());

		advert.findViewById(R.id.btnLogin).performClick();
		// Login is started for a result. A cancelled result keeps the intro open; only RESULT_OK
		// goes on to Main and finishes the intro.
		Intent login = shadowOf(advert).getNextStartedActivityForResult().intent;
		assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(advert).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertFalse(advert.isFinishing());
		shadowOf(advert).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(".activity.MainActivity", started(advert));
		assertTrue(advert.isFinishing());
		// going on to Main keeps what the screens share
		OfflineTaskManager queue = OfflineTaskManager.getInstance(context());
		// Destroying the intro after it hands over to Main must not release the shared queue; the
		// same instance comes back afterwards.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(advert);
		assertSame(queue, OfflineTaskManager.getInstance(context()));

		AdvertActivity again = AppHost.start(new Intent(context(), AdvertActivity.class));
		again.findViewById(R.id.btnSkip).performClick();
		assertEquals(".activity.MainActivity", started(again));
		assertTrue(again.isFinishing());
	}

	/** J3: tabs move the pager and swipes check the tabs; one back shows the exit tip, a second within 2 s exits. */
	@Test
	public void tabsAndPagerKeepInStepAndBackTwiceExits() {
		MainActivity main = main();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rgMainTab);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vpCity);
		assertEquals(R.id.rbtnRecommend, tabs.getCheckedRadioButtonId());

		// Tab and pager index match: the third tab is page 2, and moving the pager to page 1
		// checks the second tab.
		main.findViewById(R.id.rbtnUserDest).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(R.id.rbtnAllDest, tabs.getCheckedRadioButtonId());

		// A first back shows the exit tip without finishing.
		back(main);
		assertEquals(main.getString(R.string.toast_exit_tip), ShadowToast.getTextOfLatestToast());
		// 2100 ms passes, more than the 2 s window, so the next back counts as a first one and
		// only shows the tip. The third back comes at once and finishes, which makes two tips in
		// all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	private static void back(Activity a) {
		// A key down and a key up are both sent, as a real press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * J4: the twelve tiles from the database's topics open their screens; the banner, fetched from the
	 * server when the network returns, opens its POI.
	 */
	@Test
	public void recommendTilesAndBannerOpenTheirScreens() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// started offline: the tiles come from the database, the banner waits for the network
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = main();
		View page = ((ViewGroup) main.findViewById(R.id.vpCity)).getChildAt(0);
		List<String> shown = texts(page);
		assertTrue(shown.toString(), shown.containsAll(List.of("示例城简介", "城中必游", "到达与离开", "游记", "问答")));

		tile(main, R.id.llOut0, R.id.iv0).performClick();
		assertEquals(".activity.CityIntroductionActivity", started(main));
		tile(main, R.id.llOut0, R.id.iv1).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(CitySubjectDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra(CitySubjectDetailActivity.EXTRA_INTEGER_ID, -1));
		// The network is restored here, since the browser tiles below open only when online.
		shadowOf(cm).setActiveNetworkInfo(online);
		// the browser tiles open only online
		tile(main, R.id.llOut2, R.id.iv2).performClick();
		Intent notes = shadowOf(main).getNextStartedActivity();
		assertEquals("http://open.torbelio.com/city/forum", notes.getStringExtra(BrowserActivity.EXTRA_STRING_URI));
		assertEquals(main.getString(R.string.fmt_city_forum_travelnote, "示例城"), notes.getStringExtra(BrowserActivity.EXTRA_STRING_TITLE));
		tile(main, R.id.llOut2, R.id.iv3).performClick();
		assertEquals("http://open.torbelio.com/city/ask", shadowOf(main).getNextStartedActivity().getStringExtra(BrowserActivity.EXTRA_STRING_URI));

		final View banner = page.findViewById(R.id.ivIcon);
		assertEquals(View.GONE, banner.getVisibility());
		// A connectivity broadcast tells the screen the network is back; the banner must then
		// become visible.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.runUntil(() -> banner.getVisibility() == View.VISIBLE, 20000));
		// The banner's mask opens the detail of POI 101.
		page.findViewById(R.id.ivIconMask).performClick();
		Intent poi = shadowOf(main).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), poi.getComponent().getClassName());
		assertEquals(101, poi.getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, -1));
	}

	private static View tile(Activity main, int row, int tile) {
		return main.findViewById(row).findViewById(tile).findViewById(R.id.ivRecommondMask);
	}

	/** J5: each category button opens its POI list, the hotel button the hotel list. */
	@Test
	public void allDestinationButtonsOpenTheirLists() {
		MainActivity main = main();
		// Each pair holds a button and the category id its list must receive in the extra.
		int[][] buttons = { { R.id.flBtnViewSpot, 32 }, { R.id.flBtnEatery, 78 }, { R.id.flBtnShopping, 147 },
				{ R.id.flBtnExperience, 148 }, { R.id.flBtnTraffic, 77 } };
		for (int[] b : buttons) {
			main.findViewById(b[0]).performClick();
			Intent list = shadowOf(main).getNextStartedActivity();
			assertEquals(DestPoiListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(b[1], list.getIntExtra(DestPoiListActivity.EXTRA_INTEGER_CATEGORY_ID, -1));
		}
		main.findViewById(R.id.flBtnHotel).performClick();
		assertEquals(".activity.DestHotelListActivity", started(main));
	}

	/** Logs a user in as the login screen leaves it: saved user, the user's want-go marks, the broadcast. */
	private static void logIn(int uid, int... wantgo) {
		AppConfigPrefs.getInstance(context()).saveUserInfo(uid, "traveller", "token" + uid, 3600, "");
		for (int poiId : wantgo) {
			// Each mark is written to the local table before the broadcast, so the screen finds
			// them when it reacts.
			new UserBusiness(context()).saveUserPoiWantgo(uid, poiId, true);
		}
		CityGuideIntent.sendUserLoginedBroadcast(context());
	}

	/**
	 * J6: the want-go list with distances, the empty tip; "been" marks locally, queues the task and shows the
	 * tip that opens the comment editor; the list follows login, marks and logout.
	 */
	@Test
	public void userPoiPageListsWantgoAndMarksBeen() {
		MainActivity main = main();
		main.findViewById(R.id.rbtnUserDest).performClick();
		View tip = main.findViewById(R.id.ivNoUserPoiTip);
		// While logged out, the page shows its empty tip once loaded.
		assertTrue(AppHost.runUntil(() -> tip.getVisibility() == View.VISIBLE, 20000));

		logIn(7, 101, 103);
		final ListView list = (ListView) main.findViewById(R.id.lvUserPoi);
		// After a login with two marks, the adapter holds four items.
		assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 4, 20000));
		// The position set here gives the rows their distances: one shown in metres and one in
		// kilometres.
		AppHost.moveTo(context(), 30.059, 120.075);
		assertTrue(AppHost.runUntil(() -> texts(list).containsAll(List.of("钟楼", "997m", "湖心公园", "2.2km")), 20000));
		assertEquals(View.INVISIBLE, tip.getVisibility());

		// The been button of child 1 marks 钟楼, POI 101, in the local state and queues one offline
		// task for user 7.
		list.getChildAt(1).findViewById(R.id.ibtnPoiBeen).performClick();
		assertTrue(AppHost.runUntil(() -> new OfflineTaskDao(context()).getPoiOfflineTaskCount(7) == 1, 20000));
		assertTrue(new UserBusiness(context()).getUserPoiState(7, 101).isBeen());
		// The comment tip names the marked place. Its button asks for the comment editor for POI
		// 101, for a result.
		View commentTip = main.findViewById(R.id.wctv);
		assertTrue(texts(commentTip).contains("钟楼"));
		commentTip.findViewById(R.id.ibtnShowPoiCommentEditAct).performClick();
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PoiCommentEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(101, edit.getIntExtra(PoiCommentEditActivity.EXTRA_INTEGER_POI_ID, -1));

		// A new mark plus its broadcast adds 北门 to the list without a new login.
		new UserBusiness(context()).saveUserPoiWantgo(7, 102, true);
		CityGuideIntent.sendPoiWantGoBroadcast(context(), 102, true);
		assertTrue(AppHost.runUntil(() -> texts(list).contains("北门"), 20000));

		// Clearing the user and sending the logout broadcast return the page to its empty tip.
		AppConfigPrefs.getInstance(context()).clearUserInfo();
		CityGuideIntent.sendUserLoginOutBroadcast(context());
		assertTrue(AppHost.runUntil(() -> tip.getVisibility() == View.VISIBLE, 20000));
	}

	/** J7: each page's title bar; the weather button's temperature; map, search, settings; the pending-sync badge. */
	@Test
	public void titleBarFollowsThePagesAndItsButtonsOpenTheirScreens() {
		logIn(8, 102);
		// Two want-go tasks for user 8 are waited for in the table before Main starts. They show
		// as the count 2 in the bar on the user page.
		OfflineTaskManager.getInstance(context()).savePoiWantgoTask(8, "token8", 104, true);
		OfflineTaskManager.getInstance(context()).savePoiWantgoTask(8, "token8", 105, true);
		assertTrue(AppHost.runUntil(() -> new OfflineTaskDao(context()).getPoiOfflineTaskCount(8) == 2, 20000));
		MainActivity main = main();
		View bar = main.findViewById(R.id.rlLayoutTitleBar);
		TextView weather = (TextView) main.findViewById(R.id.btnTitleBarWeather);
		assertEquals(List.of("示例城"), texts(bar));

		// The weather button shows the updating toast first, then the temperature once the refresh
		// is done.
		weather.performClick();
		assertEquals(main.getString(R.string.toast_weather_updating), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.runUntil(() -> "24℃".equals(weather.getText().toString()), 20000));

		// On the all-destinations page that page's own title bar shows and the weather button is
		// hidden.
		main.findViewById(R.id.rbtnAllDest).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rlTitleBarAllDest).getVisibility());
		assertFalse(weather.isShown());
		main.findViewById(R.id.ibtnAllDestMap).performClick();
		assertEquals(".activity.MainMapActivity", started(main));
		main.findViewById(R.id.ibtnAllDestSearch).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		main.findViewById(R.id.rbtnUserDest).performClick();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.rlTitleBarAllDest).getVisibility());
		// Back on the user page the pending count appears in the bar. The test waits for the map
		// button to show before clicking it.
		assertTrue(AppHost.runUntil(() -> texts(bar).contains("2"), 20000));
		final View map = main.findViewById(R.id.ibtnUserDestMap);
		assertTrue(AppHost.runUntil(map::isShown, 20000));
		map.performClick();
		assertEquals(".activity.MainMapActivity", started(main));
		main.findViewById(R.id.ibtnUserDestSetting).performClick();
		assertEquals(".activity.MainMoreActivity", started(main));
	}

	/** J36: the home pager holds two main screens, each in its own window. */
	@Test
	public void homePagerHoldsTwoMainScreens() {
		HomeActivity home = AppHost.start(new Intent(context(), HomeActivity.class));
		ViewPager pager = ((CustomViewPager) home.findViewById(R.id.homeViewPager)).getPageContentView();
		assertTrue(AppHost.runUntil(() -> pager.getChildCount() == 2, 20000));
		// Each page has its own activity in the local activity manager, under ids "0" and "1", and
		// both show the city's intro tile.
		assertNotSame(home.getLocalActivityManager().getActivity("0"), home.getLocalActivityManager().getActivity("1"));
		assertTrue(texts(pager.getChildAt(0)).contains("示例城简介"));
		assertTrue(texts(pager.getChildAt(1)).contains("示例城简介"));
	}
}
