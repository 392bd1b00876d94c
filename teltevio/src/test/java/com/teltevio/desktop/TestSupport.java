package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.platforms.OSXDesktopPlatform;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.ToggleButton;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.picocontainer.PicoCompositionException;

/**
 * The program's parts started as MainApp.start starts them, the stand-in server, collections,
 * accounts and syncs as the tests need them. Needs a display (xvfb-run).
 */
public class TestSupport {

	/** Starts the program's parts, its private folder under home (none when null). */
	public static void startProgram(Path home) throws Exception {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
		// as with the program's main window, closing a test's window doesn't end JavaFX
		Platform.setImplicitExit(false);
		if (home != null && AppConfig.get() == null) {
			startConfig(home);
		}
		try {
			DesktopServicesConfig.init();
		} catch (PicoCompositionException alreadyConfigured) {
			// configured by an earlier test
		}
	}

	/**
	 * Makes the program's platform (as PlatformFactory picks it here) queue the URLs handed to its
	 * browser launch instead of opening them. Before the program starts, with user.home set.
	 */
	public static BlockingQueue<String> browserLaunches() throws Exception {
		BlockingQueue<String> urls = new LinkedBlockingQueue<>();
		Field platform = PlatformFactory.class.getDeclaredField("_platformServices");
		platform.setAccessible(true);
		platform.set(null, new OSXDesktopPlatform() {
			@Override
			public void launchExternalBrowser(String url) {
				urls.add(url);
			}
		});
		return urls;
	}

	/** Reads the program's settings (config.json, first made here) from its private folder under home. */
	public static void startConfig(Path home) throws Exception {
		System.setProperty("user.home", home.toString());
		Files.createDirectories(home.resolve("Library"));
		PlatformFactory.getPlatformServices();
		Logger.init();
		AppConfig.init();
	}

	/** Makes a collection's database at dir and closes it again. */
	public static String newCollectionDir(Path dir) throws Exception {
		MyBatis.init(dir.toString());
		MyBatis.closeDatabase();
		return dir.toString();
	}

	/** Runs MainApp.main(args) in a thread, which returns when the program quits; waits for its window and collection. */
	public static Thread launchProgram(String... args) throws Exception {
		Thread main = new Thread(() -> MainApp.main(args), "main");
		main.start();
		for (int i = 0; i < 600 && !(MainApp.get() != null && MainApp.get().getPrimaryStage() != null
				&& MainApp.get().getPrimaryStage().isShowing() && AppComponents.getCollectionManager().isCollectionOpen()); i++) {
			Thread.sleep(100);
		}
		return main;
	}

	/** Starts the stand-in server over dataDir; the program calls it. */
	public static StandInServer startServer(Path dataDir) throws Exception {
		StandInServer server = StandInServer.start(0, dataDir);
		System.setProperty("teltevio.server", "http://localhost:" + server.getPort());
		return server;
	}

	public static StandInServer startProgramAndServer(Path dir) throws Exception {
		StandInServer server = startServer(dir.resolve("server"));
		startProgram(dir);
		return server;
	}

	/** The program's components over a new collection database, without its private folder. */
	public static void openNewDatabase() throws Exception {
		startProgram(null);
		MyBatis.init(Files.createTempDirectory("db").toString());
	}

	/** Starts the program under a new home and opens a new collection there. */
	public static void openNewCollection() throws Exception {
		Path home = Files.createTempDirectory("home");
		startProgram(home);
		openNewCollection(home.toFile(), "collection");
	}

