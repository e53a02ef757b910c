/*
 * Keeps one child per adapter item: setAdapter moves the data observer to the new adapter and
 * rebuilds, and every later change or invalidation of that adapter rebuilds all children again.
 */
package com.torbelio.lib.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 由适配器填充的LinearLayout：每个数据项一个子视图，全部一次创建，不回收，适合放在ScrollView中的短列表<br>
 * 排列方向由布局的android:orientation决定；适配器数据变化时重建子视图
 */
public class LinearListView extends LinearLayout {

	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its later changes from rebuilding this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillChildren();
	}

	private void fillChildren() {
		removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convertView is passed each time, so the adapter builds a fresh view for
				// every item; with a null adapter the layout is left empty.
				addView(mAdapter.getView(i, null, this));
			}
		}
	}
}
