/*
 * Lays out a LoadMoreListView under Robolectric and records each load-more callback: the first
 * layout asks for a load by itself with touch false, a repeat layout with no new rows asks for
 * none, and adding rows asks again.
 */
package com.torbelio.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.torbelio.android.cityguide.AppTestRunner;
import com.torbelio.lib.view.Listview.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewTest {

	/**
	 * One entry per callback, holding its touch flag; the size is the number of loads asked for.
	 */
	private final List<Boolean> calls = new ArrayList<Boolean>();

	@Test
	public void firesFirstLoadOnLayout_thenOnlyWhenNewItemsReachTheEnd() {
		Application app = RuntimeEnvironment.getApplication();
		LoadMoreListView list = new LoadMoreListView(app);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		// Added before setAdapter, since on Android before 4.4 addFooterView after setAdapter
		// throws.
		list.addFooterView(new View(app));
		list.setAdapter(adapter);
		list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(AbsListView view, boolean touch, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				calls.add(touch);
			}
		});

		layout(list);
		assertEquals(1, calls.size());
		assertFalse(calls.get(0));

		// a failed load changes nothing: no new request by itself
		layout(list);
		assertEquals(1, calls.size());

		adapter.add("hotel 1");
		adapter.add("hotel 2");
		layout(list);
		assertEquals(2, calls.size());
	}

	/**
	 * Measures and lays out at exactly 480×800, so each call is a full layout pass with no window;
	 * requestLayout first makes measure run again even though the specs have not changed.
	 */
	private static void layout(View view) {
		view.requestLayout();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800,
				View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}
}
