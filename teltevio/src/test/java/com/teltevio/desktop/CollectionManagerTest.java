/*
 * Tests how collections are created, reopened, backed up and restored, moved, and upgraded from
 * the older layout, all through the components the program itself wires up. The program is started
 * once for the class, and one EventRecorder on the application event bus queues every collection
 * lifecycle event into the shared _events queue. The helpers next and awaitOpened consume that
 * queue in order, so each test has to drain the events its own actions cause. Test order is not
 * fixed, so every test makes its own collection in its own folder under the shared home.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.utils.DirUtils;
import com.teltevio.commons.utils.MonitorableTask;
import com.teltevio.desktop.controls.ConfirmDialog;

import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Collections through the program's own wiring, started as MainApp.start starts it. Needs a
 * display (xvfb-run) for the JavaFX toolkit the event bus delivers on.
 */
class CollectionManagerTest {

	/**
	 * The field is static, so JUnit makes this folder once for the whole class, and it serves as
	 * the home for every test's collections.
	 */
	@TempDir
	static Path _home;

	/**
	 * Filled on the thread the event bus delivers on and drained by the test thread. Its blocking
	 * poll lets the helpers wait with a timeout.
	 */
	private static final BlockingQueue<Object> _events = new LinkedBlockingQueue<>();

	/**
	 * Only these four lifecycle events are queued, in the order they are delivered. Other bus
	 * events never reach _events.
	 */
	public static class EventRecorder {
		@Subscribe
		public void on(AppEvents.CollectionOpeningEvent e) { _events.add(e); }

		@Subscribe
		public void on(AppEvents.CollectionOpenedEvent e) { _events.add(e); }

		@Subscribe
		public void on(AppEvents.CollectionAboutToCloseEvent e) { _events.add(e); }

		@Subscribe
		public void on(AppEvents.CollectionClosedEvent e) { _events.add(e); }
	}

	@BeforeAll
	static void startProgram() throws Exception {
		// The program's private folder (config.json, log) goes under this home.
		TestSupport.startProgram(_home);
		// Registered once for the class, so every later open and close, from any test, lands in
		// _events.
		AppComponents.getAppEventBus().register(new EventRecorder());
	}

	@AfterAll
	static void stopProgram() throws Exception {
		// Closes the last open collection's database before removing its lock, so the class leaves
		// no collection open.
		MyBatis.closeDatabase();
		CollectionManager.unlockCollection();
	}

	/**
	 * Takes exactly the next queued event and skips none, so a call sequence checks the precise
	 * order of events. It fails after 60 s of silence or when the event has another type.
	 */
	private static <T> T next(Class<T> type) throws InterruptedException {
		Object event = _events.poll(60, TimeUnit.SECONDS);
		assertNotNull(event, "no event, expected " + type.getSimpleName());
		return assertInstanceOf(type, event);
	}

	@Test
	void newCollectionOpensClosesAndOpensAgain() throws Exception {
		ICollectionManager manager = AppComponents.getCollectionManager();
		File parent = Files.createDirectories(_home.resolve("collections")).toFile();

		String dir = new File(parent, "first").getAbsolutePath();
		// True means creation has started. The collection opens asynchronously, which is why
		// awaitOpened comes next.
		assertTrue(manager.createNewCollection("first", parent));
		awaitOpened(dir);
		assertTrue(CollectionManager.doesDirContainCollection(dir));
		// A newly created collection goes to the head of the recent list, at index 0.
		assertEquals(dir, AppConfig.getConfigValues().recentCollectionsPath.get(0));

		// A folder that holds a collection is refused.
		assertFalse(manager.createNewCollection("first", parent));

		// Reopening the collection that is already open first closes it, so the four events must
		// arrive as about-to-close, closed, opening, opened.
		manager.openExistingCollection(dir);
		next(AppEvents.CollectionAboutToCloseEvent.class);
		next(AppEvents.CollectionClosedEvent.class);
		next(AppEvents.CollectionOpeningEvent.class);
		AppEvents.CollectionOpenedEvent opened = next(AppEvents.CollectionOpenedEvent.class);
		// _errorMessage is used as the assertion message, so it shows only when _success is false.
		assertTrue(opened._success, opened._errorMessage);
		assertTrue(manager.isCollectionOpen());
		assertEquals(dir, manager.getCurrentCollectionDir());
	}

