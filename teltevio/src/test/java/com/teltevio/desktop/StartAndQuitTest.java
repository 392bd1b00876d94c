package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.commons.items.AccountCredentials;
import com.teltevio.stubs.server.StandInServer;

import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, the session kept at start and quit, and the quit: the program started by MainApp.main
 * over a config.json that names the last collection and stored credentials, then quit by closing its
 * window. Needs a display (xvfb-run).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAndQuitTest {

	private static final String EMAIL = "paul@example.com";

	@TempDir
	static Path _dir;

	private static StandInServer _server;
	private static String _last;
	private static Thread _main;

	@BeforeAll
	static void start() throws Exception {
		_server = TestSupport.startServer(_dir.resolve("server"));
		_server.accounts().put(EMAIL, new StandInServer.Account(EMAIL, "123456", "paul"));
		_last = TestSupport.newCollectionDir(_dir.resolve("last"));

		TestSupport.startConfig(_dir);
		AppConfigValues config = AppConfig.getConfigValues();
		config.lastCollectionOpenedPath = _last;
		config.recentCollectionsPath.add(_dir.resolve("gone").toString());
		config.synchCredentials = new AccountCredentials(EMAIL, "123456");
		AppConfig.commitConfigValues();
		_main = TestSupport.launchProgram();
	}

	/**
	 * Asks the stand-in for a page that needs a session, with the program's HTTP client and the session
	 * cookie it holds: the page, or null when the stand-in refuses it.
	 */
	private static String accountPage() throws Exception {
		byte[] page = AppComponents.getHttpClient().downloadFile(AppConfig.getWebAppServerURL() + "/swebapi/get_account_info");
		return page == null ? null : new String(page, StandardCharsets.UTF_8);
	}

	@Test
	@Order(1)
	void startShowsTheWindowWithTheLastCollection() {
		assertTrue(MainApp.get().getPrimaryStage().isShowing());
		assertEquals(_last, AppComponents.getCollectionManager().getCurrentCollectionDir());
	}

	@Test
	@Order(2)
	void startLogsInWithTheStoredCredentials() throws Exception {
		TestSupport.until(() -> AppComponents.getAppServerSession().isLogguedIn());
		assertTrue(accountPage().contains("paul"));
	}

	@Test
	@Order(3)
	void quitClosesTheCollectionSavesTheConfigAndLogsOut() throws Exception {
		Stage stage = MainApp.get().getPrimaryStage();
		Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
		_main.join(30_000);
		assertFalse(_main.isAlive(), "MainApp.main did not return");

		assertFalse(Files.exists(Path.of(_last, "collection.lock")));
		// H2 holds a lock on its file while the database is open.
		try (FileChannel db = FileChannel.open(Path.of(_last, "recipes.mv.db"), StandardOpenOption.WRITE)) {
			assertNotNull(db.tryLock());
		}
		AppConfigValues saved = PlatformFactory.getPlatformServices().loadAppConfigValues();
		assertEquals(List.of(_last), saved.recentCollectionsPath);
		assertFalse(AppComponents.getAppServerSession().isLogguedIn());
		// the session's cookie, still held by the program's HTTP client, is refused after the log-out
		TestSupport.until(() -> accountPage() == null);
		_server.stop();
	}
}
