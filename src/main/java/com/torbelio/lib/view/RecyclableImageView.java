/*
 * Remembers the resource id so that the bitmap it decoded can be dropped on detach and decoded
 * again on attach; drawables set by other means go straight to ImageView.
 */
package com.torbelio.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用于大图的ImageView：{@link #setImageResource(int)}自己解码位图（不经过资源的共享缓存），
 * 离开窗口时回收该位图，重新进入窗口时再次解码
 */
public class RecyclableImageView extends ImageView {

	/** 本视图自己解码并持有的位图 */
	private Bitmap mOwnBitmap;
	private int mResId;

	public RecyclableImageView(Context context) {
		super(context);
	}

	public RecyclableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageResource(int resId) {
		// The old bitmap is recycled only after the new drawable is in place, so the view never
		// holds a recycled bitmap.
		Bitmap oldBitmap = mOwnBitmap;
		mResId = resId;
		mOwnBitmap = BitmapFactory.decodeResource(getResources(), resId);
		if (mOwnBitmap == null) {
			// not a bitmap (e.g. an xml drawable): shown as usual
			super.setImageResource(resId);
		} else {
			super.setImageDrawable(new BitmapDrawable(getResources(), mOwnBitmap));
		}
		recycle(oldBitmap);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-decodes only when a resource was set and its bitmap was dropped; for non-bitmap
		// resources mOwnBitmap stays null, so setImageResource runs again on every attach.
		if (mResId != 0 && mOwnBitmap == null) {
			setImageResource(mResId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mOwnBitmap != null) {
			Bitmap bitmap = mOwnBitmap;
			mOwnBitmap = null;
			// Cleared before recycling so nothing draws the bitmap after it is freed.
			setImageDrawable(null);
			recycle(bitmap);
		}
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
