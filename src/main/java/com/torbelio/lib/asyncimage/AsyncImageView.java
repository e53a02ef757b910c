/*
 * An ImageView that shows images loaded through one static AsyncImageLoader shared by every
 * instance, with a default drawable displayed while a load runs. Public set methods forward to
 * setImageFromCache or the private setAsyncImage, which record the request, try the memory cache,
 * and otherwise start an ImageTask whose progress the loader reports back through the
 * ImageCallback methods. A state field (IDLE, RUNNING, FINISHED), mCurrentUri and mImageTask
 * decide whether a new request or a callback still applies. Every image setter adjusts
 * RecycleDrawable reference counts so bitmaps are recycled once no view holds them, and window
 * visibility changes drop or replay the stored request.
 */
package com.torbelio.lib.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torbelio.lib.asyncimage.AsyncImageLoader.ImageCallback;
import com.torbelio.lib.asyncimage.AsyncImageLoader.ImageTask;

import java.io.File;

/**
 * Implements ImageCallback so the shared loader can report a task back to this view; mImageTask
 * marks which task's results still count.
 */
public class AsyncImageView extends ImageView implements ImageCallback {

	public static final String TAG = "AsyncImageView";

	/**
	 * Optional observer; each callback is made only when a listener is set, and the bitmap
	 * returned by onImageTaskCreateBitmap replaces the decoded one.
	 */
	public interface ImageTaskListener {

		// 任务开始
		public void onImageTaskPre(AsyncImageView iv, String imageUri);

		// 任务取消
		public void onImageTaskCancelled(AsyncImageView iv, String imageUri);

		// 创建一个新图(如果传入图不符合需求的话)
		public Bitmap onImageTaskCreateBitmap(AsyncImageView iv, String imageUri, Bitmap bm);

		// 任务完成(不是从缓存队列取)
		public void onImageTaskLoaded(AsyncImageView iv, String imageUri, boolean isSuccess);

		// 从缓存取
		public void onImageLoadedFromCache(AsyncImageView iv, String imageUri, boolean isSuccess);

	}
	// IDLE状态,表示此视图没有再进行任何工作
	public static final int STATE_IDLE = 0;
	// 运行状态,表示此视图正在下载图片中
	public static final int STATE_RUNNING = 1;
	// 结束状态,表示此视图已经结束工作(已下载完成图片或没有改动)
	public static final int STATE_FINISHED = 2;

	/**
	 * Shared by all views; created by the first constructor and nulled by shutdownImageLoader, and
	 * while it is null every load request returns at once.
	 */
	private static AsyncImageLoader mAsyncImageLoader;
	private ImageTaskListener mImageTaskLisn;
	// 当前状态
	private int mCurrentState = STATE_IDLE;
	// 当前Uri
	protected String mCurrentUri = "";
	// 是否缓存图至内存缓存中
	protected boolean mIsCache;
	// 总显示区域缩小至x个像素
	private int mMaxNumOfPixels;
	// 默认图资源Id
	protected int mDefDrawableId;
	// 默认图Uri,当mDefDrawableId不大于0时才有作用
	protected String mDefDrawableUri = "";
	// 是进行端隐效果
	private boolean mFadeIn;
	/**
	 * Task in flight for mCurrentUri, or null; the cancel, create and post callbacks ignore any
	 * task other than this one.
	 */
	private ImageTask mImageTask;
	// 当脱离Window时删除内存缓存
	private boolean mRemoveCacheOnDetachedFromWindow = true;

	public AsyncImageView(Context context) {
		super(context);

		setDrawingCacheEnabled(false);
		// Only the first view constructed creates the loader; later views reuse it.
		initImageLoader(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDrawingCacheEnabled(false);
		initImageLoader(context);
	}

	public AsyncImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);

