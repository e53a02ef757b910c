/*
 * List adapter holding a caller-supplied list by reference; subclasses build row views in
 * createConvertView and bind data in freshConvertView. getView calls freshConvertView for every
 * row, new or recycled. Changing the list through setData, through addAll or directly does not
 * refresh the view; callers must call notifyDataSetChanged themselves.
 */
package com.torbelio.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有数据列表的适配器<br>
 * 默认的{@link #getView}在convertView为null时调用{@link #createConvertView}创建视图，
 * 然后调用{@link #freshConvertView}绑定数据
 * 
 * @param <T>
 */
public abstract class CustomizeAdapter<T> extends BaseAdapter {

	/**
	 * Null when the no-argument constructor is used, so getLayoutInflater can then return null.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Stored as given, not copied; null counts as an empty list.
	 */
	private List<T> mData;

	public CustomizeAdapter() {
	}

	public CustomizeAdapter(LayoutInflater layoutInflater) {
		mLayoutInflater = layoutInflater;
	}

	public CustomizeAdapter(LayoutInflater layoutInflater, List<T> data) {
		mLayoutInflater = layoutInflater;
		mData = data;
	}

	public LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	public List<T> getData() {
		return mData;
	}

	public void setData(List<T> data) {
		mData = data;
	}

	/**
	 * 追加数据到列表尾部，不刷新视图
	 */
	public void addAll(List<T> data) {
		// Created lazily so addAll works after the no-argument constructor; the argument itself
		// must not be null.
		if (mData == null) {
			mData = new ArrayList<T>();
		}
		mData.addAll(data);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	/**
	 * @return 位置越界时返回null
	 */
	@Override
	public T getItem(int position) {
		return position < 0 || position >= getCount() ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position, parent);
		}
		freshConvertView(position, convertView, parent);
		return convertView;
	}

	/**
	 * 创建一个新的列表项视图
	 */
	protected abstract View createConvertView(int position, ViewGroup parent);

	/**
	 * 把position位置的数据绑定到视图
	 */
	protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);
}
