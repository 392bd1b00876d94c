/*
 * Reads the login redirect URL, moving fragment parameters into the query so the token, state,
 * expiry and error fields can be read by name; a missing parameter leaves its field null.
 */
package com.teltevio.desktop.config;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

class LoginResponse {
	String token;
	String state;
	String expiresIn;
	String error;
	String errorDescript;
	String errorReason;

	public LoginResponse(String urlResponse) {
		// With no '?', "#" becomes "?", e.g. "cb#access_token=t&state=s" becomes
		// "cb?access_token=t&state=s"; otherwise it becomes "&", so "cb?x=1#state=s" becomes
		// "cb?x=1&state=s".
		if (!urlResponse.contains("?")) {
			urlResponse = StringUtils.replace(urlResponse, "#", "?");
		} else {
			urlResponse = StringUtils.replace(urlResponse, "#", "&");
		}

		HttpUrl url = HttpUrl.parse(urlResponse);
		token = url.queryParameter("access_token");
		state = url.queryParameter("state");
		expiresIn = url.queryParameter("expires_in");
		error = url.queryParameter("error");
		errorDescript = url.queryParameter("error_description");
		errorReason = url.queryParameter("error_reason");

	}

	/**
	 * True only when the error parameter is exactly "access_denied".
	 */
	public boolean userCancelled() {
		return StringUtils.equals(error, "access_denied");
	}

}
