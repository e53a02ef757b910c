/*
 * Checks the city-data queries of CityGuideBusiness and the user marks of UserBusiness against the
 * shipped sample database. setUp copies the database for the current version code before it takes
 * both businesses from the application object, so every test reads the same fixture data. Sorting
 * is checked through DestPoiListAdapter as the list screen runs it, by draining the main looper
 * until its one change notification arrives. The ids helper reduces result lists to POI ids so
 * that content and order can be compared directly.
 */
package com.torbelio.android.cityguide.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.location.Location;
import android.os.Looper;
import android.view.LayoutInflater;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.android.cityguide.adapter.DestPoiListAdapter;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.context.CityGuideContext;
import com.torbelio.android.cityguide.context.SampleCityGuideContext;
import com.torbelio.android.cityguide.db.domain.CityTopic;
import com.torbelio.android.cityguide.db.domain.CityTopicDetail;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.android.cityguide.db.domain.PoiName;
import com.torbelio.android.cityguide.db.domain.TopicPoi;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.http.domain.User;
import com.torbelio.android.cityguide.popwindow.PoiSortTypeWindow;
import com.torbelio.android.cityguide.util.AppInitalUtil;
import com.torbelio.lib.util.AppInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The city data jobs on the shipped city_guide.db, through the businesses that the application
 * class creates, after the copy that LauncherActivity makes on a version's first run.
 */
@RunWith(AppTestRunner.class)
public class CityGuideBusinessTest {

	/**
	 * The application cast to CityGuideContext; both businesses come from it.
	 */
	private CityGuideContext	mApp;
	private CityGuideBusiness	mCityGuide;
	private UserBusiness		mUser;

	@Before
	public void setUp() {
		mApp = (CityGuideContext) RuntimeEnvironment.getApplication();
		// The copy must succeed before the businesses are used, since they read the copied file;
		// asserting here makes a failed copy fail in setUp rather than as wrong query results.
		assertTrue(AppInitalUtil.copyCityGuideDatabase(mApp, AppInfoUtil.getVersionCode(mApp)));
		mCityGuide = mApp.getCityGuideBusiness();
		mUser = mApp.getUserBusiness();
	}

	/**
	 * Keeps the input order, so callers can assert sort order; an empty list gives an empty list.
	 */
	private static List<Integer> ids(List<? extends PoiName> pois) {
		List<Integer> ids = new ArrayList<Integer>();
		for (PoiName poi : pois) {
			ids.add(poi.getId());
		}
		return ids;
	}

	/**
	 * The provider name only labels the fix; only latitude and longitude are set.
	 */
	private static Location at(double lat, double lng) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** Sorts as DestPoiListActivity does (distances and sort off the UI thread) and waits for it. */
	private List<Integer> sorted(List<Poi> pois, int sortType, Location location) throws InterruptedException {
		DestPoiListAdapter adapter = new DestPoiListAdapter(LayoutInflater.from(mApp), sortType);
		// Counts onChanged calls; the loop below waits for the first one and the assertion after
		// it demands exactly one, so a second notification fails the test.
		final AtomicInteger changes = new AtomicInteger();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		// A fresh copy goes in, so sorting it never reorders the caller's list and each call
		// starts from the same order.
		adapter.setData(new ArrayList<Poi>(pois));
		// Starts the distance computation and sort away from the main thread; the result reaches
		// the adapter through the main looper, which the loop below drains.
		adapter.asyncNotifyDataSetChanged(location, true);
		// At most 500 rounds of a 10 ms sleep, about 5 seconds, idling the main looper each round
		// so the posted result is delivered.
		for (int i = 0; i < 500 && changes.get() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, changes.get());
		return ids(adapter.getData());
	}

	@Test
	public void sampleCityStartsWithItsSettingsAndPoisInsideItsBox() {
		// The application must be the sample city's context, since the box bounds checked below
		// come from its config.
		assertTrue(mApp instanceof SampleCityGuideContext);
		List<Poi> pois = mCityGuide.getAllPoisLocUseful(null);
		// More than ten POIs guards against an empty list passing the bounds loop with nothing
		// checked.
		assertTrue(pois.size() > 10);
		for (Poi poi : pois) {
			// The bounds are strict, so a POI exactly on an edge of the box fails; the English
			// name serves as the failure message.
			assertTrue(poi.getNameEn(), poi.getLat() > CityGuideConfig.CITY_AREA_LAT_SOUTH && poi.getLat() < CityGuideConfig.CITY_AREA_LAT_NORTH);
			assertTrue(poi.getNameEn(), poi.getLng() > CityGuideConfig.CITY_AREA_LNG_WEST && poi.getLng() < CityGuideConfig.CITY_AREA_LNG_EAST);
		}
	}

