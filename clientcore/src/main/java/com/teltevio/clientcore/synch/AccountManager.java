/*
 * Talks to the server's account web API through asynchronous calls whose outcome reaches the
 * caller by callbacks. register, authenticate and resendAccessCode go through
 * callForBooleanResult, which turns a transport failure into a BooleanResult carrying the error
 * text, so these callers get a result either way. authenticate stores the credentials in the
 * config and opens the server session, and removeCredentials clears them and closes it; each posts
 * its own event. savePublicName and getAccountInfo use WebAPI paths and separate error callbacks
 * instead.
 */
package com.teltevio.clientcore.synch;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.commons.items.AccountInfo;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.utils.JSonRPCResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Account creation, access codes and public name on the program's server. The credentials of the
 * authenticated account are kept in AppConfigValues.synchCredentials.
 */
public class AccountManager implements IAccountManager {

	/**
	 * Plain paths passed to callWebApiAsync, which takes them relative to the server URL.
	 */
	static final String REGISTER_PATH = "/webapi/register_account";
	static final String AUTHENTICATE_PATH = "/webapi/authenticate";
	static final String SEND_ACCESS_CODE_PATH = "/webapi/send_access_code";

	private final IHttpClient _httpClient;
	private final AppServerSession _appServerSession;
	private final IAppEventBus _appEventBus;

	public AccountManager(IHttpClient httpClient, AppServerSession appServerSession, IAppEventBus appEventBus) {
		_httpClient = httpClient;
		_appServerSession = appServerSession;
		_appEventBus = appEventBus;
	}

	@Override
	public void register(String email, ICallback<BooleanResult> resultCallback) {
		callForBooleanResult(REGISTER_PATH, emailParam(email), resultCallback);
	}

	/**
	 * On success the credentials are stored, AccountSavedEvent is posted and the server session
	 * is opened with them.
	 */
	@Override
	public void authenticate(String email, String accessCode, ICallback<BooleanResult> resultCallback) {
		Map<String, String> params = emailParam(email);
		params.put("accessCode", accessCode);
		// Credentials are stored and committed before loginUser runs, because loginUser reads them
		// back from the config. The caller's callback runs as soon as the login has been started,
		// not after it ends.
		callForBooleanResult(AUTHENTICATE_PATH, params, result -> {
			if (result.getResult()) {
				AppConfig.getConfigValues().synchCredentials = new AccountCredentials(email, accessCode);
				AppConfig.commitConfigValues();
				_appEventBus.post(new AccountSavedEvent());
				try {
					_appServerSession.loginUser(success -> {}, Logger::error);
				} catch (AppServerSession.NoCredentialsException e) {
					Logger.error(e);
				}
			}
			resultCallback.call(result);
		});
	}

	@Override
	public void resendAccessCode(String email, ICallback<BooleanResult> resultCallback) {
		callForBooleanResult(SEND_ACCESS_CODE_PATH, emailParam(email), resultCallback);
	}

	@Override
	public void removeCredentials() {
		// Cleared and committed first. logOut then does nothing if no session is open, while
		// AccountRemovedEvent is posted either way.
		AppConfig.getConfigValues().synchCredentials = null;
		AppConfig.commitConfigValues();
		_appServerSession.logOut();
		_appEventBus.post(new AccountRemovedEvent());
	}

	@Override
	public void savePublicName(String publicName, Runnable onSuccess, ICallback<Exception> onError) {
		Map<String, String> params = new HashMap<>();
		params.put("publicName", publicName);
		_httpClient.callWebApiAsync(WebAPI.SavePublicName, params, response -> {
			// A transport failure gives an IOException; a server answer of false gives an
			// Exception with the server's exception text.
			if (!response.isSuccess()) {
				onError.call(new IOException(response.errorToString()));
				return;
			}
			BooleanResult result = JSon.fromJson(response.getJson(), BooleanResult.class);
			if (result.getResult()) {
				onSuccess.run();
			} else {
				onError.call(new Exception(result.getException()));
			}
		});
	}

	@Override
	public void getAccountInfo(ICallback<AccountInfo> resultCallback, ICallback<Exception> onError) {
		_httpClient.callWebApiAsync(WebAPI.GetAccountInfo, new HashMap<>(), response -> {
			if (response.isSuccess()) {
				resultCallback.call(JSon.fromJson(response.getJson(), AccountInfo.class));
			} else {
				onError.call(new IOException(response.errorToString()));
			}
		});
	}

	private static Map<String, String> emailParam(String email) {
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		return params;
	}

	/**
	 * A server that can't be reached gives a failed result carrying the error text.
	 */
	private void callForBooleanResult(String path, Map<String, String> params, ICallback<BooleanResult> resultCallback) {
		_httpClient.callWebApiAsync(path, params, response -> resultCallback.call(toBooleanResult(response)));
	}

	private static BooleanResult toBooleanResult(JSonRPCResult response) {
		if (response.isSuccess()) {
			return JSon.fromJson(response.getJson(), BooleanResult.class);
		}
		// Only the exception text is set on the failed result.
		BooleanResult failed = new BooleanResult();
		failed.setException(response.errorToString());
		return failed;
	}

	public static class AccountSavedEvent {
	}

	public static class AccountRemovedEvent {
	}
}
