/*
 * Listens to its own scroll callbacks: the scroll state is recorded, and each onScroll checks
 * whether the last item is visible before passing a request to the listener.
 */
package com.torbelio.lib.view.Listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑动到底部时请求加载更多的ListView<br>
 * 最后一项可见时，若列表项总数与上次请求时不同（包括首次布局，因此列表自己发起第一次加载），
 * 或用户正在滑动，则调用{@link OnLoadMoreListener#onLoadMore}
 */
public class LoadMoreListView extends ListView {

	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Set from onScrollStateChanged; any non-idle state counts as a user scroll.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** 上次请求加载时的列表项总数，-1表示还未请求过 */
	private int mLoadMoreTotal = -1;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean touch = mScrollState != OnScrollListener.SCROLL_STATE_IDLE;
		// Example: with 20 items, first visible 15 and 5 visible, 15 + 5 >= 20, so the end is
		// reached; an empty list never triggers.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// While idle, repeated layouts at the same item count do not ask again; while scrolling at
		// the end every onScroll asks, so the listener may get several requests for one load.
		if (mOnLoadMoreListener != null && atEnd && (touch || totalItemCount != mLoadMoreTotal)) {
			mLoadMoreTotal = totalItemCount;
			mOnLoadMoreListener.onLoadMore(this, touch, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListener {
		/**
		 * @param touch true 由用户滑动触发；false 由列表布局触发
		 */
		public void onLoadMore(AbsListView view, boolean touch, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
