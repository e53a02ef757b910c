package com.torbelio.lib.asyncimage;

/**
 * <strong>
 * <p>
 * 创建文件异常
 * </p>
 * </strong>
 */
public class FileCreateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private constructor: only this package can throw it.
	 */
	FileCreateException(String msg) {
		super(msg);
	}

}
