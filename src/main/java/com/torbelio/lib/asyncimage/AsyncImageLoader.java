/*
 * Loads images into reference-counted RecycleDrawable objects and keeps them in an LRU memory
 * cache keyed by URI. Remote images are also kept on the sdcard in files named by the URI's
 * hashCode. asyncLoadImage builds an ImageTask and posts it to a private HandlerThread, which
 * takes the local path when the downloaded file already exists and the remote path otherwise. The
 * task decodes in the background, and handleImageTaskPost or handleImageTaskCancelled settles the
 * reference count and the caching. SyncImageFileUtil serializes file checks and a set of
 * in-progress downloads, so concurrent tasks for one URI wait instead of downloading twice.
 */
package com.torbelio.lib.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LruCache;
import android.text.TextUtils;

import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.util.ImageUtil;
import com.torbelio.lib.util.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 异步图片加载，依赖{@link AsyncImageTask}类<br>
 * 其中缓存使用{@link RecycleDrawable}，以维护其回收操作
 */
class AsyncImageLoader
{
	public final String					TAG								= AsyncImageLoader.class.getSimpleName();
	/**
	 * Sentinel for maxNumOfPixels: the loaders test "> MAXNUM_OF_PIXELS_NONE", so 0 and above are
	 * passed on as a pixel limit, while -1 or less loads with no limit.
	 */
	public static final int				MAXNUM_OF_PIXELS_NONE			= -1;
	/**
	 * 5 * 1024 * 1024 = 5,242,880; sizeOf measures entries with getByteSize, so this is a byte
	 * budget.
	 */
	private static final int			DEFAULT_MEM_CACHE_SIZE			= 1024 * 1024 * 5;															// 5MB
	/** 默认图片sdcard缓存目录 */
	private static File					mImageSdcardDir					= new File(Environment.getExternalStorageDirectory(), "android" + File.separator
																																+ "asyncimage");

	/**
	 * Each put is followed by refCountAdd1, and each removal, eviction or replacement calls
	 * refCountMinus1 in entryRemoved, so the cache holds one reference per entry.
	 */
	private LruCache<String, RecycleDrawable>	mImageCache;
	/** 图片loading文件工具 */
	private SyncImageFileUtil			mImageFileUtil;

	private Context						mContext;

	private final int					MSG_WHAT_EXECUTE_TASK			= 0;
	private final int					MSG_WHAT_CANCEL_TASK			= 1;
	private final int					MSG_WHAT_SHUTDOWN_TASK			= 2;
	/** 异步图片任务分发线程 */
	private Handler						mDispatchSubHandler;

	/**
	 * Set only by shutdown and never cleared, so a loader cannot be restarted.
	 */
	private boolean						mShutdown;

	/**
	 * 使用默认图片缓存大小
	 */
	private AsyncImageLoader(Context appContext)
	{
		this(appContext, DEFAULT_MEM_CACHE_SIZE);
	}

	/**
	 * @param appContext
	 * @param memCacheSize
	 *            图片缓存大小
	 */
	private AsyncImageLoader(Context appContext, int memCacheSize)
	{
		mContext = appContext;
		mImageFileUtil = new SyncImageFileUtil();
		mImageCache = new LruCache<String, RecycleDrawable>(memCacheSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key, RecycleDrawable oldValue, RecycleDrawable newValue)
			{
				// 用引用计数减一机制，保证正在加入放入view的资源不被回收
				if (oldValue != null)
				{
					// Runs for explicit removals, evictAll, trimming and replacement by a put on
					// the same key, and releases the cache's reference in each case.
					oldValue.refCountMinus1();
				}
			}

			@Override
			protected int sizeOf(String key, RecycleDrawable value)
			{
				return value.getByteSize();
			};
		};

