package com.teltevio.clientcore;

/**
 * Shows errors to the user and logs them.
 */
public interface IErrorHandler {

	void showErrorMessageAndTerminate(String errorText, Exception exception);

	void showGenericErrorMessage(Exception exception);

	void showErrorMessage(String errorText, Exception exception);

	/**
	 * For callers holding a Throwable: an Exception is passed on as it is, any other Throwable is
	 * wrapped.
	 */
	default void showErrorMessage(String errorText, Throwable throwable) {
		showErrorMessage(errorText, throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
	}
}
