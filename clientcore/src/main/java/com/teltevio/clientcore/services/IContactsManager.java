package com.teltevio.clientcore.services;

import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.utils.ICallback;

import java.util.List;
import java.util.UUID;

/**
 * The e-mail contacts of the open collection. Callbacks run on the UI thread.
 */
public interface IContactsManager {

	void getContactList(ICallback<List<EmailContact>> resultCallback);

	void addContact(EmailContact contact, Runnable onDone);

	void updateContact(EmailContact contact, Runnable onDone);

	void deleteContact(UUID contactEntityId);
}
