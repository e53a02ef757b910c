/*
 * Runs doInBackground on a shared fixed pool of five daemon threads and delivers exactly one
 * main-thread callback per executed task. The callback is onPostExecute or onCancelled, depending
 * on the cancel flag when it is delivered. Status moves from PENDING to RUNNING in executeOn and
 * to FINISHED after the callback; subclasses can supply their own pool through executeOn and
 * newExecutor.
 */
package com.torbelio.lib.http.task;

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
 * 与android.os.AsyncTask用法相同的异步任务，使用自己的线程池，可由{@link #shutdown()}关闭<br>
 * {@link #onPreExecute()}在调用{@link #execute}的线程中执行，{@link #doInBackground}在线程池中执行，
 * {@link #onPostExecute}或{@link #onCancelled()}在主线程中执行
 */
public abstract class AsyncHttpTask<Params, Progress, Result> {

	private static final String TAG = "AsyncHttpTask";
	private static final int POOL_SIZE = 5;

	/**
	 * Created lazily, shared by all tasks and reset to null by shutdown.
	 */
	private static ExecutorService sExecutor;

	/**
	 * 任务状态，每个任务只能执行一次
	 */
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Volatile because it is written on the calling thread and on the main thread, and read from
	 * any thread.
	 */
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	/**
	 * Set when the worker actually enters call(); done() uses it to know whether the worker will
	 * post a result itself.
	 */
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private FutureTask<Result> mFuture;

	/**
	 * 执行任务
	 * 
	 * @throws IllegalStateException 任务已经执行过
	 */
	public final AsyncHttpTask<Params, Progress, Result> execute(final Params... params) {
		return executeOn(getExecutor(), params);
	}

	/**
	 * 在指定线程池中执行任务，供使用其他线程池的子类调用
	 * 
	 * @throws IllegalStateException 任务已经执行过
	 */
	protected final AsyncHttpTask<Params, Progress, Result> executeOn(ExecutorService executor, final Params[] params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		// Set before onPreExecute so a second execute throws even when made from inside
		// onPreExecute.
		mStatus = Status.RUNNING;
		onPreExecute();
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				mTaskInvoked.set(true);
				Result result = null;
				try {
					// A RuntimeException leaves the result null and is only logged; the finally
					// still posts, so a callback always fires.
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
					// A task cancelled while still queued never runs call() and already has
					// mCancelled set, so this null result is delivered as onCancelled.
					postResult(null);
				}
			}
		};
		executor.execute(mFuture);
		return this;
	}

	/**
	 * 取消任务，运行中的doInBackground结束后调用{@link #onCancelled()}而不是{@link #onPostExecute}
	 * 
	 * @return false 任务已完成，无法取消
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set first so that a result post already under way sees it. A call made
		// before execute returns true, and a later execute still runs the task but reports
		// onCancelled.
		mCancelled.set(true);
		return mFuture == null ? true : mFuture.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final Status getStatus() {
		return mStatus;
	}

	/**
	 * 关闭线程池，未开始的任务不再执行；之后执行的任务使用新的线程池
	 */
	public static synchronized void shutdown() {
		if (sExecutor != null) {
			sExecutor.shutdownNow();
			sExecutor = null;
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (sExecutor == null) {
			sExecutor = newExecutor(POOL_SIZE, TAG);
		}
		return sExecutor;
	}

	/**
	 * 固定大小的线程池，线程为守护线程，名为"name #n"
	 */
	protected static ExecutorService newExecutor(int size, final String name) {
		final AtomicInteger count = new AtomicInteger();
		// Each pool has its own counter, so thread names run "AsyncHttpTask #1" to "#5"; as daemon
		// threads they do not keep the process alive.
		return Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + " #" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	private void postResult(final Result result) {
		// Posting through the main looper keeps both callbacks on the main thread, whichever pool
		// thread finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isCancelled()) {
					onCancelled();
				} else {
					onPostExecute(result);
				}
				// Set after the callback, so getStatus called inside onPostExecute still reads
				// RUNNING.
				mStatus = Status.FINISHED;
			}
		});
	}

	/**
	 * 在调用{@link #execute}的线程中、任务开始前执行
	 */
	protected void onPreExecute() {
	}

	/**
	 * 在线程池中执行
	 */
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