		// A single looper thread, so execute, cancel and shutdown messages are handled one at a
		// time in the order they were sent.
		HandlerThread ht = new HandlerThread("AsyncImageLoader dispatch sub handler");
		ht.start();
		mDispatchSubHandler = new Handler(ht.getLooper()) {

			@Override
			public void handleMessage(Message msg)
			{
				handleDispatchSubMessage(msg);
			}
		};
	}

	public static AsyncImageLoader newInstance(Context appContext)
	{
		return new AsyncImageLoader(appContext);
	}

	public static AsyncImageLoader newInstance(Context appContext, int memCacheSize)
	{
		return new AsyncImageLoader(appContext, memCacheSize);
	}

	/**
	 * 检测该uri的图片是否已经缓存到sdcard中
	 *
	 * @param imageUri
	 *            图片地址，最好是一个网络url
	 * @return true 已缓存，false 未缓存
	 */
	public static boolean checkRemoteImageExists(String imageUri)
	{
		// Uses the same naming as the tasks: a finished download is stored under the decimal
		// hashCode of the URI string. For example, a hash of 12345 gives "12345", and "12345ing"
		// while downloading. Null or empty URIs return false.
		return TextUtils.isEmpty(imageUri) ? false : new File(mImageSdcardDir, String.valueOf(imageUri.hashCode())).exists();
	}

	/**
	 * 设置sdcard图片缓存目录路径
	 */
	public static void setSdcardImageDir(String sdcardImageDir)
	{
		if (sdcardImageDir != null)
		{
			// The directory is static, so this changes it for every loader; files already in the
			// previous directory are no longer found.
			mImageSdcardDir = new File(sdcardImageDir);
		}
	}

	/**
	 * 设置sdcard图片缓存目录
	 */
	public static void setSdcardImageDir(File sdcardImageDir)
	{
		if (sdcardImageDir != null)
		{
			mImageSdcardDir = sdcardImageDir;
		}
	}

	/**
	 * 移除指定uri的图片缓存
	 */
	public void removeCache(String imageUri)
	{
		if (mShutdown || TextUtils.isEmpty(imageUri))
			return;
		RecycleDrawable drawable = mImageCache.get(imageUri);
		// Removes the entry only when the count is exactly 1; an entry with a higher count stays
		// cached.
		if (drawable != null && drawable.getRefCount() == 1)
		{
			mImageCache.remove(imageUri);
		}
	}

	/**
	 * 清除内存缓存
	 */
	public void clearCache()
	{
		if (mShutdown)
			return;
		// Each evicted entry passes through entryRemoved and loses one reference.
		mImageCache.evictAll();
	}

	/**
	 * 减少图片缓存至指定大小
	 */
	public void trimCacheSize(int maxSize)
	{
		if (mShutdown)
			return;
		// maxSize is in bytes, matching sizeOf.
		mImageCache.trimToSize(maxSize);
	}

	/**
	 * 关闭加载器，清除缓存并结束分发线程
	 */
	public void shutdown()
	{
		// Set first so that the guarded methods stop using the cache and queueing tasks while
		// shutdown proceeds.
		mShutdown = true;
		mImageCache.evictAll();

		// Drops execute messages not yet dispatched; cancel messages already queued still run
		// before the shutdown message.
		mDispatchSubHandler.removeMessages(MSG_WHAT_EXECUTE_TASK);
		mDispatchSubHandler.sendEmptyMessage(MSG_WHAT_SHUTDOWN_TASK);
	}

	public RecycleDrawable getDrawableFromImageCache(String imageUri)
	{
		return mShutdown || TextUtils.isEmpty(imageUri) ? null : mImageCache.get(imageUri);
	}

	/**
	 * 在调用线程中同步加载imageUri指定的图片<br>
	 * 远程图片如果已缓存至sdcard，则读取sdcard文件
	 * 
	 * @param imageUri
	 *            图片uri地址
	 * @param isCache
	 *            true 先查找并存入缓存
	 * @param fadeIn
	 *            true 要求渐变显示图片
	 */
	public RecycleDrawable syncLoadImage(String imageUri, boolean isCache, boolean fadeIn)
	{
		// Runs entirely on the caller's thread and ignores both the in-progress download set and
		// any pixel limit.
		if (mShutdown || TextUtils.isEmpty(imageUri))
			return null;

		RecycleDrawable drawable = null;
		if (isCache)
		{
			drawable = getDrawableFromImageCache(imageUri);
			if (drawable != null)
			{
				return drawable;
			}
		}

		Bitmap bmp = null;
		if (ImageUtil.isRemoteUri(imageUri))
		{
			if (mImageFileUtil.checkRemoteImageFileExists(imageUri)) // 远程图片文件已存在sdcard中
			{
				File loadedImageFile = new File(mImageSdcardDir, String.valueOf(imageUri.hashCode()));
				bmp = ImageUtil.loadBitmapFast(mContext, loadedImageFile);
			}
			else
			{
				// A remote URI with no finished file is read straight from the URI, and nothing is
				// written to the sdcard.
				bmp = ImageUtil.loadBitmapFast(mContext, imageUri);
			}
		}
		else
		{
			bmp = ImageUtil.loadBitmapFast(mContext, imageUri);
		}

		if (bmp != null)
		{
			if (fadeIn) // 渐变显示
			{
				// Two layers, transparent and then the bitmap, give the fade-in transition.
				drawable = new RecycleTransitionDrawable(imageUri, isCache, new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(bmp)});
			}
			else
			// 无渐变显示
			{
				drawable = new RecycleBitmapDrawable(imageUri, isCache, bmp);
			}
			if (isCache)
			{
				// If the key is already cached, the old value is released through entryRemoved,
				// and the new value gains the cache's reference.
				mImageCache.put(imageUri, drawable);
				drawable.refCountAdd1();
			}
		}
		return drawable;
	}

	/**
	 * 异步加载imageUri指定的图片，如果是URL，且没有在sdcard缓存中，则下载<br>
	 * 图片加载完成后，将通过{@link ImageCallback#onImagePost}方法返回主要数据<br>
	 * 图片缓存在{@link #mImageCache}中，缓存key值为imageUri<br>
	 * 
	 * @param imageUri
	 *            图片uri地址，{@link ImageUtil#loadBitmapFast(Context, String)}<br>
	 *            可以为URL，assets资源等
	 * @param cache
	 *            true 缓存，false 不缓存
	 * @param fadeIn
	 *            true 要求渐变显示图片
	 * @param maxNumOfPixels
	 *            要加载的图片最大像素数，如果小于等于{@link #MAXNUM_OF_PIXELS_NONE}，则不指定
	 * @param callback
	 *            不能为null
	 */
	public ImageTask asyncLoadImage(String imageUri, boolean cache, boolean fadeIn, int maxNumOfPixels, ImageCallback callback)
	{
		if (!mShutdown && !TextUtils.isEmpty(imageUri))
		{
			// The ImageTask constructor calls onImagePre synchronously, so that callback runs on
			// the calling thread before the task is queued.
			ImageTask task = new ImageTask(imageUri, cache, fadeIn, maxNumOfPixels, callback);
			Message msg = mDispatchSubHandler.obtainMessage(MSG_WHAT_EXECUTE_TASK);
			msg.obj = task;
			mDispatchSubHandler.sendMessage(msg);
			return task;
		}
		// Returns null when the loader is shut down or the URI is null or empty.
		return null;
	}

	/**
	 * 取消执行
	 * 
	 * @param imageTask
	 */
	public void cancelImageTask(AsyncImageTask imageTask)
	{
		// Routed through the dispatch thread, so a cancel sent after asyncLoadImage is applied
		// after that task's execute message.
		Message msg = mDispatchSubHandler.obtainMessage(MSG_WHAT_CANCEL_TASK);
		msg.obj = imageTask;
		mDispatchSubHandler.sendMessage(msg);
	}

	private void handleDispatchSubMessage(Message msg)
	{
		if (msg.what == MSG_WHAT_EXECUTE_TASK)
		{
			ImageTask task = (ImageTask) msg.obj;
			// The local/remote choice is made at dispatch time. The remote path rechecks under the
			// lock, because another task may start or finish the same download in between.
			if (ImageUtil.isRemoteUri(task.getUri()))
			{
				if (mImageFileUtil.checkRemoteImageFileExists(task.getUri())) // 远程图片文件存在，走本地流程
				{
					task.executeLocal();
				}
				else
				// 远程图片文件不存在，走远程流程
				{
					task.executeRemote();
				}
			}
			else
			// 本地图片流程
			{
				task.executeLocal();
			}
		}
		else if (msg.what == MSG_WHAT_CANCEL_TASK)
		{

			((ImageTask) msg.obj).cancel(false);
		}
		else if (msg.what == MSG_WHAT_SHUTDOWN_TASK)
		{

			// Stops the task executors, then quits this looper so that no later message is
			// handled.
			AsyncImageTask.shutDown();
			mDispatchSubHandler.getLooper().quit();
		}
	}

	/**
	 * 异步加载图片任务
	 */
	protected class ImageTask extends AsyncImageTask<Void, Void, Void>
	{
		/** 图片任务回调 */
		public ImageCallback		callback;
		/**
		 * Filled in the background by the task, then cached or released by handleImageTaskPost or
		 * handleImageTaskCancelled.
		 */
		public RecycleDrawable		recycleDrawable;

		public String				imageUri				= "";
		public boolean				isCache;
		public boolean				fadeIn;
		public int					maxNumOfPixels;

		/**
		 * Stays null until executeLocal or executeRemote picks the path. doInBackground unboxes
		 * it, so the task has to be started through one of those two methods.
		 */
		private Boolean				executeLocal;

		public ImageTask(String imageUri, boolean isCache, boolean fadeIn, int maxNumOfPixels, ImageCallback callback)
		{
			this.imageUri = imageUri;
			this.isCache = isCache;
			this.fadeIn = fadeIn;
			this.maxNumOfPixels = maxNumOfPixels;
			this.callback = callback;
			if (this.callback != null)
			{
				this.callback.onImagePre(this);
			}
		}

		public String getUri()
		{
			return imageUri;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (executeLocal) // 本地图片任务
			{
				localDoInBackground();
			}
			else
			// 在线任务
			{
				remoteDoInBackground();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			handleImageTaskPost(this);
		}

		@Override
		protected void onCancelled()
		{
			if (executeLocal != null) // 任务未开始执行时executeLocal为null
			{
				handleImageTaskCancelled(this);
			}
		}

		public AsyncImageTask<Void, Void, Void> executeLocal()
		{
			executeLocal = true;
			return super.executeLocal();
		}

		public AsyncImageTask<Void, Void, Void> executeRemote()
		{
			executeLocal = false;
			return super.executeRemote();
		}

		/**
		 * 本地文件图片加载
		 */
		private void localDoInBackground()
		{
			try
			{
				// A task cancelled before it runs skips all work, and recycleDrawable stays null.
				if (!isCancelled())
				{
					Bitmap bmp = null;
					if (ImageUtil.isRemoteUri(imageUri)) // 远程url图片，走本地图片流程
					{
						// ** 图片url加载完成后保存文件的目录
						File loadedImageFile = new File(mImageSdcardDir, String.valueOf(imageUri.hashCode()));
						bmp = loadBitmapFromFile(loadedImageFile, maxNumOfPixels);
						if (bmp == null)
						{
							// Deleting an undecodable file makes checkRemoteImageFileExists false,
							// so the next request downloads the image again.
							mImageFileUtil.deleteImageFile(loadedImageFile); // 删除图片文件
							LogManager.e(TAG, "LocalImageTask load remoteUri = " + imageUri + " bmp = " + bmp);
						}
					}
					else
					// url非远程图片，开始解析
					{
						bmp = loadBitmapFromUri(imageUri, maxNumOfPixels);
					}
					// Called even when bmp is null; the callback may replace the bitmap, or return
					// null so that no drawable is built.
					bmp = callback.onImageCreateBitmap(this, bmp);
					if (bmp != null)
					{
						if (fadeIn) // 渐变显示
						{
							recycleDrawable = new RecycleTransitionDrawable(imageUri, isCache, new Drawable[] {
									new ColorDrawable(Color.TRANSPARENT),
									new BitmapDrawable(bmp)});
						}
						else
						// 无渐变显示
						{
							recycleDrawable = new RecycleBitmapDrawable(imageUri, isCache, bmp);
						}
					}
				}
			}
			catch (Exception ex)
			{
				LogManager.e(TAG, "local task doInBackground ex = " + ex.toString());
			}
			catch (Error er)
			{
				// Errors such as running out of memory while decoding are logged the same way as
				// exceptions, and recycleDrawable is left null.
				LogManager.e(TAG, "local task doInBackground er = " + er.toString());
			}
		}

		/**
		 * 在线图片任务加载
		 */
		private void remoteDoInBackground()
		{
			// SdcardNotFoundException and FileCreateException from checkImageLoadEnvironment are
			// unchecked, since no throws clause is declared, and end in the catch blocks below.
			try
			{
				// ** 图片url加载过程，保存文件的目录
				File loadingImageFile = new File(mImageSdcardDir, imageUri.hashCode() + "ing");
				// ** 图片url加载完成后，保存文件的目录
				File loadedImageFile = new File(mImageSdcardDir, String.valueOf(imageUri.hashCode()));
				// Three-way result: null means the file is already downloaded, true means another
				// task holds the download, and false means this task now owns it and must release
				// the mark.
				Boolean result = mImageFileUtil.checkImageLoadEnvironment(loadingImageFile, loadedImageFile); // 检查图片加载环境

				Bitmap bmp = null;
				if (result == null) // 图片已加载至sdcard中
				{
					bmp = loadBitmapFromFile(loadedImageFile, maxNumOfPixels); // 加载sdcard图片
				}
				else if (result) // 图片加载中
				{
					bmp = waitDownloadAndLoadBitmap(loadingImageFile, loadedImageFile);
				}
				else
				// 任务启动成功，开始加载
				{
					bmp = downloadAndLoadBitmap(loadingImageFile, loadedImageFile);
				}
				bmp = callback.onImageCreateBitmap(this, bmp); // 业务端修改bitmap
				if (bmp != null)
				{
					if (fadeIn) // 渐变显示
					{
						recycleDrawable = new RecycleTransitionDrawable(imageUri, isCache, new Drawable[] {
								new ColorDrawable(Color.TRANSPARENT),
								new BitmapDrawable(bmp)});
					}
					else
					// 无渐变显示
					{
						recycleDrawable = new RecycleBitmapDrawable(imageUri, isCache, bmp);
					}
				}
			}
			catch (Exception ex)
			{
				LogManager.e(TAG, "remote task doInBackground ex = " + ex.toString());
			}
			catch (Error er)
			{
				LogManager.e(TAG, "remote task doInBackground er = " + er.toString());
			}
		}

		/** 图片正在加载中，等待加载完成，然后读取文件 */
		private Bitmap waitDownloadAndLoadBitmap(File loadingImageFile, File loadedImageFile)
		{
			Bitmap bmp = null;
			// ** 围观等待，如果20秒加载超时，则直接返回
			boolean result = waitImageLoaded(loadingImageFile);
			// END 围观等待结束
			if (result) // 围观等待20秒，还未加载完成图片，则线程执行结束
			{
				// Reached both on the 20-second timeout and when the task is cancelled while
				// waiting; either way no bitmap is returned.
				bmp = null;
				isCancelled();
			}
			else
			// 20秒内图片加载环境释放
			{
				bmp = loadBitmapFromFile(loadedImageFile, maxNumOfPixels);
			}
			return bmp;
		}

		/**
		 * 围观正在加载的图片，如果20秒超时，则返回错误signal true
		 * 
		 * @param loadingImage
		 * @return true 围观超过20秒等待
		 */
		private boolean waitImageLoaded(File loadingImage)
		{
			// ** 围观等待，如果20秒加载超时，则直接返回
			boolean waitFinished = true;
			// Polls once per second for at most 20 rounds. The loading check runs after each
			// sleep, so a download that finishes at 3.5 s is seen after the fourth sleep, and the
			// method returns false.
			int sleepMillis = 0;
			while (sleepMillis < 20 * 1000 && !isCancelled())
			{
				try
				{
					Thread.sleep(1000l);
				}
				catch (InterruptedException e)
				{
					// An interrupt only cuts that sleep short; polling continues and still counts
					// a full second.
					e.printStackTrace();
				}
				if (!mImageFileUtil.checkImageFileIsLoading(loadingImage)) // 如果图片已完成加载，则走接下来的加载流程
				{
					waitFinished = false;
					break;
				}
				sleepMillis += 1000;
				LogManager.i(TAG, "task id=" + hashCode() + " already wait " + imageUri + ", " + sleepMillis + " millis");
			}
			// END 围观等待结束

			return waitFinished;
		}

		/** 下载图片并读取图片文件 */
		private Bitmap downloadAndLoadBitmap(File loadingImageFile, File loadedImageFile)
		{
			Bitmap bmp = null;
			// Writes into the "ing" file while its path is in loadingImages, so other tasks for
			// the same URI wait.
			boolean result = ImageUtil.saveAsImageFile(mContext, imageUri, loadingImageFile); // 保存url图片文件
			if (!result) // 图片文件保存至sdcard失败，则删除环境
			{
				// On failure only the in-progress mark is dropped, which also ends the wait of
				// other tasks.
				mImageFileUtil.removeImageFileLoading(loadingImageFile);
			}
			else
			// 图片文件保存至sdcard成功，则释放加载环境
			{
				result = mImageFileUtil.renameImageFile(loadingImageFile, loadedImageFile); // loading图片文件重命名
				// The mark is removed only after the rename, so waiting tasks find the finished
				// file when they stop waiting.
				mImageFileUtil.removeImageFileLoading(loadingImageFile); // 释放环境
				if (!isCancelled())
				{
					// If the rename failed, the bitmap is read under the "ing" name instead. A
					// cancelled task keeps the downloaded file but returns null.
					bmp = result ? loadBitmapFromFile(loadedImageFile, maxNumOfPixels) : loadBitmapFromFile(loadingImageFile,
							maxNumOfPixels);
				}
			}
			return bmp;
		}

		/** 根据图片uri读取图片，根据具体参数调用ImageUtil相应方法 */
		private Bitmap loadBitmapFromUri(String imageUri, int maxNumOfPixels)
		{
			return maxNumOfPixels > MAXNUM_OF_PIXELS_NONE ? ImageUtil.loadBitmapFast(mContext, imageUri, maxNumOfPixels)
					: ImageUtil.loadBitmapFast(mContext, imageUri);
		}

		/** 根据图片File读取图片，根据具体参数调用ImageUtil相应方法 */
		private Bitmap loadBitmapFromFile(File imageFile, int maxNumOfPixels)
		{
			return maxNumOfPixels > MAXNUM_OF_PIXELS_NONE ? ImageUtil.loadBitmapFast(mContext, imageFile, maxNumOfPixels)
					: ImageUtil.loadBitmapFast(mContext, imageFile);
		}
	}

	/**
	 * 同步管理图片文件的加载状态
	 */
	private class SyncImageFileUtil
	{
		/**
		 * Guards loadingImages and the file operations below, so checks, creation, renames and
		 * deletes by tasks of this loader never interleave.
		 */
		private Object		lockObj			= new Object();
		/** 正在被加载的图片 */
		private Set<String>	loadingImages	= new HashSet<String>();

		/**
		 * 同步检查url对应的图片文件是否存在
		 * 
		 * @param imageUri 图片url地址
		 * @return 返回true如果url对应的图片已加载至sdcard中
		 */
		public boolean checkRemoteImageFileExists(String imageUri)
		{
			synchronized (lockObj)
			{
				return new File(mImageSdcardDir, String.valueOf(imageUri.hashCode())).exists();
			}
		}

		/**
		 * 根据imagefile，检查图片加载环境<br>
		 * 存上loading标志并创建loading标志文件
		 * 
		 * @param loadingFile 标志图片文件正在加载中
		 * @param loadedFile 已加载完成图片文件
		 * @return true 图片正在加载，因此无法创建加载环境；false 图片未被加载，且已创建加载环境；null 图片已加载至sdcard中
		 */
		public Boolean checkImageLoadEnvironment(File loadingFile, File loadedFile)
		{
			Boolean result;
			synchronized (lockObj)
			{
				if (!EnvironmentUtil.sdcardIsEnable())
				{
					throw new SdcardNotFoundException("sdcard not found exception");
				}
				if (!mImageSdcardDir.exists())
				{
					if (!mImageSdcardDir.mkdirs())
					{
						throw new FileCreateException("sdcard image dir create exception");
					}
				}
				// In-progress is tested before the finished file, so a URI being downloaded always
				// makes the caller wait.
				if (loadingImages.contains(loadingFile.getAbsolutePath())) // 此uri正在加载中
				{
					result = true;
				}
				else if (loadedFile.exists()) // 此uri图片已加载至sdcard中
				{
					result = null;
				}
				else
				// 此uri图片未加载至sdcard中
				{
					try
					{
						// A leftover "ing" file whose path is not in the set is deleted and
						// created again.
						if (loadingFile.exists())
						{
							if (!loadingFile.delete())
							{
								throw new FileCreateException("image loading file create exception");
							}
						}
						if (!loadingFile.createNewFile())
						{
							throw new FileCreateException("image loading file create exception");
						}
						// The path is added inside the lock, so only one task gets false for a URI
						// until removeImageFileLoading runs.
						loadingImages.add(loadingFile.getAbsolutePath());
						result = false;
					}
					catch (IOException e)
					{
						throw new FileCreateException("image loading file create exception");
					}
				}
			}
			return result;
		}

		/**
		 * 检查图片文件正在被加载
		 * 
		 * @param imageFileLoading
		 */
		public boolean checkImageFileIsLoading(File imageFileLoading)
		{
			synchronized (lockObj)
			{
				return loadingImages.contains(imageFileLoading.getAbsolutePath());
			}
		}

		/**
		 * 移除imageFile的加载环境
		 * 
		 * @param imageFileLoading
		 */
		public boolean removeImageFileLoading(File imageFileLoading)
		{
			synchronized (lockObj)
			{
				// Returns false when the path was not marked.
				return loadingImages.remove(imageFileLoading.getAbsolutePath());
			}
		}

		/**
		 * 重命名文件
		 * 
		 * @param src
		 * @param dest
		 * @return
		 */
		public boolean renameImageFile(File src, File dest)
		{
			synchronized (lockObj)
			{
				// File.renameTo reports failure by returning false rather than by throwing.
				return src.renameTo(dest.getAbsoluteFile());
			}
		}

		/**
		 * 删除文件
		 * 
		 * @param file
		 * @return
		 */
		public boolean deleteImageFile(File file)
		{
			synchronized (lockObj)
			{
				return file.delete();
			}
		}
	}

	/**
	 * 图片任务回调
	 */
	public interface ImageCallback
	{
		/**
		 * 获取到图片后执行，返回重新处理后的Bitmap
		 * 
		 * @return null 图片取消加载或无图片
		 */
		public Bitmap onImageCreateBitmap(ImageTask task, Bitmap bmp);

		/** 执行前，准备操作 */
		public void onImagePre(ImageTask task);

		/**
		 * 图片执行完成
		 * 
		 * @return true 图片正常加载完成，显示执行；false 加载已取消
		 */
		public boolean onImagePost(ImageTask task);

		/**
		 * 图片任务执行过程中被取消，异步执行完成后回调
		 */
		public void onImageCancelled(ImageTask task);
	}

	private void handleImageTaskPost(ImageTask imageTask)
	{
		// After shutdown, or when there is no callback, the task's drawable is released and
		// nothing is cached.
		if (mShutdown || imageTask.callback == null)
		{
			if (imageTask.recycleDrawable != null)
			{
				imageTask.recycleDrawable.refCountMinus1();
			}
			return;
		}
		boolean handle = imageTask.callback.onImagePost(imageTask);
		// An accepted post with isCache set adds the cache's reference; without isCache the count
		// is left as it is.
		if (handle) // 处理成功，添加缓存
		{
			if (imageTask.recycleDrawable != null && imageTask.isCache)
			{
				mImageCache.put(imageTask.imageUri, imageTask.recycleDrawable);
				imageTask.recycleDrawable.refCountAdd1();
			}
		}
		else
		// 没有处理，减少引用计数
		{
			// A post the callback declines releases the drawable.
			if (imageTask.recycleDrawable != null)
			{
				imageTask.recycleDrawable.refCountMinus1();
			}
		}
	}

	private void handleImageTaskCancelled(ImageTask imageTask)
	{
		// The reference is released even after shutdown; only the callback is skipped.
		if (imageTask.recycleDrawable != null)
		{
			imageTask.recycleDrawable.refCountMinus1();
		}
		if (mShutdown)
		{
			return;
		}
		if (imageTask.callback != null)
		{
			imageTask.callback.onImageCancelled(imageTask);
		}
	}
}
