/*
 * Robolectric tests of the weather popup on MainActivity and of the refreshes behind it:
 * connectivity broadcasts, the hourly alarm and the popup's refresh button. Each refresh goes
 * through YahooWeatherAlarmer and stores its result in YahooWeatherPrefs, which the popup reads.
 * The static isUpdating flag shows whether a refresh is running, and the last test parses a
 * YahooWeatherResponse directly. Before each test the prefs hold a single undated entry and alarms
 * fire on their own; after each, the test waits for any refresh to end.
 */
package com.torbelio.android.cityguide.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.http.response.YahooWeatherResponse;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.android.cityguide.receiver.YahooWeatherAlarmer;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import host.AppHost;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The weather popup and its refreshes (J8), and the rules under them: the debounced network callback,
 * the parse of the weather service's answer and the choice of today's entry.
 */
@RunWith(AppTestRunner.class)
public class WeatherJobsTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Sunday is 1; Tuesday (3) gives index 2.
	 */
	private static final int[]	WEEKDAYS	= { R.string.weekday_sun, R.string.weekday_mon, R.string.weekday_tues,
			R.string.weekday_wed, R.string.weekday_thur, R.string.weekday_fri, R.string.weekday_sat };

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	/**
	 * The splash's copy of the city database; no weather stored yet (a list of one undated day); the
	 * device's alarm manager fires the alarms when due.
	 */
	@Before
	public void firstRun() {
		AppInitalUtil.copyCityGuideDatabase(context(), AppInfoUtil.getVersionCode(context()));
		YahooWeatherPrefs.getInstance(context()).saveTodayWeatherInfo(List.of(new YahooWeather()));
		// Scheduled alarms fire once the looper clock reaches them, so idling an hour runs the
		// hourly refresh.
		ShadowAlarmManager.setAutoSchedule(true);
	}

	/** A weather refresh under way ends before the next test (its flag is static). */
	@After
	public void finishRefresh() {
		AppHost.runUntil(() -> !YahooWeatherAlarmer.isUpdating(), 20000);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static MainActivity main() {
		return AppHost.start(new Intent(context(), MainActivity.class));
	}

	/** The system's broadcast of a network change (the network is the device's current one). */
	private static void networkChanged() {
		// The receiver reads whatever network the device currently has, so the tests set it before
		// broadcasting.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * J8: the network's return refreshes the weather from the weather service; the popup, reopened, shows
	 * today, the forecast and the update time; its refresh button spins until the refresh is in; the
	 * hourly refresh follows.
	 */
	@Test
	public void popupShowsTheRefreshedWeatherAndRefreshesIt() {
		MainActivity main = main();
		View button = main.findViewById(R.id.btnTitleBarWeather);
		// an earlier run's weather, shown, then closed before the refresh
		YahooWeather earlier = new YahooWeather();
		// Dated now, so the stored entry counts as today and its range shows as "25° ~ 33°".
		earlier.setDateMillis(System.currentTimeMillis());
		earlier.setLow(25);
		earlier.setHigh(33);
		YahooWeatherPrefs.getInstance(context()).saveTodayWeatherInfo(List.of(earlier));
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(AppHost.visibleTexts(popup.getContentView()).contains("25° ~ 33°"));
		popup.dismiss();
		long earlierUpdate = YahooWeatherPrefs.getInstance(context()).getUpdateTime();
		// A change to a network that is online starts a refresh; this waits until the update time
		// grows.
		networkChanged();
		assertTrue(AppHost.runUntil(() -> YahooWeatherPrefs.getInstance(context()).getUpdateTime() > earlierUpdate, 20000));
		long firstUpdate = YahooWeatherPrefs.getInstance(context()).getUpdateTime();

		button.performClick();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		Calendar today = Calendar.getInstance();
		// Calendar months start at 0, hence the plus one.
		String date = main.getString(R.string.fmt_weather_date, main.getString(WEEKDAYS[today.get(Calendar.DAY_OF_WEEK) - 1]),
				String.valueOf(today.get(Calendar.MONTH) + 1), String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
		String updated = new SimpleDateFormat(main.getString(R.string.fmt_weather_update_time)).format(new Date(firstUpdate));
		List<String> shown = AppHost.visibleTexts(content);
		// The first three texts are the date, the condition and the range from the server's
		// answer; the update time is the last text.
		assertEquals(List.of(date, "局部多云", "19° ~ 27°"), shown.subList(0, 3));
		assertEquals(updated, shown.get(shown.size() - 1));
		ViewGroup forecast = (ViewGroup) content.findViewById(R.id.llvForecast);
		assertEquals(4, forecast.getChildCount());
		// Row 0 is tomorrow. DAY_OF_WEEK is 1-based, so used as an index it already names the next
		// day, and % 7 wraps Saturday (7) to Sunday (0).
		assertEquals(List.of(main.getString(WEEKDAYS[(today.get(Calendar.DAY_OF_WEEK)) % 7]), "18° ~ 28°"),
				AppHost.visibleTexts(forecast.getChildAt(0)));

		View refresh = content.findViewById(R.id.ibtnWeatherFresh);
		refresh.performClick();
		assertEquals(main.getString(R.string.toast_weather_updating), ShadowToast.getTextOfLatestToast());
		// The spinner's animation is set at the click but runs only after a frame is drawn; it is
		// cleared when the refresh is in.
		assertNotNull(refresh.getAnimation());
		drawFrame(content);
		assertTrue(AppHost.runUntil(() -> refresh.getAnimation() == null, 20000));

		// an hour on, the alarm refreshes the weather again and the popup shows the new update time
		long secondUpdate = YahooWeatherPrefs.getInstance(context()).getUpdateTime();
		// Moves the clock an hour so the auto-scheduled alarm fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertTrue(AppHost.runUntil(() -> YahooWeatherPrefs.getInstance(context()).getUpdateTime() > secondUpdate, 20000));
		// One more pass lets the popup redraw the new time before it is read.
		AppHost.runUntil(() -> true, 0);
		String later = new SimpleDateFormat(main.getString(R.string.fmt_weather_update_time))
				.format(new Date(YahooWeatherPrefs.getInstance(context()).getUpdateTime()));
		assertEquals(later, AppHost.visibleTexts(content).get(AppHost.visibleTexts(content).size() - 1));
	}

	/** A frame drawn, as the display would: the spinner's animation starts running. */
	private static void drawFrame(View content) {
		View root = content.getRootView();
		// Math.max keeps the bitmap at least 1×1 for a root view that has not been laid out.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Network changes reach the main screen 500 ms after the last of a burst, once (the title bar then
	 * refreshes the weather); a change that leaves no network does not.
	 */
	@Test
	public void networkChangesAreDebounced() {
		main();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A change that leaves no network: after a full second, still no refresh.
		shadowOf(cm).setActiveNetworkInfo(null);
		networkChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(YahooWeatherAlarmer.isUpdating());

		shadowOf(cm).setActiveNetworkInfo(online);
		// The second broadcast, 400 ms after the first, restarts the wait. At 800 ms there is
		// nothing, and the refresh starts at 900 ms, which is 500 ms after the last broadcast.
		networkChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		networkChanged();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(YahooWeatherAlarmer.isUpdating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(YahooWeatherAlarmer.isUpdating());
	}

	/**
	 * The weather service's answer: the forecast of the condition's day gives today's low and high, with
	 * the condition's code and temperature; earlier days are skipped, later ones follow in order. Stored,
	 * today is entry 0 and the later days the rest.
	 */
	@Test
	public void todayIsTheForecastOfTheConditionsDay() throws Exception {
		// One condition, then forecasts for the day before it, its own day and the day after.
		String xml = "<query><results><channel><item>"
				+ "<condition code=\"30\" date=\"Tue, 13 Jan 2015 3:00 pm CST\" temp=\"24\" text=\"Partly Cloudy\"/>"
				+ "<forecast code=\"11\" date=\"12 Jan 2015\" day=\"Mon\" high=\"20\" low=\"10\" text=\"Showers\"/>"
				+ "<forecast code=\"32\" date=\"13 Jan 2015\" day=\"Tue\" high=\"27\" low=\"19\" text=\"Sunny\"/>"
				+ "<forecast code=\"26\" date=\"14 Jan 2015\" day=\"Wed\" high=\"23\" low=\"16\" text=\"Cloudy\"/>"
				+ "</item></channel></results></query>";
		YahooWeatherResponse resp = new YahooWeatherResponse();
		resp.setDataFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertTrue(resp.isValid());
		YahooWeatherPrefs prefs = YahooWeatherPrefs.getInstance(context());
		prefs.saveTodayWeatherInfo(resp.getWeatherList());

		SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
		YahooWeather today = prefs.getFirstDayWeather();
		assertEquals(day.parse("13 Jan 2015").getTime(), today.getDateMillis());
		// Code 30 and temperature 24 come from the condition, and low 19 and high 27 from its
		// day's forecast; that forecast's own code, 32, is not used.
		assertEquals(List.of(30, 24, 19, 27), List.of(today.getCode(), today.getTemperature(), today.getLow(), today.getHigh()));
		List<YahooWeather> later = prefs.getOtherDaysWeather();
		assertEquals(1, later.size());
		assertEquals(day.parse("14 Jan 2015").getTime(), later.get(0).getDateMillis());
		// The day before is dropped, and the day after keeps its own code, low and high.
		assertEquals(List.of(26, 16, 23), List.of(later.get(0).getCode(), later.get(0).getLow(), later.get(0).getHigh()));

		// a forecast before any condition makes no valid answer
		YahooWeatherResponse bad = new YahooWeatherResponse();
		// The regex strips the condition element, so a forecast comes first.
		bad.setDataFromStream(new ByteArrayInputStream(xml.replaceFirst("<condition[^>]*>", "").getBytes(StandardCharsets.UTF_8)));
		assertFalse(bad.isValid());
	}
}
