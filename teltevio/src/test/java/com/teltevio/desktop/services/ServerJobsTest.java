/*
 * Exercises the account, e-mail and update services of the running program against a StandInServer
 * started in start. user.home is pointed at the temporary directory before the launch.
 * SessionEvents collects login and logout events from the app event bus into a queue, so a test
 * can block until one arrives. The account test registers, authenticates with a wrong and then the
 * right access code, renames and removes credentials. The e-mail test drives the dialog opened
 * from the recipe menu and reads the sent mail back from the server, and the update test places
 * installer files in the server's updates directory and calls check. One program and server serve
 * all tests, and the account and e-mail tests end by removing credentials.
 */
package com.teltevio.desktop.services;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.synch.IAccountManager;
import com.teltevio.commons.items.AccountInfo;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.email.EmailRecipeDialog;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.accessCode;
import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.call;
import static com.teltevio.desktop.TestSupport.lastMailTo;
import static com.teltevio.desktop.TestSupport.logIn;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The account jobs, the recipe e-mailed from its dialog and the check for a newer release, in the
 * program started as MainApp.main starts it, against the stand-in server started here (the session
 * kept at start and quit is in StartAndQuitTest). Needs a display (xvfb-run).
 */
class ServerJobsTest {

	/**
	 * Holds both the server's data and the program's home directory.
	 */
	@TempDir
	static Path _dir;

	private static StandInServer _server;

	@BeforeAll
	static void start() throws Exception {
		_server = TestSupport.startServer(_dir.resolve("server"));
		// Set before launchProgram so the program runs with the temporary directory as its home.
		System.setProperty("user.home", _dir.toString());
		TestSupport.launchProgram();
		// the start's own update check has answered (no release on the server yet)
		until(() -> JfxAppComponents.getUpdateDetector().checkForUpdateStateProperty().get() != UpdateDetector.CheckForUpdateState.Pending);
	}

	@AfterAll
	static void stop() {
		_server.stop();
	}

	public static class SessionEvents {
		/**
		 * A LinkedBlockingQueue lets the bus thread add events while the test thread polls them.
		 */
		final BlockingQueue<Object> _events = new LinkedBlockingQueue<>();

		@Subscribe
		public void onLoggedIn(AppServerSession.LogggedInEvent e) { _events.add(e); }

		@Subscribe
		public void onLoggedOut(AppServerSession.LogggedOutEvent e) { _events.add(e); }

