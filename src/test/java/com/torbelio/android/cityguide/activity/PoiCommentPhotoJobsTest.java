/*
 * Drives a POI's comment list, comment editor, photo album and photo browser through their real
 * screens against the replacement servers. Before every test the city database is copied in, and
 * the offline task queue is released both before and after each test, so work queued in one test
 * never runs in the next. The comment test follows the editor the list starts for a result and
 * checks the comment in two places: on the server, and at the head of the list once the result is
 * delivered back by hand. The album test switches the shadow network off and on, pages through the
 * grid, then opens the browser and checks it.
 */
package com.torbelio.android.cityguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.PoiPhotoPageAdapter;
import com.torbelio.android.cityguide.http.domain.PoiPhoto;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.view.scaleimageview.PhotoView;

import java.util.Arrays;

import host.AppHost;
import host.LoginStep;
import replacement.ApiServer;
import replacement.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A POI's comments and editor (J23), its photo album and photo browser (J24), through the screens. */
@RunWith(AppTestRunner.class)
public class PoiCommentPhotoJobsTest {

	@BeforeClass
	public static void startServers() throws Exception {
		// The servers start once for the whole class; comment() later reads the comments they have
		// stored.
		Servers.start();
	}

	/** The city database, as LauncherActivity copies it on a version's first run. */
	@Before
	public void copyCityDatabase() {
		// The current version code goes into the copy call, and a false result fails the test
		// before any screen reads POIs.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(context(), AppInfoUtil.getVersionCode(context())));
	}

