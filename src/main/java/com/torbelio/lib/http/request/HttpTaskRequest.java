/*
 * Describes one HTTP call for HttpTaskUtil to convert. The public constructors choose GET or POST
 * and whether byte parts exist, and all of them pass through one private constructor.
 */
package com.torbelio.lib.http.request;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Http请求的描述：请求方式、地址、表单参数和multipart字节参数<br>
 * 未指定请求方式时为POST；有字节参数时以multipart发送
 */
public class HttpTaskRequest {

	private static final int METHOD_GET = 0;
	private static final int METHOD_POST = 1;

	private final int method;
	private final String url;
	/**
	 * The lists are kept by reference, so later changes the caller makes to them show up in the
	 * request.
	 */
	private final List<NameValuePair> params;
	private final List<NameByteValuePair> byteParams;

	/**
	 * POST请求
	 */
	public HttpTaskRequest(String url, List<NameValuePair> params) {
		this(METHOD_POST, url, params, null);
	}

	/**
	 * multipart POST请求
	 */
	public HttpTaskRequest(String url, List<NameValuePair> params, List<NameByteValuePair> byteParams) {
		// A null or empty byte list gives an ordinary form POST in HttpTaskUtil.
		this(METHOD_POST, url, params, byteParams);
	}

	/**
	 * @param method 0为GET，其他为POST
	 */
	public HttpTaskRequest(int method, String url, List<NameValuePair> params) {
		this(method, url, params, null);
	}

	private HttpTaskRequest(int method, String url, List<NameValuePair> params, List<NameByteValuePair> byteParams) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.byteParams = byteParams;
	}

	public boolean isGetMethod() {
		// Any method value other than 0, including 1 or a negative number, is treated as POST.
		return method == METHOD_GET;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @return 可能为null
	 */
	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * @return 可能为null
	 */
	public List<NameByteValuePair> getByteParams() {
		return byteParams;
	}
}