		/** Waits for an event of the type, skipping others (e.g. one of an earlier test). */
		boolean received(Class<?> type) throws InterruptedException {
			Object event;
			// Each poll waits up to 10 seconds, and unrelated events restart that wait; false
			// comes back only after 10 seconds pass with no event at all.
			while ((event = _events.poll(10, TimeUnit.SECONDS)) != null) {
				if (type.isInstance(event)) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	void accountIsCreatedLoggedInNamedAndForgotten() throws Exception {
		IAccountManager accounts = AppComponents.getAccountManager();
		AppServerSession session = AppComponents.getAppServerSession();
		SessionEvents events = new SessionEvents();
		AppComponents.getAppEventBus().register(events);
		// nanoTime in the local part keeps the address new, so the first register succeeds.
		String email = "paul" + System.nanoTime() + "@example.com";

		assertTrue(TestSupport.<BooleanResult>await(cb -> accounts.register(email, cb)).getResult());
		// Registering the same address again fails, with the error key email_already_registered.
		BooleanResult again = await(cb -> accounts.register(email, cb));
		assertFalse(again.getResult());
		assertEquals("email_already_registered", again.getException());

		String code = accessCode(_server, email);
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		BooleanResult wrong = await(cb -> accounts.authenticate(email, code.equals("000000") ? "111111" : "000000", cb));
		assertFalse(wrong.getResult());
		assertTrue(wrong.getException().contains("AuthenticationException"));
		assertFalse(session.isLogguedIn());

		assertTrue(TestSupport.<BooleanResult>await(cb -> accounts.authenticate(email, code, cb)).getResult());
		// Waits up to 10 seconds for the login event posted on the bus.
		assertTrue(events.received(AppServerSession.LogggedInEvent.class));
		assertTrue(session.isLogguedIn());
		// A successful authentication stores the address and code in the config's
		// synchCredentials.
		assertEquals(email, AppConfig.getConfigValues().synchCredentials.getEmail());
		assertEquals(code, AppConfig.getConfigValues().synchCredentials.getAccessCode());

		AccountInfo info = call(accounts::getAccountInfo);
		// A new account's public name is the local part before '@'.
		assertEquals(email.substring(0, email.indexOf('@')), info.getPublicName());
		// savePublicName takes a success Runnable and an error callback; the Runnable is adapted
		// to call's callback with true.
		call((cb, error) -> accounts.savePublicName("Paul le cuisinier", () -> cb.call(true), error));
		assertEquals("Paul le cuisinier", TestSupport.<AccountInfo>call(accounts::getAccountInfo).getPublicName());

		// Removing credentials posts a logout event and sets synchCredentials to null.
		accounts.removeCredentials();
		assertTrue(events.received(AppServerSession.LogggedOutEvent.class));
		assertFalse(session.isLogguedIn());
		assertNull(AppConfig.getConfigValues().synchCredentials);
		// Unregistered so events of later tests do not reach this queue.
		AppComponents.getAppEventBus().unregister(events);
	}

	@Test
	void recipeEmailedThroughTheDialogLandsInTheOutbox() throws Exception {
		String email = "anne" + System.nanoTime() + "@example.com";
		// Logged in so the sent mail carries this account's address as sender.
		logIn(_server, email);
		Recipe tatin = TestSupport.addRecipe("Tarte Tatin");

		// the send e-mail item of the menu that the viewer and the list show
		onFx(() -> {
			RecipeActions actions = new RecipeActions();
			actions.setTargetRecipeId(tatin.getId());
			// The menu item is found by its localized text from R and fired as a click would.
			actions.createSecondaryActionsMenu().stream().filter(item -> R.text("rcpactions.sendemail").equals(item.getText())).findFirst().get().fire();
			return null;
		});
		EmailRecipeDialog dialog = TestSupport.window(EmailRecipeDialog.class, d -> true);
		Button to = onFx(() -> TestSupport.nodes(dialog.getScene().getRoot(), Button.class).stream().filter(b -> R.text("emaildlg.to").equals(b.getText())).findFirst().get());
		// the field takes addresses once the contacts are loaded
		until(() -> onFx(() -> !to.isDisabled()));
		String text = onFx(() -> {
			// The destination field is found by its localized prompt text.
			TestSupport.nodes(dialog.getScene().getRoot(), TextField.class).stream().filter(f -> R.text("emaildlg.dest").equals(f.getPromptText())).findFirst().get().setText("marc@example.com");
			((Button) dialog.getScene().lookup(".okbutton")).fire();
			// The dialog's text area is read in the same FX call, right after OK is fired.
			return ((TextArea) dialog.getScene().lookup(".text-area")).getText();
		});
		// Polls the server until a mail to the destination address is there.
		String mail = until(() -> lastMailTo(_server, "marc@example.com").orElse(null));
		assertTrue(mail.contains("From: " + email));
		assertTrue(mail.contains("Subject: Tarte Tatin"));
		// The body shown in the dialog, with outer whitespace stripped, must appear inside the
		// sent mail.
		assertTrue(text.contains("Tarte Tatin") && mail.contains(text.strip()), mail);
		onFx(() -> {
			dialog.close();
			return null;
		});
		// Logs out so the next test starts without credentials.
		AppComponents.getAccountManager().removeCredentials();
	}

	@Test
	void newerReleaseIsDetectedAndDownloadedOlderIsNot() throws Exception {
		Path updates = Files.createDirectories(_server.getDataDir().resolve("updates"));
		UpdateDetector detector = JfxAppComponents.getUpdateDetector();

		// The updates directory exists but is empty here, and the check reports Failed rather than
		// NoUpdate.
		assertEquals(UpdateDetector.CheckForUpdateState.Failed, check(detector));

		// A one-byte installer for an older release gives NoUpdate and leaves no update info.
		Path older = Files.write(updates.resolve("teltevio-setup-1.9.5.sh"), new byte[] {1});
		assertEquals(UpdateDetector.CheckForUpdateState.NoUpdate, check(detector));
		assertNull(detector.getAppUpdateInfo());

		// 300 000 bytes holding i cast to byte, a repeating 256-value pattern, so lost or
		// reordered data would change the content.
		byte[] installer = new byte[300_000];
		for (int i = 0; i < installer.length; i++) {
			installer[i] = (byte) i;
		}
		Files.write(updates.resolve("teltevio-setup-2.0.1.sh"), installer);
		assertEquals(UpdateDetector.CheckForUpdateState.UpdateDetected, check(detector));
		// The detected version is the one in the newer installer's file name.
		assertEquals("2.0.1", detector.getAppUpdateInfo().getVersion());

		File dest = _dir.resolve("teltevio-setup-2.0.1.sh").toFile();
		List<Long> progress = new ArrayList<>();
		// Each progress report passes bytes done and the total size; returning false lets the
		// download go on, and the size must equal the file length every time.
		AppComponents.getHttpClient().downloadFileToFile(detector.getAppUpdateInfo().getUrlUpdate(), dest, (done, size) -> {
			assertEquals(installer.length, size);
			progress.add(done);
			return false;
		});
		assertArrayEquals(installer, Files.readAllBytes(dest.toPath()));
		// The last report covers every byte.
		assertEquals(installer.length, progress.get(progress.size() - 1));

		// Returning true from the first report cancels the download, and the partly written file
		// is gone afterwards.
		AppComponents.getHttpClient().downloadFileToFile(detector.getAppUpdateInfo().getUrlUpdate(), dest, (done, size) -> true);
		assertFalse(dest.exists());
		// Only the older file is deleted; the newer installer stays in the server's updates
		// directory.
		Files.delete(older);
	}

	/**
	 * Starts a check and polls every 50 ms for up to 10 seconds while the state is Pending. If
	 * time runs out, Pending itself is returned and the caller's assertEquals fails.
	 */
	private static UpdateDetector.CheckForUpdateState check(UpdateDetector detector) throws Exception {
		detector.checkForUpdate();
		long end = System.currentTimeMillis() + 10_000;
		while (detector.checkForUpdateStateProperty().get() == UpdateDetector.CheckForUpdateState.Pending && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return detector.checkForUpdateStateProperty().get();
	}
}
