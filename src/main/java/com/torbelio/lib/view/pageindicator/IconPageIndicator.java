/*
 * Binds to one ViewPager by taking over its page change listener. Page selections update the
 * selected icon and scroll it into view, and every page event is then passed on to the listener
 * set on the indicator. Icons are rebuilt from the adapter whenever notifyDataSetChanged is
 * called.
 */
package com.torbelio.lib.view.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 每页一个图标的页面指示器：图标由ViewPager的适配器（须实现{@link IconPagerAdapter}）给出，
 * 当前页的图标处于selected状态
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * The single child of the scroll view; it holds one ImageView per page, in adapter order.
	 */
	private final IcsLinearLayout mIconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new IcsLinearLayout(context, 0);
		addView(mIconsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, not even a rebuild.
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener set on the pager itself, so other code should listen through
		// this indicator's setOnPageChangeListener.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
			// Indexes outside the icon range leave every icon unselected.
			mIconsLayout.getChildAt(i).setSelected(i == item);
		}
		if (item >= 0 && item < mIconsLayout.getChildCount()) {
			// keep the selected icon in the middle when the icons are wider than the view
			View icon = mIconsLayout.getChildAt(item);
			// Example: in a 300 px wide view, an icon 50 px wide at left 400 scrolls to 400 - 125
			// = 275; HorizontalScrollView clamps the value to its range.
			smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 按适配器的页数重建图标
	 */
	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		// Needs a bound pager; the adapter is cast, so one that does not implement
		// IconPagerAdapter throws ClassCastException.
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			mIconsLayout.addView(icon);
		}
		// Reapplies the selection to the new icons, using the pager's current page.
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
