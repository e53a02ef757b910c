/*
 * Converts an HttpTaskRequest into an Apache HttpClient request. For GET, the UTF-8 encoded params
 * go into the query string. For POST, the body is a UTF-8 form, or a multipart entity when byte
 * parts exist. getHttpUriRequest picks the request type, and setDataToHttpUriRequest fills a
 * request that already exists.
 */
package com.torbelio.lib.http.task;

import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.request.NameByteValuePair;

import java.net.URI;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 把{@link HttpTaskRequest}转换为HttpClient的请求<br>
 * GET：参数UTF-8编码后加到地址的查询串；POST：UTF-8表单，有字节参数时为multipart（值为null的项不发送）
 */
public class HttpTaskUtil {

	/**
	 * Text parts are labelled text/plain with UTF-8 so that non-ASCII values survive.
	 */
	private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Consts.UTF_8);

	/**
	 * 按请求方式新建HttpGet或HttpPost并填入数据
	 */
	public static HttpUriRequest getHttpUriRequest(HttpTaskRequest taskRequest) {
		HttpUriRequest request = taskRequest.isGetMethod() ? new HttpGet() : new HttpPost();
		setDataToHttpUriRequest(taskRequest, request);
		return request;
	}

	/**
	 * 把地址和参数填入已创建的请求：GET请求须为HttpGet，POST请求须为HttpPost
	 */
	public static void setDataToHttpUriRequest(HttpTaskRequest taskRequest, HttpUriRequest httpUriRequest) {
		// The cast throws ClassCastException for a request that does not derive from
		// HttpRequestBase.
		HttpRequestBase request = (HttpRequestBase) httpUriRequest;
		List<NameValuePair> params = taskRequest.getParams();
		if (taskRequest.isGetMethod()) {
			String url = taskRequest.getUrl();
			if (params != null && !params.isEmpty()) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(params, Consts.UTF_8);
			}
			// URI.create throws IllegalArgumentException for a URL that is not a valid URI.
			request.setURI(URI.create(url));
		} else {
			// A POST needs an entity-enclosing request, so passing an HttpGet here fails with
			// ClassCastException.
			request.setURI(URI.create(taskRequest.getUrl()));
			((HttpEntityEnclosingRequest) request).setEntity(createPostEntity(params, taskRequest.getByteParams()));
		}
	}

	private static HttpEntity createPostEntity(List<NameValuePair> params, List<NameByteValuePair> byteParams) {
		if (byteParams == null || byteParams.isEmpty()) {
			// With neither params nor byte parts, the POST has no body.
			return params == null ? null : new UrlEncodedFormEntity(params, Consts.UTF_8);
		}
		// Reached with at least one byte part even if every value is null; in that case the body
		// holds the text parts alone.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
		if (params != null) {
			for (NameValuePair pair : params) {
				if (pair.getValue() != null) {
					builder.addTextBody(pair.getName(), pair.getValue(), TEXT_UTF8);
				}
			}
		}
		for (NameByteValuePair pair : byteParams) {
			if (pair.getValue() != null) {
				// The part name doubles as the file name, and DEFAULT_BINARY labels the part
				// application/octet-stream.
				builder.addBinaryBody(pair.getName(), pair.getValue(), ContentType.DEFAULT_BINARY, pair.getName());
			}
		}
		return builder.build();
	}
}
