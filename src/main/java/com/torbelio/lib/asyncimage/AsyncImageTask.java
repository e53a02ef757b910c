package com.torbelio.lib.asyncimage;

import android.os.Handler;
import android.os.Looper;

import com.torbelio.lib.util.LogManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片异步任务：本地图片解码与网络图片下载各用一个线程池，互不阻塞<br>
 * {@link #onPreExecute()}在调用线程中执行，{@link #onPostExecute}或{@link #onCancelled()}总在主线程中执行，
 * 因此任务可以从任何线程执行和取消
 */
public abstract class AsyncImageTask<Params, Progress, Result> {

	private static final String TAG = "AsyncImageTask";
	private static final int LOCAL_POOL_SIZE = 2;
	private static final int REMOTE_POOL_SIZE = 4;

	private static ExecutorService sLocalExecutor;
	private static ExecutorService sRemoteExecutor;

	private boolean mExecuted;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private FutureTask<Result> mFuture;

	/**
	 * 在本地图片线程池中执行
	 */
	public AsyncImageTask<Params, Progress, Result> executeLocal(Params... params) {
		return executeOn(getLocalExecutor(), params);
	}

	/**
	 * 在网络图片线程池中执行
	 */
	public AsyncImageTask<Params, Progress, Result> executeRemote(Params... params) {
		return executeOn(getRemoteExecutor(), params);
	}

	private AsyncImageTask<Params, Progress, Result> executeOn(ExecutorService executor, final Params[] params) {
		if (mExecuted) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		mExecuted = true;
		onPreExecute();
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				mTaskInvoked.set(true);
				Result result = null;
				try {
					result = doInBackground(params);
				} catch (RuntimeException e) {
					LogManager.e(TAG, "doInBackground ex = " + e);
				} finally {
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				// cancelled before it started: the worker never posts, so post here
				if (!mTaskInvoked.get()) {
					postResult(null);
				}
			}
		};
		executor.execute(mFuture);
		return this;
	}

	/**
	 * 取消任务，运行中的doInBackground结束后调用{@link #onCancelled()}而不是{@link #onPostExecute}
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture == null ? true : mFuture.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * 关闭两个线程池，未开始的任务不再执行；之后执行的任务使用新的线程池
	 */
	public static synchronized void shutDown() {
		if (sLocalExecutor != null) {
			sLocalExecutor.shutdownNow();
			sLocalExecutor = null;
		}
		if (sRemoteExecutor != null) {
			sRemoteExecutor.shutdownNow();
			sRemoteExecutor = null;
		}
	}

	private static synchronized ExecutorService getLocalExecutor() {
		if (sLocalExecutor == null) {
			sLocalExecutor = newExecutor(LOCAL_POOL_SIZE, "local");
		}
		return sLocalExecutor;
	}

	private static synchronized ExecutorService getRemoteExecutor() {
		if (sRemoteExecutor == null) {
			sRemoteExecutor = newExecutor(REMOTE_POOL_SIZE, "remote");
		}
		return sRemoteExecutor;
	}

	private static ExecutorService newExecutor(int size, final String name) {
		final AtomicInteger count = new AtomicInteger();
		return Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, TAG + " " + name + " #" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	private void postResult(final Result result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
			}
		});
	}

	/**
	 * 在执行任务的线程中、任务开始前执行
	 */
	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * 任务未被取消时，在主线程中执行
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * 任务被取消时，在主线程中执行
	 */
	protected void onCancelled() {
	}
}
