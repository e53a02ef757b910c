/*
 * Adds two lazily created fixed pools shared by all image tasks, with two threads for local
 * decoding and four for downloads, so slow downloads do not hold up local decodes. The task
 * lifecycle itself comes from AsyncHttpTask.executeOn.
 */
package com.torbelio.lib.asyncimage;

import com.torbelio.lib.http.task.AsyncHttpTask;

import java.util.concurrent.ExecutorService;

/**
 * 图片异步任务：本地图片解码与网络图片下载各用一个线程池，互不阻塞；执行、取消与回调同{@link AsyncHttpTask}<br>
 * {@link #onPreExecute()}在调用线程中执行，{@link #onPostExecute}或{@link #onCancelled()}总在主线程中执行，
 * 因此任务可以从任何线程执行和取消
 */
public abstract class AsyncImageTask<Params, Progress, Result> extends AsyncHttpTask<Params, Progress, Result> {

	private static final String TAG = "AsyncImageTask";
	private static final int LOCAL_POOL_SIZE = 2;
	private static final int REMOTE_POOL_SIZE = 4;

	/**
	 * These are null until first use and again after shutDown.
	 */
	private static ExecutorService sLocalExecutor;
	private static ExecutorService sRemoteExecutor;

	/**
	 * 在本地图片线程池中执行
	 */
	public AsyncImageTask<Params, Progress, Result> executeLocal(Params... params) {
		// Throws IllegalStateException if this task has already run, as executeOn does.
		executeOn(getLocalExecutor(), params);
		return this;
	}

	/**
	 * 在网络图片线程池中执行
	 */
	public AsyncImageTask<Params, Progress, Result> executeRemote(Params... params) {
		executeOn(getRemoteExecutor(), params);
		return this;
	}

	/**
	 * 关闭两个线程池，未开始的任务不再执行；之后执行的任务使用新的线程池
	 */
	public static synchronized void shutDown() {
		// Only the image pools are closed; AsyncHttpTask.shutdown closes the general pool
		// separately.
		if (sLocalExecutor != null) {
			sLocalExecutor.shutdownNow();
			sLocalExecutor = null;
		}
		if (sRemoteExecutor != null) {
			sRemoteExecutor.shutdownNow();
			sRemoteExecutor = null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one pool.
	 */
	private static synchronized ExecutorService getLocalExecutor() {
		if (sLocalExecutor == null) {
			sLocalExecutor = newExecutor(LOCAL_POOL_SIZE, TAG + " local");
		}
		return sLocalExecutor;
	}

	private static synchronized ExecutorService getRemoteExecutor() {
		if (sRemoteExecutor == null) {
			sRemoteExecutor = newExecutor(REMOTE_POOL_SIZE, TAG + " remote");
		}
		return sRemoteExecutor;
	}
}
