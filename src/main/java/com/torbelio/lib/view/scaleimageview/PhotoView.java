/*
 * Draws the image through two matrices: a base matrix fits it centred in the padded content area,
 * and the gesture handlers scale and translate a user matrix. After each change the shown
 * rectangle is pushed back to being centred or edge-filling, and base followed by user is set as
 * the image matrix. A new image or a size change recomputes the base and drops the user matrix.
 */
package com.torbelio.lib.view.scaleimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.torbelio.lib.asyncimage.AsyncImageView;

/**
 * 可缩放的异步图片视图：图片居中完整显示（缩放1），双指缩放或双击放大（1-3倍），放大后可拖动<br>
 * 图片能在水平方向继续拖动时{@link #canScrollHorizontally(int)}返回true，因此在ViewPager中先拖动图片，到边缘后才翻页
 */
public class PhotoView extends AsyncImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	/** 把图片居中完整放入视图 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect; the returned object is overwritten on the next call.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamping before zoomTo keeps pinches within 1 to 3; at scale 2.8 a factor of 1.2
				// would give 3.36 and is capped at 3.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoomTo(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!mScaleDetector.isInProgress()) {
					// The distances are the previous position minus the current one, so they are
					// negated to move the image with the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkBoundsAndApply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2 it zooms to 2, otherwise back to 1, so from 3 a double tap returns to
				// the fitted view.
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	/**
	 * 以(focalX, focalY)为中心缩放到scale倍（1为居中完整显示）
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		// Converts an absolute scale to a relative one: going from 1.5 to 2 posts a factor of
		// about 1.33 around the focus point.
		float factor = scale / getScale();
		mSuppMatrix.postScale(factor, factor, focalX, focalY);
		checkBoundsAndApply();
	}

	/**
	 * 当前缩放倍数，1为居中完整显示
	 */
	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reads only the user matrix, so 1 means the fitted size whatever the base scales; scaling
		// is uniform, so X stands for both axes.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Both detectors see every event, and consuming all of them keeps the gesture stream
		// coming to this view.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		// Half a pixel of slack absorbs float rounding, so an image aligned to an edge reports no
		// further scrolling that way.
		return direction < 0 ? rect.left < -0.5f : rect.right > getContentWidth() + 0.5f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/** 重新计算居中完整显示的矩阵，并清除用户的缩放和拖动 */
	private void resetMatrix() {
		// called from the ImageView constructor before the fields are set
		if (mSuppMatrix == null) {
			return;
		}
		mSuppMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getContentWidth();
		int viewHeight = getContentHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			mBaseMatrix.reset();
		} else {
			// CENTER scales uniformly so the whole image fits, then centres it: a 1000 x 500 image
			// in a 400 x 400 area becomes 400 x 200, starting 100 px down.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, viewWidth,
					viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 图片小于视图的方向上居中，大于视图的方向上不留空白 */
	private void checkBoundsAndApply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			mSuppMatrix.postTranslate(boundsOffset(rect.left, rect.right, getContentWidth()), boundsOffset(rect.top, rect.bottom,
					getContentHeight()));
		}
		applyMatrix();
	}

	private static float boundsOffset(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			// Smaller than the view: it is centred, e.g. size 300 in 400 with start 20 gives 50 -
			// 20 = 30.
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			// Larger than the view: a gap at the start is closed by moving back by start, and a
			// gap at the end by moving forward, e.g. end 300 in a 400 view gives 100.
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** 图片在视图中的显示区域，没有图片时为null */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void applyMatrix() {
		setImageMatrix(getDrawMatrix());
	}
}
