/*
 * Runs one HTTP request in the background and hands the typed response back through overridable
 * hooks. execute(request, emptyResponse) first creates an HttpGet or HttpPost and then passes both
 * objects on as params. doInBackground reads them back by position, sends the request through a
 * client shared by all tasks, and fills the response according to its subclass. onPostInBackground
 * is called from doInBackground. onPostExecute then calls onPostResponse or, if an exception was
 * recorded, onPostException. abort stops the underlying request and cancels the task.
 */
package com.torbelio.lib.http.task;

import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.response.HttpTaskByteResponse;
import com.torbelio.lib.http.response.HttpTaskJsonResponse;
import com.torbelio.lib.http.response.HttpTaskResponse;
import com.torbelio.lib.http.response.HttpTaskStreamResponse;
import com.torbelio.lib.http.response.HttpTaskTextResponse;
import com.torbelio.lib.http.task.client.HttpTaskClient;

import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Http请求异步任务线程类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpTask<T extends HttpTaskResponse> extends AsyncHttpTask<Object, Void, T> {

	/** 共享的Http请求客户端 */
	private static HttpTaskClient mHttpTaskClient;
	/** HttpRequest请求 */
	private HttpUriRequest mHttpUriRequest;
	/** 任务执行时候异常 */
	private Exception mTaskException;

	public HttpTask() {
		// The static client is created lazily and replaced once it is shut down, so tasks created
		// after shutdownHttpTask get a new one.
		if (mHttpTaskClient == null || mHttpTaskClient.isShutdown()) {
			mHttpTaskClient = HttpTaskClient.newThreadSafeHttpClient();
		}
	}

	@Override
	protected T doInBackground(Object... params) {

		T resp = null;
		try {
			// Positions follow the call in execute(request, emptyResponse): index 0 is the request
			// and index 1 is the response to fill; a wrong type fails the cast and goes to the
			// catch.
			resp = (T) params[1];

			final HttpTaskRequest taskRequest = (HttpTaskRequest) params[0];

			HttpTaskUtil.setDataToHttpUriRequest(taskRequest, mHttpUriRequest);

			// A response that is none of these four subtypes is returned as given, and the request
			// is never sent.
			if (resp instanceof HttpTaskJsonResponse) {
				String respJson = mHttpTaskClient.executeText(mHttpUriRequest);
				((HttpTaskJsonResponse) resp).setDataFromJson(respJson);
			} else if (resp instanceof HttpTaskTextResponse) {
				String respText = mHttpTaskClient.executeText(mHttpUriRequest);
				((HttpTaskTextResponse) resp).setDataFromText(respText);
			} else if (resp instanceof HttpTaskByteResponse) {
				byte[] respBytes = mHttpTaskClient.executeByteArray(mHttpUriRequest);
				((HttpTaskByteResponse) resp).setDataFromBytes(respBytes);
			} else if (resp instanceof HttpTaskStreamResponse) {
				// resp is reassigned in this method, so the anonymous callback needs a final copy
				// to capture it.
				final HttpTaskResponse response = resp;
				mHttpTaskClient.executeInputStream(mHttpUriRequest, new HttpTaskClient.InputStreamCallback() {
					@Override
					public void onInputStream(InputStream inputStream) {
						((HttpTaskStreamResponse) response).setDataFromStream(inputStream);
					}
				});
			}

			// abort() aborts the request and clears it, so an aborted task skips the background
			// hook.
			if (!isAborted()) {
				onPostInBackground(resp);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown after cancellation is not recorded, so it never reaches
			// onPostException; in both cases null is returned.
			if (!isCancelled()) {
				mTaskException = e;
			}
			return null;
		}

		return resp;
	}

	/**
	 * 当在子线程执行后到最后执行时会执行该方法<br>
	 * 会在子线程执行<br>
	 * 
	 * <font color="#E95420"><b>注:子类其实可在此方法提前处理解析json,减少onPostResponse()时间</b></font>
	 * 
	 * @param taskResponse
	 */
	protected void onPostInBackground(T taskResponse) {

	}

	/**
	 * 不要尝试重写此方法<br>
	 * 此方法会判断整体http请求是否异常，若正常则会调用 {@link onPostResponse()} ,否则会抛出异常到{@link onPostException()}
	 * 
	 */
	@Override
	protected final void onPostExecute(T taskResponse) {
		if (mTaskException == null) {
			// 如果请求过程中没有抛出异常，则渲染UI
			onPostResponse(taskResponse);
		} else {
			// 如果请求中抛出过异常，则交给异常处理并清除该异常
			onPostException(mTaskException);
			// Cleared after delivery so the same exception is not reported a second time.
			mTaskException = null;
		}
	}

	/**
	 * 该方法执行时，说明没有任何异常<br>
	 * 会在主线程执行<br>
	 * <font color="#E95420"><b>注:若需要耗时操作都请用{@link onPostInBackground()}来替代，避免ANR</b></font>
	 * 
	 * @param taskResponse
	 */
	protected void onPostResponse(T taskResponse) {

	}

	/**
	 * 该方法执行时，说明您请求中发生了异常<br>
	 * 子类可根据具体异常响应UI,使客户端具有良好的响应<br>
	 * 会在主线程中执行<br>
	 * <font color="#E95420"><b>注:若需要耗时操作都请用{@link onPostInBackground()}来替代，避免ANR</b></font>
	 * 
	 * @param e
	 */
	protected void onPostException(Exception e) {

	}

	/**
	 * 取消任务，同时停止了mHttpUriRequest请求
	 */
	public final void abort(boolean mayInterruptIfRunning) {
		// Errors from stopping the request are swallowed so that the task is still cancelled.
		try {
			if (mHttpUriRequest != null) {
				mHttpUriRequest.abort();
				mHttpUriRequest = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.cancel(mayInterruptIfRunning);
	}

	public boolean isAborted() {
		// A null request counts as aborted, because abort() clears the field.
		return mHttpUriRequest == null ? true : mHttpUriRequest.isAborted();
	}

	/**
	 * 判断当前任务是否运行中
	 * 
	 * @return 状态不是{@link Status#FINISHED}时返回true
	 */
	public boolean isRunning() {
		return getStatus() != Status.FINISHED;
	}

	/**
	 * 按请求方式创建请求并执行任务
	 * 
	 * @param httpTaskRequest
	 * @param emptyResponse
	 */
	public HttpTask<T> execute(HttpTaskRequest httpTaskRequest, T emptyResponse) {
		// Any request that is not GET becomes a POST; its URI and body are filled in later by
		// HttpTaskUtil in doInBackground.
		if (httpTaskRequest.isGetMethod()) {
			mHttpUriRequest = new HttpGet();
		} else {
			mHttpUriRequest = new HttpPost();
		}

		super.execute(httpTaskRequest, emptyResponse);
		return this;
	}

	/**
	 * 关闭模块
	 * 
	 */
	public static void shutdownHttpTask() {
		// Shuts down the shared client and then the task base; the next HttpTask constructor sees
		// isShutdown and builds a new client.
		if (mHttpTaskClient != null) {
			mHttpTaskClient.shutdown();
			HttpTask.shutdown();
		}
	}
}
