/*
 * Draws a circle of 100 px radius around one geo point: a faint blue fill, then a more opaque blue
 * outline. setGeoPoint chooses the point, nothing is drawn while it is null, and disabling the
 * overlay clears it.
 */
package com.torbelio.android.cityguide.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class PoiInfoBarOverlay extends Overlay {

	private final Paint	mPaint			= new Paint();
	/**
	 * Reused on each draw to hold the point's pixel position instead of allocating a new one.
	 */
	private final Point	screenCoords	= new Point();
	private GeoPoint	mGeoPoint;

	public PoiInfoBarOverlay(final Context pContext, final ResourceProxy pResourceProxy) {
		super(pResourceProxy);

		setPaintAttr();
	}

	public PoiInfoBarOverlay(final Context pContext) {
		this(pContext, new DefaultResourceProxyImpl(pContext));
	}

	private void setPaintAttr() {
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.BLUE);
		mPaint.setAntiAlias(true);
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.mGeoPoint = geoPoint;

	}

	@Override
	protected void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {

		// The shadow pass draws nothing.
		if (!shadow && mGeoPoint != null) {
			final MapView.Projection projection = mapView.getProjection();

			projection.toMapPixels(mGeoPoint, screenCoords);

			mPaint.setAntiAlias(false);
			// setAlpha changes the alpha of the shared paint color: 30 of 255 for the fill, 150
			// for the outline. Both passes share one Paint, so each one sets its own
			// anti-aliasing, alpha and style.
			mPaint.setAlpha(30);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(screenCoords.x, screenCoords.y, 100, mPaint);

			mPaint.setAntiAlias(true);
			mPaint.setAlpha(150);
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(screenCoords.x, screenCoords.y, 100, mPaint);
		}

	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		if (!pEnabled)
			this.mGeoPoint = null;
	}

}