	/** Runs a collection task and waits: its error, or null when it completed. */
	private static Exception await(TaskStarter starter) throws Exception {
		// Whichever callback fires first completes the future: completed gives null, error gives
		// the exception. Progress reports are ignored.
		CompletableFuture<Exception> done = new CompletableFuture<>();
		starter.start((percent, message, task) -> { }, completed -> done.complete(null), done::complete);
		// If neither callback arrives within 60 s, get throws TimeoutException and the test fails.
		return done.get(60, TimeUnit.SECONDS);
	}

	/**
	 * Lets await accept any manager method that takes the three callbacks, written as (p, c, e) ->
	 * manager.method(..., p, c, e).
	 */
	private interface TaskStarter {
		void start(MonitorableTask.IProgressListener progress, MonitorableTask.ICompletedCallback completed,
				MonitorableTask.IErrorCallback error);
	}

	/** Skips events up to the next CollectionOpenedEvent, which must be a success for dir. */
	private static void awaitOpened(String dir) throws InterruptedException {
		// Opening and closing events queued before the opened event are discarded. Each wait is up
		// to 60 s, measured between events.
		Object event;
		do {
			event = _events.poll(60, TimeUnit.SECONDS);
			assertNotNull(event, "no CollectionOpenedEvent");
		} while (!(event instanceof AppEvents.CollectionOpenedEvent));
		AppEvents.CollectionOpenedEvent opened = (AppEvents.CollectionOpenedEvent) event;
		assertTrue(opened._success, opened._errorMessage);
		// Only the first opened event is checked, so an opened event for a different folder fails
		// the test instead of being skipped.
		assertEquals(dir, opened._collectionDir);
	}

	@Test
	void backupRestoresIntoAnotherFolder() throws Exception {
		ICollectionManager manager = AppComponents.getCollectionManager();
		File parent = Files.createDirectories(_home.resolve("backups")).toFile();
		String source = new File(parent, "source").getAbsolutePath();
		assertTrue(manager.createNewCollection("source", parent));
		awaitOpened(source);

		AppComponents.getFolderManager().addFolder("Desserts", Folder.ROOT_PARENT_ID);
		Recipe recipe = new Recipe();
		recipe.setTitle("Apple pie");
		recipe.setIdFolder(AppComponents.getFolderManager().getImmutableFoldersModel().getChilds(Folder.ROOT_PARENT_ID).get(0).getId());
		AppComponents.getRecipeManager().saveRecipe(recipe, false);
		// The three bytes are not a real image; only whether the file survives the restore is
		// checked.
		Files.write(Path.of(manager.getCurrentCollectionDirs().getRecipePicturesDir(), "pie.jpg"), new byte[] {1, 2, 3});

		File zip = new File(parent, "backup.zip");
		// A null result means the backup task called its completed callback.
		assertEquals(null, await((p, c, e) -> manager.backupCollection(zip, p, c, e)));
		// The collection is closed while it is copied, then opened again.
		awaitOpened(source);
		// The zip's comment begins with the path of the source collection.
		assertTrue(new ZipFile(zip).getComment().startsWith(source));

		// The target folder exists before the restore starts.
		String restored = Files.createDirectories(parent.toPath().resolve("restored")).toString();
		assertEquals(null, await((p, c, e) -> manager.restoreBackup(zip, restored, p, c, e)));
		awaitOpened(restored);
		// The recipe list now comes from the restored collection, which must hold the single
		// recipe saved before the backup.
		List<RecipeForList> recipes = AppComponents.getRecipeManager().getRecipeList();
		assertEquals(1, recipes.size());
		assertEquals("Apple pie", recipes.get(0).getTitle());
		assertTrue(Files.exists(Path.of(manager.getCurrentCollectionDirs().getRecipePicturesDir(), "pie.jpg")));

		// A zip that holds no collection is refused and the collection stays as it was.
		File notABackup = new File(parent, "other.zip");
		// This zip's only entry is backup.zip itself, so it is a valid zip but has no collection
		// at its top level.
		new ZipFile(notABackup).addFile(zip, new ZipParameters());
		// The refusal arrives through the error callback as InvalidBackupException.
		assertInstanceOf(CollectionManager.InvalidBackupException.class,
				await((p, c, e) -> manager.restoreBackup(notABackup, restored, p, c, e)));
		// After the refusal, the open collection is still the restored one.
		assertEquals(restored, manager.getCurrentCollectionDir());
	}

