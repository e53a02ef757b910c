/*
 * Unchecked exception carrying a message, constructible only inside this package.
 */
package com.torbelio.lib.asyncimage;

class SdcardNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	SdcardNotFoundException(String msg) {
		super(msg);
	}

}