	/** The queue is one per process: none is kept from one test to the next. */
	@Before
	@After
	public void releaseQueue() {
		// The queue is a process-wide singleton, so it is dropped here rather than left for the
		// next test.
		OfflineTaskManager.releaseInstance();
		// The condition is true at once and the wait is zero, so this call returns without waiting
		// for anything.
		AppHost.runUntil(() -> true, 0);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent poi(Class<?> screen, int poiId) {
		// The same id goes under both "poiid" and "poi_id", so one intent fits every screen
		// started with it. The two names are the ones the photo browser's bar shows later.
		return new Intent(context(), screen).putExtra("poiid", poiId).putExtra("poi_id", poiId).putExtra("poi_name_cn", "钟楼")
				.putExtra("poi_name_en", "Bell Tower");
	}

	private static void touchUp(View view) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is dispatched, at (10, 10) in the view's own coordinates, with down
		// time and event time both set to now. On the rating bar, this touch-up is what opens the
		// editor.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** J23: rating opens the editor; the comment is saved, listed first and sent to the server. */
	@Test
	public void writeACommentFromTheCommentList() {
		LoginStep.login(context(), "carla", "secret1");
		AppConfigPrefs prefs = AppConfigPrefs.getInstance(context());
		// The preference is saved before the list opens, so it is already set when the comment is
		// sent.
		prefs.saveAsyncDataInWifi(false);
		Activity list = AppHost.start(poi(PoiCommentActivity.class, 101));
		ListView rows = (ListView) list.findViewById(R.id.lvPoiComment);
		TextView tip = (TextView) list.findViewById(R.id.tvRemarkTip);
		assertEquals(context().getString(R.string.remark_add), tip.getText().toString());
		// The adapter counts two rows beyond the comments, so 4 here means four comments for POI
		// 101, and 5 after the new one.
		assertEquals(4, rows.getAdapter().getCount() - 2);

		RatingBar rating = (RatingBar) list.findViewById(R.id.rbRemarkRating);
		rating.setRating(4);
		touchUp(rating);
		// follow opens the activity that the list has just started.
		Activity edit = AppHost.follow(list);
		assertTrue(edit instanceof PoiCommentEditActivity);
		assertEquals(4f, ((RatingBar) edit.findViewById(R.id.rbRemarkRating)).getRating(), 0f);
		((EditText) edit.findViewById(R.id.etPoiComment)).setText("顶层的风景非常值得一看，推荐！");
		edit.findViewById(R.id.btnIssue).performClick();
		assertEquals(context().getString(R.string.toast_comment_success), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		int uid = prefs.getUserUid();
		// The server receives the comment asynchronously, so its store is polled for up to 20000
		// ms.
		assertTrue(AppHost.runUntil(() -> comment(uid, 101) != null, 20000));
		// comment() joins text and star with "|". A bar rating of 4 arrives as star 8, so the
		// server stores twice the bar's value.
		assertEquals("顶层的风景非常值得一看，推荐！|8", comment(uid, 101));

		// The editor's RESULT_OK is handed back by hand, paired with the intent the list started
		// for a result. Only after this does the list show the new comment.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AppHost.runUntil(() -> true, 0);
		assertEquals(5, rows.getAdapter().getCount() - 2);
		// The visible texts at indexes 1 and 2 are the new comment's author and text, right after
		// the first entry, so the new comment heads the list.
		assertEquals(Arrays.asList("carla", "顶层的风景非常值得一看，推荐！"), AppHost.visibleTexts(rows).subList(1, 3));
		assertEquals(context().getString(R.string.remark_edit), tip.getText().toString());
		assertEquals(4f, rating.getRating(), 0f);
	}

	/** The editor's checks: a rating and at least 10 characters, each missing part with its message. */
	@Test
	public void commentEditorChecks() {
		LoginStep.login(context(), "dora", "secret1");
		// Each case is text, rating and expected toast. Empty text with rating 0 and empty text
		// with rating 3 each get their own message. "好地方，值得一去再去。" has 11 characters, so only its
		// missing rating is reported. "好地方。" has 4 characters, under the 10 that are needed.
		Object[][] cases = { { "", 0, R.string.toast_comment_word_0 }, { "", 3, R.string.toast_write_more_than_10_word_comment },
				{ "好地方，值得一去再去。", 0, R.string.toast_rating_0 }, { "好地方。", 3, R.string.toast_comment_word_lessthan_10 } };
		for (Object[] c : cases) {
			// A fresh editor is started for each case, with the logged-in user's uid passed as the
			// "uid" extra.
			Activity edit = AppHost.start(poi(PoiCommentEditActivity.class, 102).putExtra("uid", AppConfigPrefs.getInstance(context())
					.getUserUid()));
			((EditText) edit.findViewById(R.id.etPoiComment)).setText((String) c[0]);
			((RatingBar) edit.findViewById(R.id.rbRemarkRating)).setRating((Integer) c[1]);
			edit.findViewById(R.id.btnIssue).performClick();
			assertEquals(context().getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
			// A failed check shows its toast and leaves the editor open.
			assertFalse(edit.isFinishing());
		}
	}

	/**
	 * J24: opened online, the album's first cells show square pictures; offline it offers a retry;
	 * online it loads the newest photos, older ones when scrolled to the end; a tap opens the browser
	 * on that photo with its author and "n/total".
	 */
	@Test
	public void photoAlbumPagesAndBrowser() {
		// A device with its sdcard in, where the image loader keeps the pictures it fetches.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// online, the first page is asked for as the album opens; its cells show square pictures
		GridView first = (GridView) AppHost.start(poi(PoiPhotoAlbumActivity.class, 101)).findViewById(R.id.gvPhoto);
		// Up to 20 s is allowed for 12 cells to be laid out; the first page is requested as the
		// album opens.
		assertTrue(AppHost.runUntil(() -> first.getChildCount() >= 12, 20000));
		View picture = first.getChildAt(0).findViewById(R.id.ivPhotoCover);
		// A positive width equal to the height means the cell's picture is square.
		assertTrue(picture.getWidth() > 0 && picture.getWidth() == picture.getHeight());

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the album sees no connection and shows its retry layout.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity album = AppHost.start(poi(PoiPhotoAlbumActivity.class, 101));
		View retry = album.findViewById(R.id.rlNetworkbugeiliDiv);
		assertEquals(View.VISIBLE, retry.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, the refresh button loads the first page again.
		album.findViewById(R.id.llBtnFresh).performClick();
		GridView grid = (GridView) album.findViewById(R.id.gvPhoto);
		assertTrue(AppHost.runUntil(() -> grid.getCount() >= 12, 20000));
		// Selecting the last cell scrolls to the end, which loads the older page; 12 plus 2 gives
		// the 14 awaited next.
		grid.setSelection(grid.getCount() - 1);
		assertTrue(AppHost.runUntil(() -> grid.getCount() == 14, 20000));
		assertTrue(retry.getVisibility() != View.VISIBLE);
		// Every id is larger than the one after it, so the photos run newest first, across both
		// pages.
		for (int i = 1; i < 14; i++) {
			assertTrue(((PoiPhoto) grid.getItemAtPosition(i - 1)).getId() > ((PoiPhoto) grid.getItemAtPosition(i)).getId());
		}

		// Position 2 is the third photo, so the browser's bar reads "3/14": position plus one,
		// over the count.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Activity browse = AppHost.follow(album);
		View bar = browse.getWindow().getDecorView();
		assertEquals(Arrays.asList("背包客阿杰", "3/14", "钟楼", "Bell Tower"), AppHost.visibleTexts(bar));
		ViewPager pager = (ViewPager) browse.findViewById(R.id.vpPhoto);
		PhotoView photo = page(pager, 2);
		assertTrue(AppHost.runUntil(() -> photo.getDrawable() != null, 20000));
		// fit is the scale at which the photo first shows; zoomTo(3f, ...) must triple it.
		float fit = scale(photo);
		photo.zoomTo(3f, 0f, 0f);
		assertEquals(3 * fit, scale(photo), 0.001f);
		// Moving to page 3 shows "4/14". The photo on the page left behind is back at fit scale,
		// so leaving a page resets its zoom.
		pager.setCurrentItem(3);
		AppHost.runUntil(() -> true, 0);
		assertEquals(Arrays.asList("Lena", "4/14"), AppHost.visibleTexts(bar).subList(0, 2));
		assertEquals(fit, scale(photo), 0.001f);
	}

	/**
	 * Searches only the pages the pager has already created, matching on the ViewHolder the
	 * adapter keeps as each page's tag. A position with no created page fails the test with an
	 * AssertionError.
	 */
	private static PhotoView page(ViewPager pager, int pos) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			PoiPhotoPageAdapter.ViewHolder vh = (PoiPhotoPageAdapter.ViewHolder) pager.getChildAt(i).getTag();
			if (vh.pos == pos) {
				return vh.pv;
			}
		}
		throw new AssertionError("no page " + pos);
	}

	private static float scale(PhotoView view) {
		// getValues fills all nine entries of the 3x3 matrix. MSCALE_X is the horizontal scale,
		// which the test uses as the zoom level.
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Returns the first stored comment by this user on this POI as "text|star", or null while
	 * there is none, which is the value runUntil polls for.
	 */
	private static String comment(int uid, int poiId) {
		for (ApiServer.Comment c : Servers.api().comments) {
			if (c.uid == uid && c.poiId == poiId) {
				return c.text + "|" + c.star;
			}
		}
		return null;
	}
}
