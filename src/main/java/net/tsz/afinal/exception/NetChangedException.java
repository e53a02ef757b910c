/*
 * Exception for a download ended by a network change; each constructor passes its message and
 * cause straight to AfinalException.
 */
package net.tsz.afinal.exception;

public class NetChangedException extends AfinalException {
	private static final long serialVersionUID = 6671538479454353491L;

	public NetChangedException() {
		super();
	}

	public NetChangedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NetChangedException(String detailMessage) {
		super(detailMessage);
	}

	public NetChangedException(Throwable throwable) {
		super(throwable);
	}
}
