/*
 * A RelativeLayout that makes itself visible and then, three seconds later, sets its parent view
 * to GONE; each showByAnimation call restarts that countdown. Show and hide animations are loaded
 * from resource ids, and getAnimation reports the stored show animation rather than whatever
 * animation is running on the view. hideByAnimation only makes this view INVISIBLE, and a
 * parent-hiding callback that is already pending stays posted.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

/**
 * 动画View 
 * 不要先调用继承自View 或者ViewGroup的setVisibility， 
 * 而是直接用自定义的showByAnimation()来显示，用hideByAnimation隐藏，
 * 不然未启动动画和执行完毕的动画状态会很多样
 */
public class AnimationView extends RelativeLayout {

	private Animation mShowAnimation;
	private Animation mHideAnimation;

	public AnimationView(Context context) {
		super(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowAnimation(int animRid) {

		mShowAnimation = AnimationUtils.loadAnimation(getContext(), animRid);
	}

	public void setHideAnimation(int hideAnimRid) {
		mHideAnimation = AnimationUtils.loadAnimation(getContext(), hideAnimRid);
	}

	@Override
	public Animation getAnimation() {
		// Returns null until setShowAnimation has been called, whatever animation startAnimation
		// has put on the view.
		return mShowAnimation;
	}

	public void showByAnimation() {
		System.out.println("parent view = "+getParent());
		System.out.println("showByAnimation()..........." + (getVisibility() != VISIBLE));

		if (getVisibility() != VISIBLE) {
			setVisibility(VISIBLE);
		}
		// Removing before posting leaves at most one pending callback: show at 0 ms and again at
		// 2000 ms hides the parent at 5000 ms, not 3000 ms.
		removeCallbacks(mHideCallback);
		postDelayed(mHideCallback, 3000);
		System.out.println("postDelayed 3000...........");

	}

	public void hideByAnimation() {
		boolean visiable = getVisibility() == VISIBLE;
		System.out.println("hideByAnimation visible=" + visiable);
		setVisibility(INVISIBLE);

	}

	private void clearCurrentAnimation() {
		// The show animation is checked first; clearAnimation removes the view's current animation
		// whichever of the two has started.
		if (mShowAnimation != null && mShowAnimation.hasStarted()) {
			clearAnimation();
		} else if (mHideAnimation != null && mHideAnimation.hasStarted()) {
			clearAnimation();
		}
	}

	private Animation.AnimationListener mAnimationLisn = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			System.out.println("onAnimationEnd ...visible=........" + (getVisibility() == VISIBLE));
			System.out.println("animation == mHideAnimation" + (animation == mHideAnimation));

		}
	};

	private Runnable mHideCallback = new Runnable() {

		@Override
		public void run() {
			// Hides the parent, not this view; the parent must be a View or the cast throws, and a
			// null parent throws on the call.
			System.out.println("hide callbck...........");
			((View)getParent()).setVisibility(GONE);
		}

	};

}
