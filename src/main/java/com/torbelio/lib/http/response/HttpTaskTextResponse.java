/*
 * Response base whose subclasses receive the whole body as a String.
 */
package com.torbelio.lib.http.response;

/**
 * 返回String字符串的响应体
 * 
 * 
 */
public abstract class HttpTaskTextResponse extends HttpTaskResponse {

	public abstract void setDataFromText(String text);
}
