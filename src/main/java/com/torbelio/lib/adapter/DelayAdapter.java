/*
 * Holds back adapter refreshes while an AbsListView is flinging and refreshes once scrolling
 * settles, so item views are not rebuilt during fast scrolls. The adapter itself must be
 * registered as the list's scroll listener. onScrollStateChanged updates the fling flag and then
 * forwards every event to the delegate set through setOnScrollListener.
 */
package com.torbelio.lib.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.List;

/**
 * listview或gridview控件滑动过程中，延迟弹性适配器的显示<br>
 * 避免在listview或gridview快速滑动时，view内容的创建导致fling现象，界面卡滞<br>
 * listview或gridview控件必须调用{@link #setOnScrollListener}来正常使用
 * 
 * @param <T>
 */
public abstract class DelayAdapter<T> extends CustomizeAdapter<T> implements OnScrollListener
{
	/** 是否滑动fling(每次开始滑动，进入fling状态) */
	private boolean					mIsFling;
	/**
	 * Created only below SDK 11 and null otherwise, which turns off the touch-interrupt refresh in
	 * onScrollStateChanged.
	 */
	private Handler					mHandler;
	/**
	 * Receives every scroll callback after this adapter has handled it; null means no delegate.
	 */
	private OnScrollListener		mOnScrollLisn;

	public DelayAdapter()
	{
		super();
		initHandlerBySdkVersion();
	}

	public DelayAdapter(LayoutInflater inflater)
	{
		super(inflater);
		initHandlerBySdkVersion();
	}

	public DelayAdapter(LayoutInflater inflater, List<T> listData)
	{
		super(inflater, listData);
		initHandlerBySdkVersion();
	}

	/** 3.0以下，初始化handler */
	@SuppressLint("HandlerLeak")
	private void initHandlerBySdkVersion()
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
		}
		else
		{
			// A Handler built without a looper binds to the constructing thread's looper, so on
			// old SDKs the adapter must be created on such a thread.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg)
				{
					// The message runs later on the looper, so a fling that starts in between
					// suppresses this refresh.
					if (!mIsFling)
					{
						notifyDataSetChanged();
					}
				}
			};
		}
	}

	/** 判断listview或gridview是否处于快速滑动状态 */
	public boolean isFling()
	{
		return mIsFling;
	}

	/**
	 * listview等控件必须调用此方法设置滑动监听，否则此适配器将不会正常工作<br>
	 * 如果使用了此适配器的控件有设置滑动监听，请调用此适配器的setOnScrollListener方法来设置滑动监听，避免监听的调用冲突<br>
	 */
	public void setOnScrollListener(OnScrollListener scrollLisn)
	{
		mOnScrollLisn = scrollLisn;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			case OnScrollListener.SCROLL_STATE_IDLE:
				mIsFling = false;
				notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// A touch that stops a running fling queues a refresh here; mIsFling is cleared
				// right after, so the flag is normally false by the time the message runs.
				if (mHandler != null && mIsFling)
				{
					mHandler.sendEmptyMessage(0);
				}
				mIsFling = false;
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				mIsFling = true;
				break;
		}

		if (mOnScrollLisn != null)
		{
			mOnScrollLisn.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mOnScrollLisn != null)
		{
			mOnScrollLisn.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
