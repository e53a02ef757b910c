/*
 * Parses the reply to a status update, which does not use the status and data layout of the other
 * replies. An error_code key marks a failure and fills errorCode and errorInfo; otherwise
 * created_at is stored. isSuccess then means only that this timestamp is non-empty.
 */
package com.torbelio.android.cityguide.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sina更新状态
 */
public class SinaUpdateResponse extends QyerResponse {

	private int		errorCode;

	private String	errorInfo	= "";

	private String	createAt	= "";

	public SinaUpdateResponse() {

	}

	/**
	 * Builds a failed result without parsing; for example, (5, "msg") makes isError true while
	 * isSuccess stays false.
	 */
	public SinaUpdateResponse(int errorCode, String errorInfo) {
		this.setErrorCode(errorCode);
		this.setErrorInfo(errorInfo);
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorInfo
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	/**
	 * @param errorInfo
	 *            the errorInfo to set
	 */
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = (errorInfo == null ? "" : errorInfo);
	}

	public boolean isError() {
		// Any non-zero code counts as an error, and the default 0 means none was set.
		return errorCode != 0 ? true : false;
	}

	/**
	 * @return the createAt
	 */
	public String getCreateAt() {
		return createAt;
	}

	/**
	 * @param createAt
	 *            the createAt to set
	 */
	public void setCreateAt(String createAt) {
		this.createAt = (createAt == null ? "" : createAt);
	}

	@Override
	public boolean isSuccess() {
		// Replaces the parent's test, judging success only by a non-empty created_at and not by
		// errorCode or any status.
		return createAt.length() != 0 ? true : false;
	}

	@Override
	protected void onSetDataFromJsonObj(JSONObject jsonObj) throws JSONException {

		// Parse errors are caught and printed, so a malformed reply keeps the defaults, with both
		// isSuccess and isError false. If error_code is present but error is missing, the code is
		// kept and errorInfo stays empty.
		try {
			if (jsonObj.has("error_code")) {
				this.setErrorCode(jsonObj.getInt("error_code"));
				this.setErrorInfo(jsonObj.getString("error"));
			} else {
				this.setCreateAt(jsonObj.getString("created_at"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
