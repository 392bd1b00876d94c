package com.teltevio.clientcore.server;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.utils.JSonRPCResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The session with the program's server, opened with the stored credentials
 * (AppConfigValues.synchCredentials). The session cookie is kept by the HTTP client.
 */
public class AppServerSession {

	private final IHttpClient _httpClient;
	private final IAppEventBus _appEventBus;
	private volatile boolean _loggedIn;

	public AppServerSession(IHttpClient httpClient, IAppEventBus appEventBus) {
		_httpClient = httpClient;
		_appEventBus = appEventBus;
	}

	public boolean isLogguedIn() {
		return _loggedIn;
	}

	/**
	 * Logs in with the stored credentials, if any; failures are only logged.
	 */
	public void autoLogin() {
		try {
			loginUser(success -> {}, Logger::error);
		} catch (NoCredentialsException e) {
			Logger.info("No server credentials: no auto-login");
		}
	}

	/**
	 * @param onResult gets true when the server accepted the credentials
	 * @param onError gets the failure when the server could not be reached
	 */
	public void loginUser(ICallback<Boolean> onResult, ICallback<Exception> onError) throws NoCredentialsException {
		AccountCredentials credentials = AppConfig.getConfigValues().synchCredentials;
		if (credentials == null || credentials.isEmpty()) {
			throw new NoCredentialsException();
		}
		Map<String, String> params = new HashMap<>();
		params.put("email", credentials.getEmail());
		params.put("accessCode", credentials.getAccessCode());
		_httpClient.callWebApiAsync(WebAPI.LoginForm, params, response -> {
			if (!response.isSuccess()) {
				onError.call(new IOException(response.errorToString()));
				return;
			}
			boolean success = JSon.fromJson(response.getJson(), BooleanResult.class).getResult();
			if (success) {
				_loggedIn = true;
				_appEventBus.post(new LogggedInEvent());
			}
			onResult.call(success);
		});
	}

	public void logOut() {
		if (!_loggedIn) {
			return;
		}
		_loggedIn = false;
		_httpClient.callWebApiAsync(WebAPI.LoginOut, new HashMap<>(), this::logFailure);
		_appEventBus.post(new LogggedOutEvent());
	}

	private void logFailure(JSonRPCResult response) {
		if (!response.isSuccess()) {
			Logger.error("logout: " + response.errorToString());
		}
	}

	public static class LogggedInEvent {
	}

	public static class LogggedOutEvent {
	}

	public static class NoCredentialsException extends Exception {
		public NoCredentialsException() {
			super("No stored credentials");
		}
	}
}
