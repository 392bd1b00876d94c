/*
 * Checks the contacts manager end to end against a freshly opened database: two contacts are added
 * and one is renamed, each step awaited through its completion callback, then the list is read
 * back in insertion order. A subscriber on the application event bus counts ContactModifiedEvent
 * posts with a semaphore. That count lets the test wait for the delete, which takes no callback,
 * before it reads the list again.
 */
package com.teltevio.desktop.config;

import static com.teltevio.desktop.TestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.services.ContactsManager;
import com.teltevio.clientcore.services.IContactsManager;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.desktop.TestSupport;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * E-mail contacts added, changed and deleted through the contacts manager the program wires.
 */
class EmailContactsJobTest {

	public static class Modifications {
		/**
		 * Starts with no permits and each event adds one, so tryAcquire(4) succeeds only after
		 * four modifications have been posted: two adds, one update and one delete.
		 */
		final Semaphore _count = new Semaphore(0);

		@Subscribe
		public void on(ContactsManager.ContactModifiedEvent e) { _count.release(); }
	}

	@Test
	void contactsAreAddedUpdatedAndDeleted() throws Exception {
		TestSupport.openNewDatabase();
		IContactsManager contacts = AppComponents.getContactsManager();
		Modifications modifications = new Modifications();
		AppComponents.getAppEventBus().register(modifications);

		EmailContact marc = new EmailContact("Marc", "marc@example.com");
		await(done -> contacts.addContact(marc, () -> done.call(null)));
		await(done -> contacts.addContact(new EmailContact("Anne", "anne@example.com"), () -> done.call(null)));
		marc.setName("Marc D.");
		await(done -> contacts.updateContact(marc, () -> done.call(null)));
		List<EmailContact> list = await(contacts::getContactList);
		assertEquals(List.of("Marc D.", "Anne"), list.stream().map(EmailContact::getName).toList());
		// The renamed contact keeps its entity id, so the update changed the stored contact rather
		// than adding a third one.
		assertEquals(marc.getEntityId(), list.get(0).getEntityId());

		contacts.deleteContact(marc.getEntityId());
		assertTrue(modifications._count.tryAcquire(4, 10, TimeUnit.SECONDS));
		list = await(contacts::getContactList);
		assertEquals(List.of("anne@example.com"), list.stream().map(EmailContact::getEmail).toList());
		AppComponents.getAppEventBus().unregister(modifications);
	}
}
