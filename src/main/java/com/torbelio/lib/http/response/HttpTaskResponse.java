package com.torbelio.lib.http.response;

/**
 * Http请求的响应类
 *
 */
public abstract class HttpTaskResponse {

	/** 网络是否超时 */
	private boolean isTimeout;
	/** 网络IO异常 */
	private boolean isConnException;
	/** Host域名解析异常 */
	private boolean isUnknowHostException;

	/**
	 * Only subclasses can be built, and all three flags start false.
	 */
	protected HttpTaskResponse() {
	}

	/**
	 * 设置请求是否超时
	 *
	 * @param isTimeout 是否超时
	 */
	public void setTimeout(boolean isTimeout) {
		this.isTimeout = isTimeout;
		// A timeout also marks a connection error, but setting it false leaves that flag
		// unchanged.
		if (isTimeout) {
			// 超时属于一种io异常
			setConnException(true);
		}
	}

	/**
	 * 返回请求是否网络超时
	 *
	 * @return 请求是否超时
	 */
	public boolean isTimeout() {
		return isTimeout;
	}

	/**
	 * 设置请求是否io异常
	 *
	 * @param isConnException 是否io异常
	 */
	public void setConnException(boolean isConnException) {
		// Clearing this does not clear the timeout flag.
		this.isConnException = isConnException;
	}

	/**
	 * 返回请求是否网络IO异常，超时也属于IO异常
	 *
	 * @return 请求是否IO异常
	 */
	public boolean isConnException() {
		return isConnException;
	}

	/**
	 * 设置请求是否DNS解析异常
	 *
	 * @param isUnknowHostException 是否DNS解析异常
	 */
	public void setUnknowHostException(boolean isUnknowHostException) {
		this.isUnknowHostException = isUnknowHostException;
	}

	/**
	 * 返回请求是否DNS解析异常
	 *
	 * @return 是否DNS解析异常
	 */
	public boolean isUnknowHostException() {
		return isUnknowHostException;
	}

}
