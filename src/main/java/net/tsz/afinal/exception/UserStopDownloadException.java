/*
 * Exception raised when the user stops a download; all four constructors hand message and cause
 * unchanged to the matching AfinalException constructors.
 */
package net.tsz.afinal.exception;

/**
 * 用户主动停止下载触发的异常
 * 
 */
public class UserStopDownloadException extends AfinalException {

	private static final long	serialVersionUID	= 6671538479454353491L;

	public UserStopDownloadException() {
		super();
	}

	public UserStopDownloadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UserStopDownloadException(String detailMessage) {
		super(detailMessage);
	}

	public UserStopDownloadException(Throwable throwable) {
		super(throwable);
	}

}
