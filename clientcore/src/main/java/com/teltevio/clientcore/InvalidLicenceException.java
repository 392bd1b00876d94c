package com.teltevio.clientcore;

/**
 * A licence key or e-mail was refused; carries a title and an explanation for the user.
 */
public class InvalidLicenceException extends Exception {

	private final String _errorTitle;
	private final String _errorExplain;

	public InvalidLicenceException(String errorTitle, String errorExplain) {
		super(errorTitle + ": " + errorExplain);
		_errorTitle = errorTitle;
		_errorExplain = errorExplain;
	}

	public String getErrorTitle() {
		return _errorTitle;
	}

	public String getErrorExplain() {
		return _errorExplain;
	}
}
