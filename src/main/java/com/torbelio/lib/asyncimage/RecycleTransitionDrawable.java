/*
 * A TransitionDrawable with the same uri, cache flag and reference count as RecycleBitmapDrawable,
 * whose size and recycling cover every BitmapDrawable layer. AsyncImageView starts its 200 ms
 * transition after showing a freshly loaded one.
 */
package com.torbelio.lib.asyncimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class RecycleTransitionDrawable extends TransitionDrawable implements RecycleDrawable {

	private String uri = "";
	private int refCount;
	private boolean isCache;

	public RecycleTransitionDrawable(String imageUri, boolean isCache, Drawable[] drawables) {
		super(drawables);
		setUri(imageUri);
		setCache(isCache);
	}

	@Override
	public void setUri(String uri) {
		this.uri = uri == null ? "" : uri;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	@Override
	public boolean isCache() {
		return isCache;
	}

	/**
	 * Sums row bytes times height over bitmap layers, skipping other layers and recycled bitmaps;
	 * a layer with 400 row bytes and 100 rows adds 40000, and a non-bitmap layer adds 0.
	 */
	@Override
	public int getByteSize() {
		int size = 0;
		for (int i = 0; i < this.getNumberOfLayers(); i++) {
			Drawable d = this.getDrawable(i);
			if (!(d instanceof BitmapDrawable)) {
				continue;
			}
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			if (bm == null || bm.isRecycled()) {
				continue;
			}
			size += bm.getRowBytes() * bm.getHeight();
		}
		return size;
	}

	@Override
	public void refCountAdd1() {
		refCount++;
		checkState();
	}

	@Override
	public void refCountMinus1() {
		refCount--;
		checkState();
	}

	/**
	 * At zero or below, recycles the bitmap of each bitmap layer not already recycled.
	 */
	private void checkState() {
		if (refCount <= 0) {
			for (int i = 0; i < this.getNumberOfLayers(); i++) {
				Drawable d = this.getDrawable(i);
				if (!(d instanceof BitmapDrawable)) {
					continue;
				}
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				if (bm == null || bm.isRecycled()) {
					continue;
				}
				bm.recycle();
			}
		}
	}

	@Override
	public int getRefCount() {
		return refCount;
	}
}
