/*
 * Walks the city content screens starting from the main screen. Each test copies the city
 * database, starts MainActivity, taps a tile or button and takes the next screen with follow,
 * which checks its class. What a screen shows is read as visible texts, per row of a ListView or
 * for a whole view, and compared with the rows of the copied database. Screens that are only asked
 * for are read with getNextStartedActivity and never started. After each test the offline queue
 * and the location manager are released and the saved user is cleared. Otherwise a test that signs
 * up would leave a user logged in for the next one.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.android.cityguide.view.CustomViewPager;
import com.torbelio.android.cityguide.view.ReadViewGroup;
import com.torbelio.lib.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import host.AppHost;
import host.LoginStep;
import replacement.Servers;

/**
 * The city content jobs (J9-J16, J29) on the shipped sample city, driven from the main screen as a
 * user would, with the replacement servers running.
 */
@RunWith(AppTestRunner.class)
public class CityContentJobsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@After
	public void release() {
		OfflineTaskManager.releaseInstance();
		QyerLocationManager.releaseInstance();
		AppConfigPrefs.getInstance(app()).clearUserInfo();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen after the splash's database copy. */
	private static MainActivity main() {
		// The copy must succeed before the main screen starts, since its tiles and lists come from
		// this database.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(app(), AppInfoUtil.getVersionCode(app())));
		return AppHost.start(new Intent(app(), MainActivity.class));
	}

	private static void tapTile(Activity main, int row, int tile) {
		main.findViewById(row).findViewById(tile).findViewById(R.id.ivRecommondMask).performClick();
	}

	/**
	 * Takes the screen the last click asked for and fails unless its class is exactly the expected
	 * one; a subclass does not pass.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Activity next = AppHost.follow(from);
		assertEquals(expected, next.getClass());
		return expected.cast(next);
	}

	/** The screen the activity asked for last, without starting it. */
	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static List<String> texts(View view) {
		return AppHost.visibleTexts(view);
	}

	/**
	 * Only the rows now laid out as children are read, not the whole adapter. Rows without the
	 * given view are skipped.
	 */
	private static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(id);
			if (tv != null) {
				texts.add(tv.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Unlike rowTexts, this reads every adapter item, laid out or not. Two calls can then be
	 * compared for the same data objects.
	 */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(list.getItemAtPosition(i));
		}
		return items;
	}

	/** Signs a user up through the register screen, which logs the user in; returns the uid. */
	private static int signUp(String name) {
		// A suffix from System.nanoTime() modulo 100000 keeps names apart across tests sharing the
		// servers. For example, 1234567890123 gives "lister90123".
		return LoginStep.login(app(), name + System.nanoTime() % 100000, "secret1");
	}

	private static PoiDetailActivity poiDetail(Activity from, int poiId) {
		// The detail screen is asked for from the given screen, which must be a BaseActivity, and
		// then followed.
		PoiDetailActivity.startActivity((BaseActivity) from, poiId, true);
		return follow(from, PoiDetailActivity.class);
	}

	@Test
	public void j9CityIntroductionSectionsAndPopup() {
		Activity main = main();
		tapTile(main, R.id.llOut0, R.id.iv0);
		CityIntroductionActivity intro = follow(main, CityIntroductionActivity.class);
		ViewPager pager = ((CustomViewPager) intro.findViewById(R.id.homeViewPager)).getPageContentView();
		// The section list exists only once the intro page is built, so the test waits for it
		// before reading.
		AppHost.runUntil(() -> intro.findViewById(R.id.llvIntroductionDiv) != null, 20000);
		ListView sections = (ListView) intro.findViewById(R.id.llvIntroductionDiv);
		assertEquals(Arrays.asList("示例城简介"), texts(intro.getTitleBarView()));
		assertEquals(Arrays.asList("导览", "餐饮", "住宿", "购物"), rowTexts(sections, R.id.tvIntrodutionTitle));
		// the home page, then each short section on one reading page
		assertEquals(1 + 4, pager.getAdapter().getCount());

		// Tapping the third section, index 2, moves the pager to page 3. The page is one past the
		// index because page 0 is the home page.
		sections.performItemClick(sections.getChildAt(2), 2, 2);
		assertEquals(3, pager.getCurrentItem());
		View sort = intro.getTitleBarRightView();
		assertTrue(sort.isShown());
		sort.performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView popupList = (ListView) popup.getContentView().findViewById(R.id.lvContent);
		// The popup's first entry takes the pager to page 1, the first section, and closes the
		// popup.
		popupList.performItemClick(popupList.getChildAt(0), 0, 0);
		assertEquals(1, pager.getCurrentItem());
		assertFalse(popup.isShowing());
	}

	@Test
	public void j10TopicFromItsTileWithItsPoisWantToAndMap() {
		Activity main = main();
		tapTile(main, R.id.llOut0, R.id.iv1);
		CitySubjectDetailActivity topic = follow(main, CitySubjectDetailActivity.class);
		// The first tile of the first row passes topic id 1 to the topic screen.
		assertEquals(1, topic.getIntent().getIntExtra(CitySubjectDetailActivity.EXTRA_INTEGER_ID, 0));
		List<String> shown = texts(topic.getWindow().getDecorView());
		// The first four visible texts are the topic title, its count of three places, its lead
		// line and the first place's name.
		assertEquals(Arrays.asList("城中必游", "共3个目的地", "第一次来示例城，这三个地方不能错过。", "钟楼"), shown.subList(0, 4));
		ListView list = (ListView) topic.findViewById(R.id.lvTopicItem);
		// The adapter holds one item more than the three places, so child 1 is the first place
		// row.
		assertEquals(1 + 3, list.getAdapter().getCount());

		View row = list.getChildAt(1);
		// With no user logged in, the want-to button asks for a login instead of marking.
		// Confirming it starts the login screen once the main looper has run.
		row.findViewById(R.id.ivWantTo).performClick();
		AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.login_tip), shadowOf(login).getMessage().toString());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AccountLoginActivity.class.getName(), next(topic).getComponent().getClassName());

		row.findViewById(R.id.vTopicItemClick).performClick();
		// The same row's click area opens that place's detail, POI 101.
		assertEquals(101, follow(topic, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
		topic.getTitleBarRightView().performClick();
		Intent map = next(topic);
		assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());
		// The title bar's right button asks for the map, with all three places of the topic in its
		// pois extra.
		assertEquals(3, ((List<?>) map.getSerializableExtra("pois")).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j11CategoryListRowsSortWantToMapAndDetail() {
		// The user is logged in first, so the want-to tap below marks at once instead of asking
		// for a login.
		int uid = signUp("lister");
		Activity main = main();
		main.findViewById(R.id.flBtnViewSpot).performClick();
		DestPoiListActivity list = follow(main, DestPoiListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lvPoi);
		// A position is set before the rows are read, so each row shows its distance. The wait
		// ends when row 1 is laid out with its distance visible.
		AppHost.moveTo(list, 30.05, 120.075);
		AppHost.runUntil(() -> lv.getChildCount() > 2 && lv.getChildAt(1).findViewById(R.id.llDistanceDiv).isShown(), 20000);
		assertEquals(Arrays.asList("南山寺", "景点,寺庙,登山", "200人去过", "4.0km"), texts(lv.getChildAt(1)));
		// The been count must end left of the distance, so the two texts do not overlap. Native
		// graphics mode gives real text widths for this layout check.
		assertTrue(lv.getChildAt(1).findViewById(R.id.tvPoiBeenCount).getRight() <= lv.getChildAt(1).findViewById(R.id.llDistanceDiv).getLeft());

		list.getTitleBarRightView().performClick();
		// The sort popup's nearest button sorts by distance from the set position, which puts 钟楼
		// first.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnNearBest).performClick();
		AppHost.runUntil(() -> rowTexts(lv, R.id.tvPoiName).indexOf("钟楼") == 0, 20000);
		assertEquals(Arrays.asList("钟楼", "北门", "湖心公园"), rowTexts(lv, R.id.tvPoiName).subList(0, 3));
		// the nearest sort follows the user; the rows stay as shown until the sorted list is handed back
		List<Runnable> background = new ArrayList<Runnable>();
		// The async tasks' background work is held in a list instead of being run, so the rows can
		// be read while the new sort is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// At this lower latitude 南山寺 becomes the nearest place.
		AppHost.moveTo(list, 30.014, 120.075);
		List<Object> shown = items(lv);
		// The executor is restored before the held work runs. Running that work alone must not
		// change the adapter's items; the new order appears only once AppHost.runUntil lets the
		// result come back.
		ShadowPausedAsyncTask.reset();
		background.forEach(Runnable::run);
		assertEquals(shown, items(lv));
		AppHost.runUntil(() -> rowTexts(lv, R.id.tvPoiName).indexOf("南山寺") == 0, 20000);
		assertEquals(Arrays.asList("南山寺", "钟楼", "湖心公园"), rowTexts(lv, R.id.tvPoiName).subList(0, 3));

		// Child 2 is by now 钟楼, POI 101. Its want-to button marks it at once for the logged-in
		// user.
		View wantTo = lv.getChildAt(2).findViewById(R.id.ibtnPoiWantgo);
		wantTo.performClick();
		assertTrue(wantTo.isSelected());
		assertTrue(((CityGuideContext) app()).getUserBusiness().getUserPoiState(uid, 101).isWantgo());

		list.getTitleBarRightViewInside().performClick();
		Intent map = next(list);
		assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());
		// Child 3, the third row 湖心公园, opens POI 103.
		lv.getChildAt(3).findViewById(R.id.vClicker).performClick();
		assertEquals(103, follow(list, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
	}

	@Test
	public void j12NearbyPoisOfTheSameCategoryOpenTheTappedRow() {
		PoiDetailActivity detail = poiDetail(main(), 101);
		detail.findViewById(R.id.rlbtnPoiNearViewSpot).performClick();
		NearPoiListActivity near = follow(detail, NearPoiListActivity.class);
		ListView lv = (ListView) near.findViewById(R.id.lvPoi);
		AppHost.runUntil(() -> lv.getChildCount() > 2, 20000);
		assertEquals(Arrays.asList("钟楼", "附近的景点"), texts(near.getTitleBarView()));
		assertEquals(Arrays.asList("南山寺", "北门", "湖心公园"), rowTexts(lv, R.id.tvPoiName).subList(0, 3));

		// A row opens in two ways. The list's item click at position 2 gives 北门, POI 102, and the
		// clicker view of child 1 gives 南山寺, POI 104.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		assertEquals(102, follow(near, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
		lv.getChildAt(1).findViewById(R.id.vClicker).performClick();
		assertEquals(104, follow(near, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
	}

	/** The first page comes without a user action, the next when the list is scrolled to its end. */
	@Test
	public void j13CityHotelsInPagesAndARowOpensItsBookingPage() {
		Activity main = main();
		main.findViewById(R.id.flBtnHotel).performClick();
		DestHotelListActivity hotels = follow(main, DestHotelListActivity.class);
		ListView lv = (ListView) hotels.findViewById(R.id.lvHotel);
		// The first page loads with no scroll. Its 22 items are 20 hotel rows plus one item before
		// them and one after.
		AppHost.runUntil(() -> lv.getCount() > 2, 20000);
		assertEquals(1 + 20 + 1, lv.getCount());
		assertEquals(Arrays.asList("CNY", "680.0", "夜市公寓", "四星级"), texts(lv.getChildAt(1)));

		// Selecting the last item is the scroll to the end that asks for the next page.
		lv.setSelection(lv.getCount() - 1);
		// the sample city has 25 hotels graded 8 or better
		AppHost.runUntil(() -> lv.getCount() > 22, 20000);
		assertEquals(1 + 25 + 1, lv.getCount());

		// Position 1, the first hotel, opens its booking page titled with the hotel's name.
		lv.performItemClick(lv.getChildAt(0), 1, 1);
		BrowserActivity booking = follow(hotels, BrowserActivity.class);
		assertEquals("夜市公寓", booking.getTitleBarMidTextView().getText().toString());
		assertEquals("http://open.torbelio.com/hotel/51011", shadowOf((WebView) booking.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
	}

	@Test
	public void j14PoiDetailShowsTheDatabaseRowsAndItsButtonsReachTheirScreens() {
		int uid = signUp("visitor");
		PoiDetailActivity detail = poiDetail(main(), 101);
		// The photo count showing means the detail has loaded, so all its texts are read at once.
		AppHost.runUntil(() -> detail.findViewById(R.id.tvPoiPhotoCount).isShown(), 20000);
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertEquals(Arrays.asList("钟楼", "Clock Tower"), shown.subList(0, 2));
		assertTrue(shown.containsAll(Arrays.asList("14张照片", "景点,城市地标", "4条点评", "整点时在广场上听钟声最好。", "示例城中心广场1号",
				"地铁1号线中心广场站A出口步行2分钟", "09:00-18:00", "20元", "0571-0000101", "http://open.torbelio.com/site/clocktower")));
		// The comment block is found by its heading. The ten texts after it are three comments,
		// each a date, an author and a text, then the link to all four.
		int comments = shown.indexOf("点评（4）");
		assertEquals(Arrays.asList("2014-04-02", "老李", "晚上的灯光也很漂亮。", "2014-03-02", "Anna", "Great view of the whole city from the top.",
				"2014-02-02", "背包客", "排队半小时才上去，建议早点来。", "查看全部4条点评"), shown.subList(comments + 1, comments + 11));

		// The user is logged in, so both marks go straight to the local state for POI 101.
		detail.findViewById(R.id.cbPoiBeen).performClick();
		detail.findViewById(R.id.cbPoiWant).performClick();
		assertTrue(detail.findViewById(R.id.cbPoiBeen).isSelected() && detail.findViewById(R.id.cbPoiWant).isSelected());
		assertTrue(((CityGuideContext) app()).getUserBusiness().getUserPoiState(uid, 101).isBeen());
		assertTrue(((CityGuideContext) app()).getUserBusiness().getUserPoiState(uid, 101).isWantgo());
		// Each button is paired by index with the screen it must ask for. Only the latest request
		// is read after each click.
		View[] buttons = { detail.findViewById(R.id.btnPoiRemark), detail.findViewById(R.id.vPoiCover), detail.findViewById(R.id.btnGotoPoiComment),
				detail.findViewById(R.id.rlbtnPoiNearEatery), detail.findViewById(R.id.rlbtnPoiNearHotel), detail.getTitleBarRightView(),
				detail.getTitleBarRightViewInside() };
		Class<?>[] screens = { PoiCommentEditActivity.class, PoiPhotoAlbumActivity.class, PoiCommentActivity.class, NearPoiListActivity.class,
				DestHotelListActivity.class, SharePoiActivity.class, MainMapActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			Intent started = next(detail);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		// The landscape qualifier is set and the change is passed in by hand. The screen must then
		// show the ask-the-way panel and hide its title bar.
		RuntimeEnvironment.setQualifiers("+land");
		detail.onConfigurationChanged(detail.getResources().getConfiguration());
		assertEquals(Arrays.asList("请带我去这里", "Clock Tower", "Clock Tower", "钟楼"), texts(detail.findViewById(R.id.flAskTheWayDiv)));
		assertFalse(detail.getTitleBarView().isShown());
	}

	@Test
	public void j15PoiIntroduction() {
		PoiDetailActivity detail = poiDetail(main(), 101);
		// The more-introduction button opens the place's full text, shown whole under its heading.
		detail.findViewById(R.id.btvBtnMoreIntroduction).performClick();
		PoiIntroductionActivity intro = follow(detail, PoiIntroductionActivity.class);
		assertEquals(Arrays.asList("简介", "钟楼建于城市正中心，四面钟盘每到整点鸣响。登上顶层可以看到全城和远处的湖面。"), texts(intro.getWindow().getDecorView()));
	}

	@Test
	public void j16SearchByChineseOrForeignNameOpensThePick() {
		Activity main = main();
		main.findViewById(R.id.ibtnAllDestSearch).performClick();
		View search = shadowOf(app()).getLatestPopupWindow().getContentView();
		EditText key = (EditText) search.findViewById(R.id.etDestSearch);
		ListView lv = (ListView) search.findViewById(R.id.lvPoiList);
		// A fragment of a foreign name finds 北门, and a single Chinese character below finds 钟楼.
		// Each result shows both names of the match.
		key.setText("gate");
		AppHost.runUntil(() -> lv.getChildCount() > 0, 20000);
		assertEquals(Arrays.asList("北门", "North Gate"), texts(lv));
		key.setText("钟");
		// The wait checks for the new match, not just a non-empty list, since the previous result
		// is still shown when the key changes.
		AppHost.runUntil(() -> texts(lv).contains("钟楼"), 20000);
		assertEquals(Arrays.asList("钟楼", "Clock Tower"), texts(lv));
		// Tapping the match opens its detail from the main screen.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(101, follow(main, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
	}

	@Test
	public void j29BrowserLoadsTheSiteNavigatesAndFollowsPoiLinks() {
		PoiDetailActivity detail = poiDetail(main(), 101);
		detail.findViewById(R.id.rlPoiWebSiteDiv).performClick();
		BrowserActivity browser = follow(detail, BrowserActivity.class);
		WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
		String site = "http://open.torbelio.com/site/clocktower";
		// The site row loads the place's website, titled with the place's name.
		assertEquals(site, shadowOf(web).getLastLoadedUrl());
		assertEquals("钟楼", browser.getTitleBarMidTextView().getText().toString());

		// the web engine starts the page, then the user follows a link on it
		shadowOf(web).getWebViewClient().onPageStarted(web, site, null);
		// Two history entries let back and forward each be taken once. Each button's call is
		// counted by the WebView shadow.
		shadowOf(web).pushEntryToHistory(site);
		shadowOf(web).pushEntryToHistory("http://open.torbelio.com/site/other");
		browser.findViewById(R.id.ibtnBack).performClick();
		browser.findViewById(R.id.ibtnForward).performClick();
		browser.findViewById(R.id.ibtnReload).performClick();
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(shadowOf(web).getGoBackInvocations(), shadowOf(web).getGoForwardInvocations(),
				shadowOf(web).getReloadInvocations()));

		// Opening the page outside asks first. After confirming, and once the main looper has run,
		// a VIEW intent for the site address is requested.
		browser.findViewById(R.id.ibtnOutBrowse).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent outside = next(browser);
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(site, outside.getDataString());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "poi://102"));
		assertEquals(102, follow(browser, PoiDetailActivity.class).getIntent().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
	}

	/** Each page holds as many lines as fit; only the first draws the title and so holds fewer. */
	@Test
	public void readingPagesKeepEveryLineInOrderAndTheTitleOnlyOnTheFirst() {
		StringBuilder content = new StringBuilder();
		// 100 numbered lines, each ended by a newline, give the reader a known text to split into
		// pages.
		for (int i = 1; i <= 100; i++) {
			content.append("第" + i + "行\n");
		}
		List<ReadViewGroup.ReadView> pages = new ReadViewGroup(app(), content.toString(), "导览", 480, 800).getReadViews();
		StringBuilder read = new StringBuilder();
		List<Integer> lines = new ArrayList<Integer>();
		for (ReadViewGroup.ReadView page : pages) {
			List<String> drawn = new ArrayList<String>();
			// The canvas records each text instead of drawing it, so the lines of each page can be
			// read back.
			page.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					drawn.add(text);
				}
			});
			// Only the first page starts with the title, which is removed before its lines are
			// counted.
			if (lines.isEmpty()) {
				assertEquals("导览", drawn.remove(0));
			}
			lines.add(drawn.size());
			read.append(String.join("", drawn));
		}
		// Joined in page order, the drawn lines must equal the content without its newlines, so no
		// line is lost, repeated or moved.
		assertEquals(content.toString().replace("\n", ""), read.toString());
		// 800 px high at density 1: 33 lines of 15 + 8 px, 30 below the title
		assertEquals(Arrays.asList(30, 33, 33, 4), lines);
	}
}
