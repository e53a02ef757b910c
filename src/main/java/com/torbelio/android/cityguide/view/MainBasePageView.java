/*
 * Base for pages shown inside the main activity. It inflates page content into itself and tracks
 * whether the page is selected. It also turns window visibility changes into onWindowVisible and
 * onWindowGone calls. The remaining hooks for creation, destruction, network and login changes are
 * empty here for subclasses to override.
 */
package com.torbelio.android.cityguide.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbelio.android.cityguide.activity.MainActivity;

@SuppressLint("ViewConstructor")
public class MainBasePageView extends FrameLayout {
	private MainActivity mMainActivity;
	private boolean mSelected;

	public MainBasePageView(MainActivity mainActivity) {
		super(mainActivity);
		this.mMainActivity = mainActivity;
	}

	protected MainActivity getMainActivity() {
		return mMainActivity;
	}

	/**
	 * Inflates with this view as root and attaches the result, so the layout's views become
	 * children of this FrameLayout.
	 */
	protected void setContentView(int rid) {
		mMainActivity.getLayoutInflater().inflate(rid, this);
	}

	public void onMainActivityCreate() {

	}

	public void onMainActivityDestory() {

	}

	/**
	 * Only these two calls change mSelected, so isPageSelected reports false until onPageSelected
	 * is first called.
	 */
	public void onPageSelected() {
		mSelected = true;
	}

	public void onPageUnselected() {
		mSelected = false;
	}

	protected boolean isPageSelected() {
		return mSelected;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// INVISIBLE reaches neither hook; only VISIBLE and GONE are mapped, after the superclass
		// has handled the change.
		if (visibility == View.VISIBLE) {
			onWindowVisible();
		} else if (visibility == View.GONE) {
			onWindowGone();
		}
	}

	protected void onWindowVisible() {

	}

	protected void onWindowGone() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/** 网络连接状态变化 */
	public void onNetworkEnabled(Intent intent) {


	};

	/** 用户登录状态变化 */
	public void onUserLoginStateChanged(Intent intent) {


	};
}
