/*
 * Exception raised when the user cancels a download; its four constructors forward message and
 * cause unchanged to the matching AfinalException constructors.
 */
package net.tsz.afinal.exception;

/**
 * 用户主动取消下载触发的异常
 * 
 */
public class UserCancelDownloadException extends AfinalException {

	private static final long	serialVersionUID	= 3921275482156864505L;

	public UserCancelDownloadException() {
		super();
	}

	public UserCancelDownloadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UserCancelDownloadException(String detailMessage) {
		super(detailMessage);
	}

	public UserCancelDownloadException(Throwable throwable) {
		super(throwable);
	}

}
