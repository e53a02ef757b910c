/*
 * ViewPager adapter over a list fixed at construction. Each page's view serves as both the page
 * and its key, which lets isViewFromObject compare by identity and destroyItem remove the view by
 * a cast. Subclasses only create the views; adding them to and removing them from the container
 * happens here.
 */
package com.torbelio.lib.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 持有数据列表的ViewPager适配器，每页的视图由{@link #createItem}创建，并由本适配器加入或移出容器
 * 
 * @param <T>
 */
public abstract class CustomizePageAdapter<T> extends PagerAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference; null gives zero pages.
	 */
	private List<T> mData;

	public CustomizePageAdapter(LayoutInflater layoutInflater) {
		mLayoutInflater = layoutInflater;
	}

	public CustomizePageAdapter(LayoutInflater layoutInflater, List<T> data) {
		mLayoutInflater = layoutInflater;
		mData = data;
	}

	public LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	/**
	 * @return 位置越界时返回null
	 */
	public T getItem(int position) {
		return position < 0 || position >= getCount() ? null : mData.get(position);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View item = createItem(container, position);
		// The view is added here, which is why createItem must not add it; a view that already has
		// a parent makes addView throw.
		container.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 创建position位置页面的视图，不要加入container
	 */
	protected abstract View createItem(ViewGroup container, int position);
}
