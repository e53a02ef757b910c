/*
 * A BitmapDrawable that carries its source uri and cache flag and counts references, recycling its
 * bitmap once the count falls to zero or below; views increment when they show it and decrement
 * when they replace it.
 */
package com.torbelio.lib.asyncimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecycleBitmapDrawable extends BitmapDrawable implements RecycleDrawable {

	private String uri = "";
	private int refCount;
	// 是否放置在内存缓存中
	private boolean isCache;

	public RecycleBitmapDrawable(String imageUri, boolean isCache, Bitmap bm) {
		super(bm);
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

	@Override
	public int getByteSize() {
		Bitmap bm = getBitmap();
		// Row bytes times height, or 0 once the bitmap is recycled.
		return bm == null || bm.isRecycled() ? 0 : bm.getRowBytes() * bm.getHeight();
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
	 * A new instance starts at 0, so going from 1 to 0 recycles the bitmap, and a later increment
	 * cannot restore it.
	 */
	private void checkState() {
		if (refCount <= 0) {
			Bitmap bm = getBitmap();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

	@Override
	public int getRefCount() {
		return refCount;
	}

}
