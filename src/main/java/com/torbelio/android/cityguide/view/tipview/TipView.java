/*
 * Shows a tip panel that slides down from just above its resting place and slides back up before
 * turning invisible, and can hide itself after a delay. The two 200 ms animations are built in
 * onFinishInflate, so show and hide need inflation to have finished. The animation listeners keep
 * mHideing and visibility in step, and the end of the slide-in posts mAutoHideRunnable, which
 * calls hide. Clicks on the view are forwarded to the optional OnTipViewClickListener.
 */
package com.torbelio.android.cityguide.view.tipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class TipView extends RelativeLayout {

	private Animation				mEnterAnim;
	private Animation				mExitAnim;
	/**
	 * True only while the exit animation runs, so a second hide during the slide-out does not
	 * restart it.
	 */
	private Boolean					mHideing		= false;

	/**
	 * Auto-hide delay, read when the slide-in ends; zero or negative keeps the tip until hide is
	 * called.
	 */
	private long					mDelayMillis;
	private OnTipViewClickListener	mTipViewClicker;

	public interface OnTipViewClickListener {
		public void onTipViewClick(TipView tipView);
	}

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Calls the superclass directly so the internal forwarding listener is the one attached.
		super.setOnClickListener(mTipViewClickLisn);

		// Y goes from -1 to 0 of the view's own height, so the view starts fully above its place
		// and slides down.
		mEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, // fromXType
				0f, // fromX
				Animation.RELATIVE_TO_SELF, // toXType
				0f, // toX
				Animation.RELATIVE_TO_SELF, // fromYType
				-1f, // fromY
				Animation.RELATIVE_TO_SELF, // toYType
				0f);// toY
		mEnterAnim.setInterpolator(new AccelerateInterpolator());
		mEnterAnim.setDuration(200);
		mEnterAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mHideing = false;
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHideing = false;
				// The delay counts from the end of the slide-in; for show(3000) the tip hides
				// about 3200 ms after show.
				if (mDelayMillis > 0) {
					postDelayed(mAutoHideRunnable, mDelayMillis);
				}
			}
		});

		mExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, // fromXType 
				0f, // fromX
				Animation.RELATIVE_TO_SELF, // toXType
				0f, // toX
				Animation.RELATIVE_TO_SELF, // fromYType
				0f, // fromY
				Animation.RELATIVE_TO_SELF, // toYType
				-1f);// toY
		mExitAnim.setInterpolator(new AccelerateInterpolator());
		mExitAnim.setDuration(200);
		mExitAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mHideing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHideing = false;
				// The view is made invisible here so it does not reappear at its resting place
				// once the animation stops applying.
				if (getVisibility() == View.VISIBLE) {
					setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void setOnTipViewClickListener(OnTipViewClickListener lisn) {
		this.mTipViewClicker = lisn;
	}

	public void show() {
		// -1 turns auto-hide off.
		show(-1);
	}

	public void show(long delayMillis) {
		startAnimation(mEnterAnim);
		// Drops any auto-hide left from an earlier show, so only the newest delay applies.
		removeCallbacks(mAutoHideRunnable);
		this.mDelayMillis = delayMillis;
	}

	public void hide() {
		// Does nothing when the tip is already invisible or sliding out.
		if (getVisibility() == View.VISIBLE && !mHideing) {
			startAnimation(mExitAnim);
			removeCallbacks(mAutoHideRunnable);
		}
	}

	private Runnable	mAutoHideRunnable	= new Runnable() {

										@Override
										public void run() {
											hide();
										}
									};

	private OnClickListener	mTipViewClickLisn	= new OnClickListener() {

													@Override
													public void onClick(View v) {
														if (mTipViewClicker != null) {
															mTipViewClicker.onTipViewClick(TipView.this);
														}
													}
												};

	/**
	 * Lets subclasses forward clicks from child views through the same listener.
	 */
	protected OnClickListener getTipViewOnClickLisn() {
		return mTipViewClickLisn;
	}

}
