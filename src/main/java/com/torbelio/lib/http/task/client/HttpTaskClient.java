/*
 * Wraps one CloseableHttpClient with fixed timeouts and a shutdown flag. The factories choose a
 * pooled connection manager for shared use or a single-connection one for one thread. Each public
 * execute method sends through the private execute and reads the body as text, bytes or a stream.
 * It closes the response in a finally, so the connection is released even when reading fails.
 */
package com.torbelio.lib.http.task.client;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Http请求客户端，执行请求并按文本、字节或流读取响应体（不论响应状态码）<br>
 * 连接超时抛出org.apache.http.conn.ConnectTimeoutException，域名解析失败抛出java.net.UnknownHostException，
 * {@link #shutdown()}之后执行请求抛出{@link HttpClientShutdownException}
 */
public class HttpTaskClient {

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	/** 读取超时（毫秒） */
	private static final int SOCKET_TIMEOUT = 30 * 1000;
	private static final String DEFAULT_CHARSET = "UTF-8";

	private final CloseableHttpClient mHttpClient;
	/**
	 * Volatile so that a shutdown on one thread is seen by requests on other threads.
	 */
	private volatile boolean mShutdown;

	private HttpTaskClient(HttpClientConnectionManager connManager) {
		// The connection-request timeout bounds the wait for a free pooled connection and reuses
		// the 20-second connect limit.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT).build();
		// useSystemProperties lets JVM settings such as the proxy properties apply to this client.
		mHttpClient = HttpClientBuilder.create().useSystemProperties().setConnectionManager(connManager)
				.setDefaultRequestConfig(config).build();
	}

	/**
	 * 可被多个线程同时使用的客户端
	 */
	public static HttpTaskClient newThreadSafeHttpClient() {
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
		// At most 20 open connections overall and 10 to any one route; further simultaneous
		// requests wait, up to the connection-request timeout.
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		return new HttpTaskClient(connManager);
	}

	/**
	 * 只在一个线程中使用的客户端
	 */
	public static HttpTaskClient newDefaultHttpClient() {
		return new HttpTaskClient(new BasicHttpClientConnectionManager());
	}

	public boolean isShutdown() {
		return mShutdown;
	}

	/**
	 * 关闭客户端及其连接，正在执行的请求随之失败
	 */
	public void shutdown() {
		// Set before closing so that new calls fail fast with HttpClientShutdownException instead
		// of reaching the closed client.
		mShutdown = true;
		try {
			mHttpClient.close();
		} catch (IOException e) {
			// A close failure is printed and ignored; the flag stays set.
			e.printStackTrace();
		}
	}

	/**
	 * 执行请求，返回响应体文本（未指明编码时按UTF-8）
	 */
	public String executeText(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		CloseableHttpResponse response = execute(request);
		try {
			HttpEntity entity = response.getEntity();
			// A body without a declared charset is decoded as UTF-8; a response with no body gives
			// "" rather than null.
			return entity == null ? "" : EntityUtils.toString(entity, DEFAULT_CHARSET);
		} finally {
			response.close();
		}
	}

	/**
	 * 执行请求，返回响应体字节
	 */
	public byte[] executeByteArray(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		CloseableHttpResponse response = execute(request);
		try {
			HttpEntity entity = response.getEntity();
			// No body gives an empty array, never null.
			return entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
		} finally {
			response.close();
		}
	}

	/**
	 * 执行请求，在调用线程中把响应体流交给callback，callback返回后关闭流
	 */
	public void executeInputStream(HttpUriRequest request, InputStreamCallback callback) throws IOException,
			HttpClientShutdownException {
		CloseableHttpResponse response = execute(request);
		try {
			HttpEntity entity = response.getEntity();
			// The callback receives null when the response has no body, so it must handle that
			// case.
			InputStream is = entity == null ? null : entity.getContent();
			try {
				// The stream is valid only inside the callback and is closed right after it
				// returns, so keeping it for later reads fails.
				callback.onInputStream(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} finally {
			response.close();
		}
	}

	private CloseableHttpResponse execute(HttpUriRequest request) throws IOException, HttpClientShutdownException {
		if (mShutdown) {
			throw new HttpClientShutdownException();
		}
		// Any status code returns a response here; only transport failures throw.
		return mHttpClient.execute(request);
	}

	/**
	 * 响应体流回调
	 */
	public interface InputStreamCallback {
		public void onInputStream(InputStream inputStream);
	}
}