	/** Creates a new collection under parent and waits until it is open. */
	public static String openNewCollection(File parent, String name) throws Exception {
		String dir = new File(parent, name).getAbsolutePath();
		awaitOpened(dir, () -> {
			if (!AppComponents.getCollectionManager().createNewCollection(name, parent)) {
				throw new IllegalStateException("not created: " + dir);
			}
		});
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

	/** Runs work on the JavaFX thread and waits for it. */
	public static <T> T onFx(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/** Calls an asynchronous method of the program and waits for its callback. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T await(Consumer<ICallback> call) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<>();
		call.accept(result::complete);
		return (T) result.get(10, TimeUnit.SECONDS);
	}

	/** Waits for the result callback; the failure callback fails the wait. */
	public static <T> T call(BiConsumer<ICallback<T>, ICallback<Exception>> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		call.accept(result::complete, result::completeExceptionally);
		return result.get(10, TimeUnit.SECONDS);
	}

	/** Inserts a recipe with the title straight into the collection's database. */
	public static Recipe addRecipe(String title) throws Exception {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setEntityId(UUID.randomUUID());
		MyBatis.inSession(() -> {
			AppComponents.getRecipeDAO().insertRecipe(recipe);
			return null;
		});
		return recipe;
	}

	public static Recipe newRecipe(String title, Folder folder) {
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setIdFolder(folder.getId());
		recipe.setCreationDate(new Date(1_700_000_000_000L));
		recipe.setModificationDate(new Date(1_700_000_100_000L));
		return recipe;
	}

	public static Folder folder(String title) {
		return AppComponents.getFolderManager().getImmutableFoldersModel().createLookupByPath().values().stream()
				.filter(f -> f.getTitle().equals(title)).findFirst().orElseThrow();
	}

	/** Writes a small picture at the given path. */
	public static File writePicture(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	public static String picturesDir() {
		return AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();
	}

	/** Registers the account if the server has none for the e-mail, and logs in with its access code. */
	public static void logIn(StandInServer server, String email) throws Exception {
		if (server.account(email) == null) {
			await(cb -> AppComponents.getAccountManager().register(email, cb));
		}
		String code = accessCode(server, email);
		CompletableFuture<Object> loggedIn = new CompletableFuture<>();
		Object listener = new Object() {
			@Subscribe
			public void on(AppServerSession.LogggedInEvent e) {
				loggedIn.complete(e);
			}
		};
		AppComponents.getAppEventBus().register(listener);
		BooleanResult result = await(cb -> AppComponents.getAccountManager().authenticate(email, code, cb));
		if (!result.getResult()) {
			throw new IllegalStateException("not logged in: " + email);
		}
		loggedIn.get(10, TimeUnit.SECONDS);
		AppComponents.getAppEventBus().unregister(listener);
	}

	/** The access code of the last e-mail the server sent to the address. */
	public static String accessCode(StandInServer server, String email) throws Exception {
		Matcher m = Pattern.compile("access code: (\\d+)").matcher(lastMailTo(server, email).orElseThrow());
		return m.find() ? m.group(1) : null;
	}

	public static Optional<String> lastMailTo(StandInServer server, String email) throws Exception {
		try (Stream<Path> mails = Files.list(server.outboxDir())) {
			Optional<Path> last = mails.filter(p -> p.getFileName().toString().endsWith("-" + email + ".txt")).sorted().reduce((a, b) -> b);
			return last.isPresent() ? Optional.of(Files.readString(last.get())) : Optional.empty();
		}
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

	/** Asks the probe (on the calling thread) every 100 ms until it gives a value other than null or false, 30 s at most. */
	public static <T> T until(Callable<T> probe) throws Exception {
		for (int i = 0; i < 300; i++) {
			T value = probe.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("waited 30 s in vain");
	}

	/** Waits for an open window of the type that the test accepts. */
	public static <T extends Window> T window(Class<T> type, Predicate<T> accepted) throws Exception {
		return until(() -> onFx(() -> Window.getWindows().stream().filter(type::isInstance).map(type::cast).filter(accepted).findFirst().orElse(null)));
	}

	/** The nodes of the type under root, in the order of the scene graph. */
	public static <T> List<T> nodes(Parent root, Class<T> type) {
		return root.lookupAll("*").stream().filter(type::isInstance).map(type::cast).toList();
	}

	/** The main window's tab of the label's key. */
	public static ToggleButton tab(String label) {
		return nodes(JfxAppComponents.getMainWindow(), ToggleButton.class).stream()
				.filter(t -> R.text(label).toUpperCase().equals(t.getText())).findFirst().orElseThrow();
	}

	/** Shows the module of the tab as a click on the tab does. */
	public static void showTab(String label) throws Exception {
		onFx(() -> {
			tab(label).fire();
			return null;
		});
	}
}