	@Test
	void collectionMovesIntoAnEmptyFolderOnly() throws Exception {
		ICollectionManager manager = AppComponents.getCollectionManager();
		File parent = Files.createDirectories(_home.resolve("moves")).toFile();
		String from = new File(parent, "from").getAbsolutePath();
		assertTrue(manager.createNewCollection("from", parent));
		awaitOpened(from);
		Files.write(Path.of(manager.getCurrentCollectionDirs().getRecipeThumbsDir(), "t.jpg"), new byte[] {1});

		// The move into parent fails with InvalidDestinationException because parent already holds
		// the "from" folder and so is not empty.
		assertInstanceOf(DirUtils.InvalidDestinationException.class,
				await((p, c, e) -> manager.moveCollection(parent, p, c, e)));

		File to = Files.createDirectories(parent.toPath().resolve("to")).toFile();
		// The folder "to" has just been created and is empty, so the move succeeds.
		assertEquals(null, await((p, c, e) -> manager.moveCollection(to, p, c, e)));
		awaitOpened(to.getAbsolutePath());
		assertTrue(Files.exists(Path.of(manager.getCurrentCollectionDirs().getRecipeThumbsDir(), "t.jpg")));
		// After the move, the old folder no longer holds a collection and has been removed from
		// the recent list.
		assertFalse(CollectionManager.doesDirContainCollection(from));
		assertFalse(AppConfig.getConfigValues().recentCollectionsPath.contains(from));
	}

	@Test
	void v1CollectionIsUpgradedAndItsRecipesOpen() throws Exception {
		// Builds the older layout by hand: a "recettes" folder containing an H2 file at
		// database/collector, created with MV_STORE=FALSE, plus an rcppics folder.
		Path v1 = Files.createDirectories(_home.resolve("v1").resolve("recettes"));
		try (Connection con = DriverManager.getConnection("jdbc:h2:" + v1.resolve("database/collector") + ";MV_STORE=FALSE", "sa", "");
				Statement st = con.createStatement()) {
			st.execute("CREATE TABLE FOLDERS (ID INT PRIMARY KEY, ID_PARENT INT, TITLE VARCHAR(255))");
			st.execute("CREATE TABLE RECIPES (ID INT PRIMARY KEY, ID_FOLDER INT, TITLE VARCHAR(255), INGREDIENTS CLOB, INSTRUCTIONS CLOB, PICTURE VARCHAR(255))");
			st.execute("INSERT INTO FOLDERS VALUES (7, 3, 'Pies'), (3, -1, 'Desserts')");
			// Ingredients are stored as XML. After the upgrade, the first ingredient line must
			// read "3 apples".
			st.execute("INSERT INTO RECIPES VALUES (1, 7, 'Apple pie', '<ingredients><ingLine>3 apples</ingLine></ingredients>', 'Bake.', 'pie.jpg')");
		}
		Files.createDirectories(v1.resolve("rcppics"));
		for (String picture : List.of("pie.jpg", "tn200_pie.jpg", "tn500_pie.jpg")) {
			Files.write(v1.resolve("rcppics").resolve(picture), new byte[] {1});
		}
		// The upgrade asks for the V2 folder in a dialog owned by the main window.
		Platform.runLater(() -> new Stage().setScene(new Scene(JfxAppComponents.getMainWindow())));

		// Opening the older folder starts the upgrade instead of a plain open.
		AppComponents.getCollectionManager().openExistingCollection(v1.toString());
		// Waits for any ConfirmDialog to appear, then accepts it on the JavaFX thread so the
		// upgrade can go on.
		ConfirmDialog dialog = TestSupport.window(ConfirmDialog.class, d -> true);
		Platform.runLater(dialog::acceptDialog);

		// The upgraded copy is placed beside the old folder with "_v2" appended, for example
		// .../v1/recettes_v2.
		String v2 = v1 + "_v2";
		awaitOpened(v2);
		RecipeForList listed = AppComponents.getRecipeManager().getRecipeList().get(0);
		Recipe recipe = AppComponents.getRecipeManager().loadRecipe(listed.getId());
		assertEquals("Apple pie", recipe.getTitle());
		// Folders are reloaded so that getFolder sees the upgraded folder tree.
		AppComponents.getFolderManager().loadFolders(false);
		assertEquals("Desserts", AppComponents.getFolderManager().getFolder(recipe.getIdFolder()).getParent().getTitle());
		assertEquals("3 apples", recipe.getRecipeContent().getIngredientList().get(0).getText());
		RecipePicture picture = recipe.getMainPictures().getMainPic();
		assertTrue(Files.exists(Path.of(CollectionDirs.getRecipePicturesDir(v2), picture.getLocalFile())));
		assertTrue(Files.exists(Path.of(CollectionDirs.getRecipeThumbnailsDir(v2), picture.getLocalFile())));
	}
}
