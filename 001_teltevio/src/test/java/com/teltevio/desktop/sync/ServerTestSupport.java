package com.teltevio.desktop.sync;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.DesktopServicesConfig;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.picocontainer.PicoCompositionException;

/**
 * The program's parts started as MainApp.start starts them, against a stand-in server started
 * here; accounts, collections and syncs as the user has them. Needs a display (xvfb-run).
 */
public class ServerTestSupport {

	public static StandInServer startProgramAndServer(Path dir) throws Exception {
		StandInServer server = StandInServer.start(0, dir.resolve("server"));
		System.setProperty("teltevio.server", "http://localhost:" + server.getPort());
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
		// as with the program's main window, closing a window (the recipe editor) doesn't end JavaFX
		Platform.setImplicitExit(false);
		if (AppConfig.get() == null) {
			System.setProperty("user.home", dir.toString());
			Files.createDirectories(dir.resolve("Library"));
			PlatformFactory.getPlatformServices();
			Logger.init();
			AppConfig.init();
		}
		try {
			DesktopServicesConfig.init();
		} catch (PicoCompositionException alreadyConfigured) {
			// configured by an earlier test
		}
		return server;
	}

	/** Registers the account if the server has none for the e-mail, and logs in with its access code. */
	public static void logIn(StandInServer server, String email) throws Exception {
		if (server.account(email) == null) {
			await((ICallback<BooleanResult> cb) -> AppComponents.getAccountManager().register(email, cb));
		}
		String code = accessCode(server, email);
		CompletableFuture<Object> loggedIn = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void on(com.teltevio.clientcore.server.AppServerSession.LogggedInEvent e) {
				loggedIn.complete(e);
			}
		};
		AppComponents.getAppEventBus().register(listener);
		BooleanResult result = await((ICallback<BooleanResult> cb) -> AppComponents.getAccountManager().authenticate(email, code, cb));
		if (!result.getResult()) {
			throw new IllegalStateException("not logged in: " + email);
		}
		loggedIn.get(10, TimeUnit.SECONDS);
		AppComponents.getAppEventBus().unregister(listener);
	}

	/** Creates a new collection under parent and waits until it is open. */
	public static String openNewCollection(File parent, String name) throws Exception {
		String dir = new File(parent, name).getAbsolutePath();
		awaitOpened(dir, () -> AppComponents.getCollectionManager().createNewCollection(name, parent));
		return dir;
	}

	public static void openCollection(String dir) throws Exception {
		awaitOpened(dir, () -> AppComponents.getCollectionManager().openExistingCollection(dir));
	}

	private static void awaitOpened(String dir, Runnable open) throws Exception {
		CompletableFuture<AppEvents.CollectionOpenedEvent> opened = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void on(AppEvents.CollectionOpenedEvent e) {
				if (dir.equals(e._collectionDir)) {
					opened.complete(e);
				}
			}
		};
		AppComponents.getAppEventBus().register(listener);
		open.run();
		if (!opened.get(60, TimeUnit.SECONDS)._success) {
			throw new IllegalStateException("not opened: " + dir);
		}
		AppComponents.getAppEventBus().unregister(listener);
		AppComponents.getFolderManager().loadFolders(false);
		AppComponents.getTagManager().loadTags(false);
	}

	/** Starts a sync as "sync now" does and waits for its end: its error, null when it succeeded. */
	public static SyncEvents.SynchError sync() throws Exception {
		CompletableFuture<SyncEvents.SyncCompletedEvent> completed = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void on(SyncEvents.SyncCompletedEvent e) {
				completed.complete(e);
			}
		};
		AppComponents.getAppEventBus().register(listener);
		Platform.runLater(() -> AppComponents.getSynchService().startSynch());
		SyncEvents.SynchError error = completed.get(60, TimeUnit.SECONDS).getError();
		AppComponents.getAppEventBus().unregister(listener);
		return error;
	}

	/** Calls an asynchronous method of the program and waits for its callback. */
	public static <T> T await(Consumer<ICallback<T>> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		call.accept(result::complete);
		return result.get(10, TimeUnit.SECONDS);
	}

	private static String accessCode(StandInServer server, String email) throws Exception {
		try (Stream<Path> mails = Files.list(server.outboxDir())) {
			Path last = mails.filter(p -> p.getFileName().toString().endsWith("-" + email + ".txt")).sorted().reduce((a, b) -> b).orElseThrow();
			Matcher m = Pattern.compile("access code: (\\d+)").matcher(Files.readString(last));
			m.find();
			return m.group(1);
		}
	}
}
