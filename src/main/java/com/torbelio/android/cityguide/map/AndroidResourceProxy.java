package com.torbelio.android.cityguide.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.torbelio.android.cityguide.R;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

/**
 * Looks up the resources named by the {@link ResourceProxy} enums in the application's R classes by field name,
 * falling back to the default implementation when a resource cannot be found.
 */
public class AndroidResourceProxy extends DefaultResourceProxyImpl {

	private final Context mContext;

	public AndroidResourceProxy(final Context pContext) {
		super(pContext);
		mContext = pContext;
	}

	@Override
	public String getString(final ResourceProxy.string pResId) {
		try {
			// The R field name must equal the enum constant name exactly. A missing field throws,
			// and the lookup falls back to the default implementation.
			final int res = R.string.class.getDeclaredField(pResId.name()).getInt(null);
			return mContext.getString(res);
		} catch (final Exception e) {
			return super.getString(pResId);
		}
	}

	@Override
	public Bitmap getBitmap(final ResourceProxy.bitmap pResId) {
		try {
			// Same name lookup as getString. Any failure, including a missing drawable field, uses
			// the default bitmap.
			int res = R.drawable.class.getDeclaredField(pResId.name()).getInt(null);
			return BitmapFactory.decodeResource(mContext.getResources(), res);
		} catch (final Exception e) {
			return super.getBitmap(pResId);
		}
	}

	@Override
	public Drawable getDrawable(final ResourceProxy.bitmap pResId) {
		try {
			int res = R.drawable.class.getDeclaredField(pResId.name()).getInt(null);
			return mContext.getResources().getDrawable(res);
		} catch (final Exception e) {
			return super.getDrawable(pResId);
		}
	}
}
