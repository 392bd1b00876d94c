/*
 * Wraps any Throwable cause in an unchecked exception; returning null from fillInStackTrace
 * records no stack trace here, leaving only the cause's own.
 */
package com.teltevio.commons.utils.uribuilder;

/**
 * Runtime exception to encapsulate {@link java.net.MalformedURLException}.
 */
public class RuntimeMalformedURLException extends RuntimeException {
	public RuntimeMalformedURLException(final Throwable cause) {
		super(cause);
	}

	@Override
	public Throwable fillInStackTrace() {
		return null;
	}
}
