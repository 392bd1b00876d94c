package com.teltevio.clientcore.services;

import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.utils.ICallback;

import java.util.List;

/**
 * Sends e-mails through the program's server (a logged-in session is needed).
 */
public interface IEmailSender {

	void emailPlainTextRecipe(List<EmailContact> to, String subject, String body, ICallback<Boolean> resultCallback);
}
