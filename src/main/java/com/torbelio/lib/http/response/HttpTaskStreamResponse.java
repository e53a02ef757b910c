/*
 * Response base whose subclasses read the body from an InputStream inside a callback.
 */
package com.torbelio.lib.http.response;

import java.io.InputStream;

/**
 * 流形式的返回响应体
 * 
 * 
 */
public abstract class HttpTaskStreamResponse extends HttpTaskResponse {

	public abstract void setDataFromStream(InputStream inputStream);
}
