/*
 * Sends a plain-text recipe e-mail in one asynchronous web API call that carries the recipients,
 * subject and body as parameters, and reports the server's boolean answer.
 */
package com.teltevio.clientcore.services;

import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Hands the e-mail to the program's server, which sends it for the logged-in account.
 */
public class EmailSender implements IEmailSender {

	private final IHttpClient _httpClient;

	public EmailSender(IHttpClient httpClient) {
		_httpClient = httpClient;
	}

	@Override
	public void emailPlainTextRecipe(List<EmailContact> to, String subject, String body, ICallback<Boolean> resultCallback) {
		Map<String, String> params = new HashMap<>();
		// Recipients are sent as one string, their addresses joined by commas with no spaces.
		params.put("to", to.stream().map(EmailContact::getEmail).collect(Collectors.joining(",")));
		params.put("subject", subject);
		params.put("body", body);
		_httpClient.callWebApiAsync(WebAPI.EmailRecipe, params, response -> {
			if (response.isSuccess()) {
				resultCallback.call(JSon.fromJson(response.getJson(), BooleanResult.class).getResult());
			} else {
				Logger.error("email: " + response.errorToString());
				resultCallback.call(false);
			}
		});
	}
}