		setDrawingCacheEnabled(false);
		initImageLoader(context);
	}

	public void setImageTaskListener(ImageTaskListener lisn) {
		mImageTaskLisn = lisn;
	}

	/**
	 * 从内存缓存队列中取图显示(未取到则显示默认图),总在调用线程中执行
	 * 
	 * @param imageUri
	 * @param defDrawableRid
	 *            负数时无效
	 */
	public void setImageFromCache(final String imageUri, final int defDrawableRid) {
		setImageFromCache(imageUri, defDrawableRid, "", false);
	}

	public void setImageFromCache(final String imageUri, final String defDrawableUri) {
		setImageFromCache(imageUri, -1, defDrawableUri, false);
	}

	public void setImageFromCacheFadeIn(final String imageUri, final int defDrawableRid) {
		setImageFromCache(imageUri, defDrawableRid, "", true);
	}

	public void setImageFromCacheFadeIn(final String imageUri, final String defDrawableUri) {
		setImageFromCache(imageUri, -1, defDrawableUri, true);
	}

	private void setImageFromCache(final String imageUri, final int defDrawableRid, final String defDrawableUri,
			final boolean fadeIn) {
		// Returns early when the loader is shut down or this uri is already fully shown; the same
		// uri in IDLE or RUNNING state still goes to the cache.
		if (isImageLoaderShutdown() || (checkUriEquals(imageUri) && isFinishedState())) {
			return;
		}
		// Cancelling first keeps an older task's onImagePost from matching mImageTask and
		// overwriting the image set here.
		cancelTaskIfRunning();
		RecycleDrawable drawable = mAsyncImageLoader.getDrawableFromImageCache(imageUri);
		if (drawable == null) {
			// On a miss the request is still stored with isCache true and state IDLE, so a later
			// onWindowVisible replay starts a real cached load of this uri.
			setCurrentUriInfo(imageUri, true, fadeIn);
			setDefaultDrawable(defDrawableRid, defDrawableUri, fadeIn);
			setCurrentState(STATE_IDLE);
		} else {
			setCurrentUriInfo(imageUri, true, fadeIn);
			setImageRecycleDrawable(drawable, false);
			setCurrentState(STATE_FINISHED);
		}
		if (mImageTaskLisn != null) {
			mImageTaskLisn.onImageLoadedFromCache(this, imageUri, drawable == null ? false : true);
		}
	}

	/**
	 * These shorthands all forward to the private setAsyncImage; -1 as resource id and "" as
	 * default uri mean no default drawable, and MAXNUM_OF_PIXELS_NONE is passed as the pixel
	 * limit.
	 */
	public void setAsyncImage(final String imageUri) {
		setAsyncImage(imageUri, false, -1, "", false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setAsyncImageFadeIn(final String imageUri) {
		setAsyncImage(imageUri, false, -1, "", true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setAsyncImage(final String imageUri, final int defDrawableRid) {
		setAsyncImage(imageUri, false, defDrawableRid, "", false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setAsyncImage(final String imageUri, final String defDrawableUri) {
		setAsyncImage(imageUri, false, -1, defDrawableUri, false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setAsyncImageFadeIn(final String imageUri, final int defDrawableRid) {
		setAsyncImage(imageUri, false, defDrawableRid, "", true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setAsyncImageFadeIn(final String imageUri, final String defDrawableUri) {
		setAsyncImage(imageUri, false, -1, defDrawableUri, true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	/**
	 * The setCacheAsyncImage variants pass isCache true, so the memory cache is checked before any
	 * task is started.
	 */
	public void setCacheAsyncImage(final String imageUri) {
		setAsyncImage(imageUri, true, -1, "", false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setCacheAsyncImageFadeIn(final String imageUri) {
		setAsyncImage(imageUri, true, -1, "", true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setCacheAsyncImage(final String imageUri, final int defDrawableRid) {
		setAsyncImage(imageUri, true, defDrawableRid, "", false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setCacheAsyncImage(final String imageUri, final String defDrawable) {
		setAsyncImage(imageUri, true, -1, defDrawable, false, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setCacheAsyncImageFadeIn(final String imageUri, final int defDrawableRid) {
		setAsyncImage(imageUri, true, defDrawableRid, "", true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	public void setCacheAsyncImageFadeIn(final String imageUri, final String defDrawable) {
		setAsyncImage(imageUri, true, -1, defDrawable, true, AsyncImageLoader.MAXNUM_OF_PIXELS_NONE);
	}

	/**
	 * 异步取图,如果存在其它任务会先取消,本方法运行在主线程中
	 * 
	 * @param imageUri
	 * @param maxNumOfPixels
	 *            压缩至此区域值,若需原始图请传入-1
	 */
	public void setAsyncScaleImageFadeIn(final String imageUri, final int maxNumOfPixels) {
		setAsyncImage(imageUri, false, -1, "", true, maxNumOfPixels);
	}

	private void setAsyncImage(final String imageUri, final boolean isCache, final int defDrawableRid,
			final String defDrawableUri, final boolean fadeIn, final int maxNumOfPixels) {
		// A repeat of the current uri is ignored while RUNNING or FINISHED, so rebinding the same
		// uri does not restart a download; only IDLE lets it reload.
		if (isImageLoaderShutdown() || (checkUriEquals(imageUri) && !isIdleState())) {
			return;
		}
		cancelTaskIfRunning();
		// Parameters are stored before the lookup so onWindowVisible can replay exactly this
		// request.
		setCurrentUriInfo(imageUri, isCache, fadeIn, maxNumOfPixels);
		// 缓存
		if (isCache) {
			RecycleDrawable drawable = mAsyncImageLoader.getDrawableFromImageCache(imageUri);
			// A cache hit is shown at once and returns before the default drawable or a task is
			// set up.
			if (drawable != null) {
				setImageRecycleDrawable(drawable, false);
				setCurrentState(STATE_FINISHED);
				if (mImageTaskLisn != null) {
					mImageTaskLisn.onImageLoadedFromCache(this, imageUri, true);
				}
				return;
			} else {
				if (mImageTaskLisn != null) {
					mImageTaskLisn.onImageLoadedFromCache(this, imageUri, false);
				}
			}
		}
		setDefaultDrawable(defDrawableRid, defDrawableUri, fadeIn);
		// A null task means nothing was started; state stays IDLE so a later call with the same
		// uri may retry.
		mImageTask = mAsyncImageLoader.asyncLoadImage(imageUri, isCache, fadeIn, maxNumOfPixels, this);
		if (mImageTask == null) {
			setCurrentState(STATE_IDLE);
		} else {
			setCurrentState(STATE_RUNNING);
		}
	}

	/**
	 * mCurrentUri is kept non-null by setCurrentUriInfo, so a null argument simply never matches.
	 */
	private boolean checkUriEquals(String uri) {
		return mCurrentUri.equals(uri);
	}

	/**
	 * Compares identity, which tells two tasks for the same uri apart.
	 */
	private boolean checkTaskEquals(ImageTask imageTask) {
		return mImageTask == imageTask;
	}

	/**
	 * Clearing the reference makes any later callback from the cancelled task fail
	 * checkTaskEquals.
	 */
	private void cancelTaskIfRunning() {
		if (mImageTask != null && mAsyncImageLoader != null) {
			mAsyncImageLoader.cancelImageTask(mImageTask);
			mImageTask = null;
		}
	}

	/**
	 * Resets the pixel limit, so a replay after a cache-only request loads the image unscaled.
	 */
	private void setCurrentUriInfo(String uri, boolean isCache, boolean fadeIn) {
		mCurrentUri = uri == null ? "" : uri;
		mIsCache = isCache;
		mFadeIn = fadeIn;
		mMaxNumOfPixels = AsyncImageLoader.MAXNUM_OF_PIXELS_NONE;
	}

	private void setCurrentUriInfo(String uri, boolean isCache, boolean fadeIn, int maxNumOfPixels) {
		mCurrentUri = uri == null ? "" : uri;
		mIsCache = isCache;
		mFadeIn = fadeIn;
		mMaxNumOfPixels = maxNumOfPixels;
	}

	/**
	 * A resource id above 0 wins over the uri; with fadeIn the default sits in the background
	 * under the image, otherwise it is the image itself. With -1 and "" nothing changes and the
	 * stored defaults keep their old values.
	 */
	private void setDefaultDrawable(final int defDrawableRid, final String defDrawableUri, final boolean fadeIn) {
		if (defDrawableRid > 0) {
			if (fadeIn) {
				setBackgroundResource(defDrawableRid);
				setImageDrawable(null);
			} else {
				setImageResource(defDrawableRid);
				setBackgroundDrawable(null);
			}
			mDefDrawableId = defDrawableRid;
			mDefDrawableUri = defDrawableUri;
		} else if (!TextUtils.isEmpty(defDrawableUri)) {
			// Loaded synchronously on the calling thread; when it returns null the other slot is
			// still cleared.
			RecycleDrawable drawable = mAsyncImageLoader.syncLoadImage(defDrawableUri, true, fadeIn);
			if (fadeIn) {
				if (drawable != null) {
					setBackgroundRecycleDrawable(drawable);
				}
				setImageDrawable(null);
			} else {
				if (drawable != null) {
					setImageRecycleDrawable(drawable, false);
				}
				setBackgroundDrawable(null);
			}
			// Stores the id that is not above 0 here, so a replay takes this uri branch again.
			mDefDrawableId = defDrawableRid;
			mDefDrawableUri = defDrawableUri;
		}
	}

	private void setCurrentState(int state) {
		mCurrentState = state;
	}

	private boolean isIdleState() {
		return mCurrentState == STATE_IDLE;
	}

	private boolean isFinishedState() {
		return mCurrentState == STATE_FINISHED;
	}

	/**
	 * The old drawable's count is released after the new bitmap is set; the new bitmap is not a
	 * RecycleDrawable and gets no count.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		Drawable oldDrawable = getDrawable();
		super.setImageBitmap(bm);
		recycleDrawable(oldDrawable);
	}

	private void setImageRecycleDrawable(RecycleDrawable drawable, boolean fadeInAim) {
		// Takes one reference for this view before the setter releases the old image, which may be
		// this same drawable; the overridden setters release it when the image is replaced.
		drawable.refCountAdd1();
		setImageDrawable((Drawable) drawable);
		// Only onImagePost passes true, so cache hits and defaults appear without the 200 ms
		// transition.
		if (fadeInAim) {
			if (drawable instanceof RecycleTransitionDrawable) {
				((RecycleTransitionDrawable) drawable).startTransition(200);
			}
		}
	}

	/**
	 * The count is taken before the overridden setBackgroundDrawable releases the previous
	 * background, which may be this same drawable.
	 */
	private void setBackgroundRecycleDrawable(RecycleDrawable drawable) {
		drawable.refCountAdd1();
		setBackgroundDrawable((Drawable) drawable);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		Drawable oldDrawable = getBackground();
		super.setBackgroundDrawable(background);
		recycleDrawable(oldDrawable);
	}

	// 当drawable不是recycledrawable时是存在问题的(图片无法被回收),以此为了三种方法最好不要用于加载图片,而用于加载默认图
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The old drawable is released only after super installs the new one, so it is no longer
		// drawn when its count may reach zero and its bitmap gets recycled.
		Drawable oldDrawable = getDrawable();
		super.setImageDrawable(drawable);
		recycleDrawable(oldDrawable);
	}

	@Override
	public void setImageResource(int resId) {
		Drawable oldDrawable = getDrawable();
		super.setImageResource(resId);
		recycleDrawable(oldDrawable);
	}

	@Override
	public void setImageURI(Uri uri) {
		Drawable oldDrawable = getDrawable();
		super.setImageURI(uri);
		recycleDrawable(oldDrawable);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// VISIBLE replays the stored request and GONE drops it; INVISIBLE changes nothing.
		if (visibility == View.VISIBLE) {
			onWindowVisible();
		} else if (View.GONE == visibility) {
			onWindowGone();
		}
	}

	private void onWindowVisible() {
		// This reloads only because onWindowGone left the state IDLE; after INVISIBLE to VISIBLE
		// with the same uri FINISHED, the guard in setAsyncImage returns.
		setAsyncImage(mCurrentUri, mIsCache, mDefDrawableId, mDefDrawableUri, mFadeIn, mMaxNumOfPixels);
	}

	/**
	 * The background is cleared only for fade-in, since only then does the default drawable live
	 * there.
	 */
	private void onWindowGone() {
		cancelTaskIfRunning();
		setImageDrawable(null);
		if (mFadeIn) {
			setBackgroundDrawable(null);
		}
		setCurrentState(STATE_IDLE);
	}

	private void recycleDrawable(Drawable drawable) {
		// Only RecycleDrawable instances are counted; resources and plain drawables are left
		// alone.
		if (drawable instanceof RecycleDrawable) {
			RecycleDrawable recycleDrawable = (RecycleDrawable) drawable;
			recycleDrawable.refCountMinus1();
		}
	}

	@Override
	public void onImagePre(ImageTask imageTask) {
		if (mImageTaskLisn != null) {
			mImageTaskLisn.onImageTaskPre(this, imageTask.imageUri);
		}
	}

	@Override
	public void onImageCancelled(ImageTask imageTask) {
		// Cancellations for another uri or another task are ignored.
		if (!checkUriEquals(imageTask.imageUri) || !checkTaskEquals(imageTask)) {
			return;
		}
		setCurrentState(STATE_IDLE);
		mImageTask = null;
		if (mImageTaskLisn != null) {
			mImageTaskLisn.onImageTaskCancelled(this, imageTask.imageUri);
		}
	}

	@Override
	public Bitmap onImageCreateBitmap(ImageTask imageTask, Bitmap bitmap) {
		// For a stale task the bitmap is passed through unchanged.
		if (!checkUriEquals(imageTask.imageUri) || !checkTaskEquals(imageTask)) {
			return bitmap;
		}
		if (mImageTaskLisn != null) {
			return mImageTaskLisn.onImageTaskCreateBitmap(this, imageTask.imageUri, bitmap);
		}
		return bitmap;
	}

	@Override
	public boolean onImagePost(ImageTask imageTask) {
		if (!checkUriEquals(imageTask.imageUri) || !checkTaskEquals(imageTask)) {
			return false;
		}
		mImageTask = null;
		// 视图已处于空闲状态时不显示结果,只通知监听器
		if (isIdleState()) {
			if (mImageTaskLisn != null) {
				mImageTaskLisn.onImageTaskLoaded(this, imageTask.imageUri, imageTask.recycleDrawable == null ? false
						: true);
			}
			return false;
		} else {
			// On failure the state returns to IDLE, keeping the default drawable and allowing a
			// retry of the same uri.
			if (imageTask.recycleDrawable == null) {
				setCurrentState(STATE_IDLE);
			} else {
				setImageRecycleDrawable(imageTask.recycleDrawable, true);
				setCurrentState(STATE_FINISHED);
			}
			if (mImageTaskLisn != null) {
				mImageTaskLisn.onImageTaskLoaded(this, imageTask.imageUri, imageTask.recycleDrawable != null);
			}
			return true;
		}
	}

	private static void initImageLoader(Context context) {
		if (mAsyncImageLoader == null) {
			mAsyncImageLoader = AsyncImageLoader.newInstance(context);
		}
	}

	/**
	 * 设置sd卡图片目录,字符串
	 * 
	 * @param dir
	 */
	public static void setSdcardImageDir(String dir) {
		AsyncImageLoader.setSdcardImageDir(dir);
	}

	/**
	 * 设置sd卡图片目录,File对象
	 * 
	 * @param dirFile
	 */
	public static void setSdcardImageDir(File dirFile) {
		AsyncImageLoader.setSdcardImageDir(dirFile);
	}

	/**
	 * 检测服务器图片是否存在
	 * 
	 * @param imageUri
	 * @return
	 */
	public static boolean checkRemoteImageExists(final String imageUri) {
		return AsyncImageLoader.checkRemoteImageExists(imageUri);
	}

	/**
	 * 清空图片缓存
	 */
	public static void clearCache() {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.clearCache();
		}
	}

	/**
	 * 重设缓存大小
	 * 
	 * @param newSize
	 */
	public static void setNewCacheSize(int newSize) {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.trimCacheSize(newSize);
		}
	}

	/**
	 * Afterwards every load call returns early and the static cache helpers do nothing, until a
	 * new view's constructor creates a fresh loader.
	 */
	public static void shutdownImageLoader() {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.shutdown();
			mAsyncImageLoader = null;
		}
	}

	public static boolean isImageLoaderShutdown() {
		return mAsyncImageLoader == null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Removes the current uri from the memory cache only if the last request used the cache
		// and the flag is still on, which it is by default.
		if (mAsyncImageLoader != null && mRemoveCacheOnDetachedFromWindow && mIsCache) {
			mAsyncImageLoader.removeCache(mCurrentUri);
		}
	}

	public void setRemoveCacheOnDetachedFromWindow(boolean remove) {
		mRemoveCacheOnDetachedFromWindow = remove;
	}

}
