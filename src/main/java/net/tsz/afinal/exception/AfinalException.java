/*
 * Unchecked exception with the four usual Throwable constructors and no state of its own, so its
 * type is all it adds to a message and a cause.
 */
package net.tsz.afinal.exception;

/**
 * Base of the download exceptions; unchecked, so callbacks can receive it as a plain Throwable.
 */
public class AfinalException extends RuntimeException {

	private static final long	serialVersionUID	= -2858467335328893815L;

	public AfinalException() {
		super();
	}

	public AfinalException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AfinalException(String detailMessage) {
		super(detailMessage);
	}

	public AfinalException(Throwable throwable) {
		super(throwable);
	}
}
