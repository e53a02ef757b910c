/*
 * Response base whose subclasses receive the whole body as a byte array.
 */
package com.torbelio.lib.http.response;

/**
 * 返回byte的响应体
 * 
 * 
 */
public abstract class HttpTaskByteResponse extends HttpTaskResponse {

	public abstract void setDataFromBytes(byte[] bytes);
}