	@Test
	public void categoryListsInTheirThreeSortOrders() throws Exception {
		int[] categories = { PoiCategory.CATEGORY_VIEWSPOT, PoiCategory.CATEGORY_EATERY, PoiCategory.CATEGORY_SHOPPING,
				PoiCategory.CATEGORY_EXPERIENCE, PoiCategory.CATEGORY_TRAFFIC };
		// Each of the five categories must return at least two POIs, and none of them may belong
		// to another category.
		for (int category : categories) {
			List<Poi> pois = mCityGuide.getPoisByCategory(category, null);
			assertTrue(pois.size() >= 2);
			for (Poi poi : pois) {
				assertEquals(category, poi.getCategory().getId());
			}
		}

		// Marks are keyed by the POI id as a string; only 104 is marked, so exactly one sight must
		// report want-go.
		Map<String, UserPoi> wantgo = new HashMap<String, UserPoi>();
		UserPoi mark = new UserPoi();
		mark.setPid(104);
		mark.setWantgo(true);
		wantgo.put("104", mark);
		List<Poi> sights = mCityGuide.getPoisByCategory(PoiCategory.CATEGORY_VIEWSPOT, wantgo);
		for (Poi poi : sights) {
			assertEquals(poi.getId() == 104, poi.isUserWantgo());
		}
		// POI 101 is found by its position in the id list rather than by assuming where it sits.
		assertEquals("景点,城市地标", sights.get(ids(sights).indexOf(101)).getTagText());

		// standing at the temple (104); equal been counts go by grade, equal grades by been count
		Location here = at(30.014, 120.075);
		// Each sort builds its own adapter on a copy of sights, so the three orders are
		// independent of each other.
		assertEquals(Arrays.asList(104, 101, 102, 105, 103, 106), sorted(sights, PoiSortTypeWindow.SORT_TYPE_BEEN_BEST, here));
		assertEquals(Arrays.asList(106, 102, 104, 101, 105, 103), sorted(sights, PoiSortTypeWindow.SORT_TYPE_REMARK_BEST, here));
		// 106 has no usable coordinates, so it comes last
		assertEquals(Arrays.asList(104, 101, 103, 102, 105, 106), sorted(sights, PoiSortTypeWindow.SORT_TYPE_NEAR_BEST, here));
	}

	/**
	 * Arguments are the centre POI, a position, the category and no marks; the centre itself never
	 * appears in the results below.
	 */
	@Test
	public void nearbyPoisWithin3kmWidenedTo5kmWhenFewerThanFive() {
		// sights around 101: 102 at 1 km and 103 at 2 km are too few, so 104 at 4 km joins; 105 at
		// 7 km and 106 without coordinates stay out; most-been first
		assertEquals(Arrays.asList(104, 102, 103), ids(mCityGuide.getNearPoisByCategory(101, 30.05, 120.075, PoiCategory.CATEGORY_VIEWSPOT, null)));
		// food around 201: five within 3 km, so 207 at 4 km stays out
		assertEquals(Arrays.asList(203, 206, 204, 202, 205), ids(mCityGuide.getNearPoisByCategory(201, 30.03, 120.05, PoiCategory.CATEGORY_EATERY, null)));
	}

	@Test
	public void searchByAnyNameMostBeenFirst() {
		// Two hits come back most-been first; an unknown key yields an empty list, not null, since
		// isEmpty is called on it.
		assertEquals(Arrays.asList(101, 105), ids(mCityGuide.getPoiNamesBySearcheKey("TOWER")));
		assertEquals(Arrays.asList(201), ids(mCityGuide.getPoiNamesBySearcheKey("面馆")));
		assertTrue(mCityGuide.getPoiNamesBySearcheKey("nowhere").isEmpty());
	}

	@Test
	public void recommendPageTopicsAndATopicsPois() {
		// Twelve topics in fixed order: the intro first, then nine POI topics whose order numbers
		// 1 to 9 match their positions, then forum and ask.
		List<CityTopic> topics = mCityGuide.getMainRecommendData("示例城").getCityTopics();
		assertEquals(12, topics.size());
		assertEquals(CityTopic.TYPE_INTRO, topics.get(0).getType());
		assertEquals("示例城简介", topics.get(0).getTitle());
		for (int i = 1; i <= 9; i++) {
			assertEquals(CityTopic.TYPE_POI, topics.get(i).getType());
			assertEquals(i, topics.get(i).getOrderNum());
		}
		assertEquals(CityTopic.TYPE_FORUM, topics.get(10).getType());
		assertEquals(CityTopic.TYPE_ASK, topics.get(11).getType());
		assertTrue(topics.get(11).getWebUrl().startsWith("http://"));

		Map<String, UserPoi> wantgo = new HashMap<String, UserPoi>();
		UserPoi mark = new UserPoi();
		mark.setPid(102);
		mark.setWantgo(true);
		wantgo.put("102", mark);
		// Index 1 is the first POI topic; its detail marks want-go from the same kind of
		// string-keyed map.
		CityTopicDetail detail = mCityGuide.getCityTopicDetailByTopicId(topics.get(1).getId(), wantgo);
		assertEquals("城中必游", detail.getTitle());
		assertEquals("assets:///pic/topic.png", detail.getPicHorUri());
		List<TopicPoi> pois = detail.getTopicPois();
		assertEquals(Arrays.asList(101, 102, 201), ids(pois));
		for (TopicPoi poi : pois) {
			assertTrue(poi.getIntroduction().length() > 0);
			assertEquals(poi.getId() == 102, poi.isUserWantgo());
		}
	}

