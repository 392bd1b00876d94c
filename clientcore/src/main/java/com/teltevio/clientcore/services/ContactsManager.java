/*
 * Reads and writes contacts through SqlExecutor.run, which takes a database call and a callback
 * for its result. Adding and updating share saveContact, which posts the change event before
 * calling onDone. Deleting posts the event but gives the caller no callback.
 */
package com.teltevio.clientcore.services;

import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.ibatis.JsonItems;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.utils.ICallback;

import java.util.List;
import java.util.UUID;

/**
 * E-mail contacts, stored as JSON items (EMAIL_CONTACT) of the open collection. Every change
 * posts ContactModifiedEvent.
 */
public class ContactsManager implements IContactsManager {

	private final IAppEventBus _appEventBus;

	public ContactsManager(IAppEventBus appEventBus) {
		_appEventBus = appEventBus;
	}

	@Override
	public void getContactList(ICallback<List<EmailContact>> resultCallback) {
		SqlExecutor.run(() -> JsonItems.load(JsonItem.ItemType.EMAIL_CONTACT, EmailContact.class), resultCallback);
	}

	@Override
	public void addContact(EmailContact contact, Runnable onDone) {
		// A contact without an entity id gets a random one here, so every saved item has one; a
		// contact that already has an id keeps it.
		if (contact.getEntityId() == null) {
			contact.setEntityId(UUID.randomUUID());
		}
		saveContact(contact, onDone);
	}

	@Override
	public void updateContact(EmailContact contact, Runnable onDone) {
		saveContact(contact, onDone);
	}

	@Override
	public void deleteContact(UUID contactEntityId) {
		// Deletes by entity id, and the event is posted whatever the returned row count.
		SqlExecutor.run(() -> MyBatis.getSession().delete("JsonItems.deleteByEntityId", contactEntityId),
				result -> _appEventBus.post(new ContactModifiedEvent()));
	}

	private void saveContact(EmailContact contact, Runnable onDone) {
		SqlExecutor.run(() -> MyBatis.getSession().update("JsonItems.save", new JsonItem(contact, JsonItem.ItemType.EMAIL_CONTACT)),
				result -> {
					_appEventBus.post(new ContactModifiedEvent());
					onDone.run();
				});
	}

	public static class ContactModifiedEvent {
	}
}
