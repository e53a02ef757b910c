/*
 * Response base whose subclasses are filled from the body text through setDataFromJson.
 */
package com.torbelio.lib.http.response;

/**
 * 返回json字符串的响应体
 * 
 * 
 */
public abstract class HttpTaskJsonResponse extends HttpTaskResponse {

	public abstract void setDataFromJson(String jsonStr);
}
