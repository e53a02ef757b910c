/*
 * run opens a fresh HttpClient with connect and read timeouts, works out the resume offset from
 * the file length, and streams the body into the file while posting throttled progress.
 * stopOrCancel may be called from any thread: it sets volatile flags and aborts the request, and
 * run turns the resulting end or exception into the matching stop callback. Any other exception or
 * an unexpected status ends in onFailure.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.exception.NetChangedException;
import net.tsz.afinal.exception.UserCancelDownloadException;
import net.tsz.afinal.exception.UserStopDownloadException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * One download of a URL into a file, run on a worker thread. When resuming, the bytes already in
 * the file are kept and the rest is asked for with a Range request and appended. Every callback
 * is posted to the main looper. A stop aborts the request, which ends a read that waits for data.
 */
public class HttpHandler<T> implements Runnable {

	/**
	 * Progress is reported about every hundredth of the file, or every this many bytes when the
	 * size is unknown.
	 */
	private static final long			PROGRESS_STEP_BYTES		= 64 * 1024;
	private static final int			CONNECT_TIMEOUT_MS		= 15000;
	private static final int			READ_TIMEOUT_MS			= 30000;

	private final Handler				mMainHandler;
	private final String				mUrl;
	private final File					mFile;
	private final boolean				mIsResume;
	private final AjaxCallBack<T>		mCallBack;

	/**
	 * Written last in stopOrCancel, after the kind flags, so a run that sees it also sees how to
	 * report the stop.
	 */
	private volatile boolean			mStopped;
	private volatile boolean			mIsCancel;
	private volatile boolean			mIsNetStop;
	private volatile HttpGet			mRequest;

	public HttpHandler(Looper mainLooper, String url, File file, boolean isResume, AjaxCallBack<T> callBack) {
		mMainHandler = new Handler(mainLooper);
		mUrl = url;
		mFile = file;
		mIsResume = isResume;
		mCallBack = callBack;
	}

	/**
	 * Ends the transfer. A cancel deletes the partial file and reports onUserCancel; otherwise the
	 * file is kept and onNetChange (isNetStop) or onUserStop is reported.
	 */
	public void stopOrCancel(boolean isCancel, boolean isNetStop) {
		mIsCancel = isCancel;
		mIsNetStop = isNetStop;
		mStopped = true;
		HttpGet request = mRequest;
		if (request != null) {
			request.abort();
		}
	}

	@Override
	public void run() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT_MS).setSocketTimeout(READ_TIMEOUT_MS).build();
		// Without compression the bytes read are the bytes stored, which the Range offset and the
		// length totals rely on.
		CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties().disableContentCompression()
				.setDefaultRequestConfig(config).build();
		try {
			// Example: resuming with 4000 bytes on disk asks for "bytes=4000-"; without resume, or
			// with no file, the whole body is requested and the file is overwritten.
			long current = mIsResume && mFile.exists() ? mFile.length() : 0;
			HttpGet request = new HttpGet(mUrl);
			if (current > 0) {
				request.setHeader("Range", "bytes=" + current + "-");
			}
			// Published before the stop check below: a stop that comes earlier is caught by the
			// check, and one that comes later finds the request and aborts it.
			mRequest = request;
			if (mStopped) {
				postStopped();
				return;
			}
			CloseableHttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && current > 0) {
				// Nothing left past the bytes on disk: the file is complete.
				postSuccess();
				return;
			}
			// Any other status fails with that status as errorNo, before the file is opened.
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
				postFailure(new IOException("HTTP " + response.getStatusLine()), code);
				return;
			}
			if (code == HttpStatus.SC_OK) {
				// The server ignored the range and sends the whole file.
				current = 0;
			}
			HttpEntity entity = response.getEntity();
			// Example: 4000 bytes on disk and a 6000-byte partial body give a total of 10000; an
			// unknown length gives -1.
			long total = entity.getContentLength() < 0 ? -1 : current + entity.getContentLength();
			if (mFile.getParentFile() != null) {
				mFile.getParentFile().mkdirs();
			}
			InputStream in = entity.getContent();
			// Appends only when the bytes on disk are kept; a 200 reply has set current to 0, so
			// the file is rewritten from the start.
			OutputStream out = new FileOutputStream(mFile, current > 0);
			try {
				byte[] buffer = new byte[8192];
				// With a 10000-byte total, progress is posted about every 100 bytes; files under
				// 100 bytes use a step of 1.
				long step = total > 0 ? Math.max(total / 100, 1) : PROGRESS_STEP_BYTES;
				long lastReport = current;
				int read;
				// The flag is tested before each read; a read that is already waiting is ended by
				// abort and lands in the catch below.
				while (!mStopped && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					current += read;
					if (current - lastReport >= step) {
						lastReport = current;
						postLoading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (mStopped) {
				postStopped();
				return;
			}
			// A last progress report with the final count comes before success, whatever the step.
			postLoading(total, current);
			postSuccess();
		} catch (Exception e) {
			// Exceptions caused by abort are reported as the stop, not as a failure.
			if (mStopped) {
				postStopped();
			} else {
				postFailure(e, 0);
			}
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void postLoading(final long total, final long current) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onLoading(total, current);
			}
		});
	}

	private void postSuccess() {
		mMainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				mCallBack.onSuccess((T) mFile);
			}
		});
	}

	private void postFailure(final Throwable t, final int errorNo) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallBack.onFailure(t, errorNo, t.getMessage());
			}
		});
	}

	private void postStopped() {
		if (mIsCancel) {
			// Deleted on the worker thread before the callback is posted.
			mFile.delete();
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A cancel takes precedence over a network stop.
				if (mIsCancel) {
					mCallBack.onUserCancel(new UserCancelDownloadException("download cancelled"), 0, "download cancelled");
				} else if (mIsNetStop) {
					mCallBack.onNetChange(new NetChangedException("network changed"), 0, "network changed");
				} else {
					mCallBack.onUserStop(new UserStopDownloadException("download stopped"), 0, "download stopped");
				}
			}
		});
	}
}
