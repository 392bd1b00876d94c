/*
 * Unchecked wrapper around any cause; fillInStackTrace returning null means no stack trace is
 * recorded.
 */
package com.teltevio.commons.utils.uribuilder;

public class RuntimeURISyntaxException extends RuntimeException {
	public RuntimeURISyntaxException(final Throwable cause) {
		super(cause);
	}

	@Override
	public Throwable fillInStackTrace() {
		return null;
	}
}
