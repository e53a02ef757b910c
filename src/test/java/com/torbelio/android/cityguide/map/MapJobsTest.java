/*
 * Robolectric tests of MainMapActivity in its two modes: the osmdroid MapView reading tiles from
 * the map.zip written before each test, and the Google map when no zip is present. The helpers do
 * the screen's work. openedMap follows the started activity and waits until the reset button
 * shows. markers reads the first ItemizedIconOverlay. draw renders a frame into a bitmap so the
 * map requests tiles and moves animations on. tap converts a marker's position to view pixels and
 * dispatches a touch down and up.
 */
package com.torbelio.android.cityguide.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.CitySubjectDetailActivity;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.activity.MainMapActivity;
import com.torbelio.android.cityguide.activity.MainMoreActivity;
import com.torbelio.android.cityguide.activity.PoiDetailActivity;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.util.EnvironmentUtil;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.Servers;

/** J17: the city map on the offline map zip that the replacement server serves. */
@RunWith(AppTestRunner.class)
public class MapJobsTest {

	/**
	 * The application under test, set before each test.
	 */
	private CityGuideContext	mApp;

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	/** The city database copied and the offline map downloaded and switched on, as after J18. */
	@Before
	public void offlineMapPresent() throws Exception {
		mApp = (CityGuideContext) RuntimeEnvironment.getApplication();
		// External storage is marked mounted before the zip is written under the app file
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AppInitalUtil.copyCityGuideDatabase(mApp, AppInfoUtil.getVersionCode(mApp)));
		// The server's zip bytes are written straight to map.zip, so no download runs in these
		// tests.
		Files.write(new File(EnvironmentUtil.getAppFileDir(), "map.zip").toPath(), Servers.api().mapZip());
		// With the offline map switched on, the screen uses the osmdroid MapView.
		AppConfigPrefs.getInstance(mApp).setUseOffineMap(true);
	}

	@Test
	public void mainMapShowsTheCityOnZipTilesAndAMarkerTapOpensThePoi() {
		Activity main = AppHost.start(new Intent(mApp, MainActivity.class));
		main.findViewById(R.id.ibtnAllDestMap).performClick();
		MainMapActivity map = openedMap(main);
		MapView mv = mapView(map);
		// All 18 POIs of the city database have a marker.
		assertEquals(18, markers(mv).size());
		// A frame must be drawn before the provider is asked for the visible tiles; the cache is
		// then polled for up to 10 s.
		draw(mv);
		// the tile under the city centre, zoom 12, read from map/12/3414/1689.jpg of the zip
		MapTile centre = new MapTile(12, 3414, 1689);
		assertTrue(AppHost.runUntil(() -> mv.getTileProvider().getMapTile(centre) != null, 10000));

		map.findViewById(R.id.viewTitleBarRight).performClick();
		shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.btnTraffic).performClick();
		// The traffic filter in the title-bar popup leaves only its two markers.
		assertEquals(2, markers(mv).size());

		tap(mv, marker(mv, 502));
		// Idling the looper for a second lets the delayed info bar appear after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("[中心广场地铁站, 交通,地铁, 路线]", AppHost.visibleTexts(map.findViewById(R.id.llPoiInfoBar)).toString());
		map.findViewById(R.id.rlBtnPoiInfoDiv).performClick();
		// getNextStartedActivity consumes the intent, so the route intent below is the next one.
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(502, detail.getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));

		map.findViewById(R.id.rlBtnPoiPath).performClick();
		// The route button asks first. Confirming starts a view intent whose data carries the
		// POI's latitude and longitude, 30.0505 and 120.0765.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=30.0505,120.0765", shadowOf(map).getNextStartedActivity().getDataString());
	}

	/** tiles.json: zooms minzoom to maxzoom + 1, scrolling and my location kept to its bounds, reset to its centre. */
	@Test
	public void zipBoundsAndZoomsHoldTheMapMyLocationAndReset() throws Exception {
		// Releasing the location manager makes this test's moveTo positions the first ones it
		// sees.
		QyerLocationManager.releaseInstance();
		Activity main = AppHost.start(new Intent(mApp, MainActivity.class));
		main.findViewById(R.id.ibtnAllDestMap).performClick();
		MainMapActivity map = openedMap(main);
		MapView mv = mapView(map);
		assertEquals(12, mv.getMinZoomLevel());
		// The maximum is tiles.json's maxzoom plus one, so 15 comes from a maxzoom of 14.
		assertEquals(15, mv.getMaxZoomLevel());
		// In osmdroid's north, east, south, west order, these are tiles.json's bounds.
		assertEquals(new BoundingBoxE6(30.10, 120.15, 30.00, 120.00).toString(), mv.getScrollableAreaLimit().toString());

		AppHost.moveTo(map, 31.2, 121.5);
		map.findViewById(R.id.ibtnMyLocation).performClick();
		// 31.2, 121.5 lies outside the bounds, so the map shows a toast instead of moving.
		assertEquals(map.getString(R.string.map_location_without_cityarea), ShadowToast.getTextOfLatestToast());

		AppHost.moveTo(map, 30.05, 120.09);
		map.findViewById(R.id.ibtnMyLocation).performClick();
		// A location inside the bounds centres the map on it, within 0.001 degree.
		assertTrue(AppHost.runUntil(() -> centredOn(mv, 30.05, 120.09), 5000));
		map.findViewById(R.id.btnResetMap).performClick();
		// The reset centre, 30.05 and 120.075, is also the midpoint of the bounds: (30.00 + 30.10)
		// / 2 and (120.00 + 120.15) / 2.
		assertTrue(AppHost.runUntil(() -> centredOn(mv, 30.05, 120.075), 5000));

		// keys that tiles.json lacks leave the map's own zooms, 10 to 16 + 1
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(EnvironmentUtil.getAppFileDir(), "map.zip")))) {
			zip.putNextEntry(new ZipEntry("map/tiles.json"));
			zip.write("{\"bounds\":[120.00,30.00,120.15,30.10]}".getBytes(StandardCharsets.UTF_8));
		}
		main.findViewById(R.id.ibtnAllDestMap).performClick();
		MapView own = mapView(openedMap(main));
		assertEquals(10, own.getMinZoomLevel());
		// The defaults are 10 to 16, and the maximum again gets one added: 16 + 1 = 17.
		assertEquals(17, own.getMaxZoomLevel());
	}


	/** Draws a frame (which moves an animated map on) and tells whether the centre is within about 2 px. */
	private static boolean centredOn(MapView mv, double lat, double lng) {
		View frame = (View) mv.getParent();
		// The parent frame is drawn so that an animation towards a new centre advances one step
		// before the centre is read.
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		IGeoPoint c = mv.getMapCenter();
		// The E6 values are divided by 1e6 to give degrees, and each axis may differ by less than
		// 0.001.
		return Math.abs(c.getLatitudeE6() / 1e6 - lat) < 0.001 && Math.abs(c.getLongitudeE6() / 1e6 - lng) < 0.001;
	}

	/** Without the offline map the screen runs on the Google map (its stand-in), and offers the download tip. */
	@SuppressWarnings("unchecked")
	@Test
	public void topicMapWithoutTheZipRunsOnTheGoogleMap() {
		AppConfigPrefs.getInstance(mApp).setUseOffineMap(false);
		new File(EnvironmentUtil.getAppFileDir(), "map.zip").delete();
		// With the flag off and both files gone, the screen falls back to the Google map and shows
		// the download tip (domv).
		new File(MainMoreActivity.DOWNLOADED_PATH).delete(); // the same file in a process that runs one app
		Activity topic = AppHost.start(new Intent(mApp, CitySubjectDetailActivity.class).putExtra(CitySubjectDetailActivity.EXTRA_INTEGER_ID, 2));
		topic.findViewById(R.id.viewTitleBarRight).performClick();
		MainMapActivity map = openedMap(topic);
		GoogleMap google = googleMap(map);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : google.getMarkers()) {
			titles.add(marker.getTitle());
		}
		// The topic's three POIs come first in list order, then the user's location marker.
		assertEquals("[湖心公园, 湖鲜酒家, 湖上泛舟, location]", titles.toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.domv).getVisibility());

		// Marker index 2 is the third POI, whose detail id is 401.
		google.tapMarker(google.getMarkers().get(2));
		map.findViewById(R.id.rlBtnPoiInfoDiv).performClick();
		assertEquals(401, shadowOf(map).getNextStartedActivity().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));

		// two places of one name: a marker opens its own
		topic.findViewById(R.id.viewTitleBarRight).performClick();
		// peek leaves the intent in place so that openedMap can follow it; the second POI gets the
		// first one's name before the map opens.
		List<Poi> pois = (List<Poi>) shadowOf(topic).peekNextStartedActivity().getSerializableExtra("pois");
		pois.get(1).setNameCn(pois.get(0).getNameCn());
		MainMapActivity twins = openedMap(topic);
		GoogleMap twinsMap = googleMap(twins);
		twinsMap.tapMarker(twinsMap.getMarkers().get(0));
		twins.findViewById(R.id.rlBtnPoiInfoDiv).performClick();
		// The first marker opens the first POI's id even though its name is shared, so the marker
		// is not matched by name.
		assertEquals(pois.get(0).getId(), shadowOf(twins).getNextStartedActivity().getIntExtra(PoiDetailActivity.EXTRA_INTEGER_POI_ID, 0));
	}

	private static MainMapActivity openedMap(Activity from) {
		final MainMapActivity map = (MainMapActivity) AppHost.follow(from);
		// The reset button appearing is taken as the sign that the map has finished setting up;
		// this waits up to 10 s.
		assertTrue(AppHost.runUntil(() -> map.findViewById(R.id.btnResetMap).getVisibility() == View.VISIBLE, 10000));
		return map;
	}

	private static GoogleMap googleMap(MainMapActivity map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fmt_goole_map)).getMap();
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.mvOsm);
	}

	@SuppressWarnings("unchecked")
	private static List<QyerOverlayItem> markers(MapView mv) {
		// Only the first ItemizedIconOverlay is read; its items are copied in index order, and
		// null is returned when there is none.
		for (Overlay overlay : mv.getOverlays()) {
			if (overlay instanceof ItemizedIconOverlay) {
				ItemizedIconOverlay<QyerOverlayItem> items = (ItemizedIconOverlay<QyerOverlayItem>) overlay;
				List<QyerOverlayItem> list = new ArrayList<QyerOverlayItem>();
				for (int i = 0; i < items.size(); i++) {
					list.add(items.getItem(i));
				}
				return list;
			}
		}
		return null;
	}

	private static QyerOverlayItem marker(MapView mv, int poiId) {
		for (QyerOverlayItem item : markers(mv)) {
			// Linear search by POI id; null when no marker matches.
			if (item.getPoi().getId() == poiId) {
				return item;
			}
		}
		return null;
	}

	/** One frame of the map, as the screen draws it. */
	private static void draw(MapView mv) {
		mv.draw(new Canvas(Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger tap on the marker's icon (its anchor is the bottom centre). */
	private static void tap(MapView mv, QyerOverlayItem item) {
		draw(mv);
		// toMapPixels gives pixels in the map's world space. Adding half the view size and
		// subtracting the scroll turns them into view coordinates, and the 8 px lift moves the
		// point from the bottom anchor up onto the icon.
		Point p = mv.getProjection().toMapPixels(item.getPoint(), null);
		p.offset(mv.getWidth() / 2 - mv.getScrollX(), mv.getHeight() / 2 - mv.getScrollY() - 8);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		// The up event comes 50 ms after the down event at the same point, so it reads as a tap,
		// not a drag.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}
}
