/*
 * Measures to five default-size stars with gaps. At draw time it fits the stars to the padded
 * area, builds one star path for that size and stamps it five times, filling each star fully, half
 * or not at all by the clamped rating.
 */
package com.torbelio.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 五角星评分视图，评分为0-10，每1分为半颗星：如7分显示三颗半星<br>
 * 星星在代码中绘制，大小随视图高度，wrap_content时每颗星16dp
 */
public class RatingView extends View {

	private static final int STAR_COUNT = 5;
	private static final int MAX_RATING = STAR_COUNT * 2;
	private static final float DEFAULT_STAR_DP = 16f;
	private static final float STAR_GAP_RATIO = 0.15f;
	private static final int COLOR_ON = 0xFFFF9900;
	private static final int COLOR_OFF = 0xFFD6D6D6;

	private int mRating;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mStarPath = new Path();
	/**
	 * -1 matches no real size, so the first draw always builds the path.
	 */
	private float mStarPathSize = -1;

	public RatingView(Context context) {
		super(context);
	}

	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param rating 0-10，超出范围按边界值显示
	 */
	public void setRating(int rating) {
		rating = Math.max(0, Math.min(MAX_RATING, rating));
		// Unchanged ratings skip the redraw; the initial value is 0, so setRating(0) on a new view
		// does not invalidate.
		if (rating != mRating) {
			mRating = rating;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float starSize = DEFAULT_STAR_DP * getResources().getDisplayMetrics().density;
		// Four gaps of 0.15 star each: at density 2 a star is 32 px and the width is 32 * 5.6 =
		// 179 px plus padding.
		int width = (int) (starSize * (STAR_COUNT + (STAR_COUNT - 1) * STAR_GAP_RATIO)) + getPaddingLeft() + getPaddingRight();
		int height = (int) starSize + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps this size for wrap_content, caps it under AT_MOST and uses the given
		// size under EXACTLY.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The star size is whichever limit is tighter, so stars stay square, start at the left
		// padding and are centred vertically.
		float size = Math.min(height, width / (STAR_COUNT + (STAR_COUNT - 1) * STAR_GAP_RATIO));
		if (size <= 0) {
			return;
		}
		updateStarPath(size);
		float top = getPaddingTop() + (height - size) / 2;
		for (int i = 0; i < STAR_COUNT; i++) {
			float left = getPaddingLeft() + i * size * (1 + STAR_GAP_RATIO);
			// points this star shows: 2 full, 1 half, 0 empty
			int points = Math.max(0, Math.min(2, mRating - i * 2));
			canvas.save();
			canvas.translate(left, top);
			mPaint.setColor(points == 2 ? COLOR_ON : COLOR_OFF);
			canvas.drawPath(mStarPath, mPaint);
			if (points == 1) {
				// The clip is in the translated star coordinates and keeps the left half; restore
				// removes both the clip and the translation before the next star.
				canvas.clipRect(0, 0, size / 2, size);
				mPaint.setColor(COLOR_ON);
				canvas.drawPath(mStarPath, mPaint);
			}
			canvas.restore();
		}
	}

	/** 边长为size的正方形内的五角星 */
	private void updateStarPath(float size) {
		if (size == mStarPathSize) {
			return;
		}
		mStarPathSize = size;
		mStarPath.reset();
		float center = size / 2;
		float outer = size / 2;
		float inner = outer * 0.4f;
		// Ten vertices alternate between the outer and inner radius every 36 degrees, starting
		// straight up at -90 degrees.
		for (int i = 0; i < 10; i++) {
			double angle = Math.PI / 5 * i - Math.PI / 2;
			float r = i % 2 == 0 ? outer : inner;
			float x = center + (float) (r * Math.cos(angle));
			float y = center + (float) (r * Math.sin(angle)) + size * 0.05f;
			if (i == 0) {
				mStarPath.moveTo(x, y);
			} else {
				mStarPath.lineTo(x, y);
			}
		}
		mStarPath.close();
	}
}