	@Test
	public void newestCommentsOfAPoiAndTheUsersOwnFirst() {
		// Uid 0 with no marks is the logged-out view: three of the POI's four comments, newest
		// first.
		List<PoiComment> newest = mCityGuide.getPoiDetailById(101, 0, null).getComments();
		assertEquals(3, newest.size());
		assertEquals("老李", newest.get(0).getUserName());
		assertEquals("2014-04-02", newest.get(0).getTime());
		assertEquals("Anna", newest.get(1).getUserName());
		assertEquals("背包客", newest.get(2).getUserName());
		assertEquals(4, mCityGuide.getPoiCommentsByPoiId(101).size());

		User user = new User();
		user.setUid(2001);
		user.setUserName("tester");
		mCityGuide.saveUserPoiComment(user, 101, 10, "顶层的风景值得排队。");
		// Asking with uid 2001 puts that user's own comment first; the count and average grade
		// include it.
		assertEquals("tester", mCityGuide.getPoiDetailById(101, 2001, null).getComments().get(0).getUserName());
		assertEquals(5, mCityGuide.getPoiDetailById(101, 2001, null).getCommentCount());
		// stars 8, 6, 10, 6, 10 average 8
		assertEquals(8, mCityGuide.getPoiDetailById(101, 2001, null).getRemarkGrade());

		// editing the comment keeps one comment per user; the own comment comes first, then the
		// others newest first
		mCityGuide.saveUserPoiComment(user, 101, 4, "改一下评分。");
		// Asked as uid 1001, another commenter, that user's comment leads and tester's edited one
		// comes next as the newest of the rest; the total stays 5 because the edit replaced the
		// comment.
		List<PoiComment> forUser = mCityGuide.getPoiCommentsByUidPoiid(1001, 101);
		assertEquals(5, forUser.size());
		assertEquals(1001, forUser.get(0).getUid());
		assertEquals("tester", forUser.get(1).getUserName());
		// The stored star follows the edit, from 10 to 4.
		assertEquals(4, mCityGuide.getPoiCommentByUidPid(2001, 101).getStar());
		assertEquals(5, mCityGuide.getPoiDetailById(101, 2001, null).getCommentCount());
	}

	@Test
	public void wantGoAndBeenMarksOfAUser() {
		// after login: the server's lists replace the user's marks, want-go order kept
		mUser.saveUserFeelingList(7, Arrays.asList(poiMark(104), poiMark(101), poiMark(301)), Arrays.asList(poiMark(101)));
		// 101 sits in both server lists, so it is been and want-go at once; user 8 was never given
		// marks.
		assertTrue(mUser.getUserPoiState(7, 101).isBeen());
		assertTrue(mUser.getUserPoiState(7, 101).isWantgo());
		assertTrue(mUser.getUserWantgoPoisLinkedMap(8).isEmpty());

		// The want-go map is linked, so iterating it keeps the server's order 104, 101, 301.
		List<Poi> wanted = mCityGuide.getPoisByUserWantgo(mUser.getUserWantgoPoisLinkedMap(7));
		assertEquals(Arrays.asList(104, 101, 301), ids(wanted));
		assertTrue(wanted.get(1).isUserBeen());
		assertTrue(!wanted.get(0).isUserBeen());

		// "been" on the user's page: the mark and the POI's been count
		int been = mCityGuide.getPoisByUserWantgo(mUser.getUserWantgoPoisLinkedMap(7)).get(0).getBeenCount();
		// The user's mark and the POI's been count are saved by separate calls on separate
		// businesses; each of the two assertions below needs one of them.
		mUser.saveUserPoiBeen(7, 104, true);
		mCityGuide.savePoiBeenStatus(104, true);
		wanted = mCityGuide.getPoisByUserWantgo(mUser.getUserWantgoPoisLinkedMap(7));
		assertTrue(wanted.get(0).isUserBeen());
		assertEquals(been + 1, wanted.get(0).getBeenCount());

		// Clearing want-go drops 104 from the want-go list but leaves its been mark.
		mUser.saveUserPoiWantgo(7, 104, false);
		assertEquals(Arrays.asList(101, 301), ids(mCityGuide.getPoisByUserWantgo(mUser.getUserWantgoPoisLinkedMap(7))));
		assertTrue(mUser.getUserPoiState(7, 104).isBeen());
	}

	/**
	 * Only the pid is set; which list the mark is passed in decides whether it counts as want-go
	 * or been.
	 */
	private static UserPoi poiMark(int pid) {
		UserPoi mark = new UserPoi();
		mark.setPid(pid);
		return mark;
	}
}
