/*
 * Runs the developer entry points. The Reindexer is run as a separate Java process against a
 * collection at the relative path it uses, and its output is checked. The AppTest and
 * WebBrowserTest demo windows are started on the JavaFX thread and their state is inspected. The
 * program's parts are started once under the class's temporary folder.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.CollectionManager;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.desktop.maintenance.Reindexer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.scene.Group;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The developer mains. */
class DeveloperMainsTest {

	/**
	 * Serves both as the program's home and as the working folder of the reindexer process.
	 */
	@TempDir
	static Path _dir;

	@BeforeAll
	static void start() throws Exception {
		TestSupport.startProgram(_dir);
	}

	@Test
	void reindexerRebuildsTheIndexOfItsFixedCollection() throws Exception {
		// Where "D:/data" is a relative path, it resolves to a folder inside _dir, which is where
		// the reindexer looks from that working folder.
		String collection = TestSupport.openNewCollection(_dir.resolve("D:/data").toFile(), "recettes");
		TestSupport.addRecipe("Tarte aux pommes");
		// Closes the database and removes the lock so the child process can open the collection.
		MyBatis.closeDatabase();
		CollectionManager.unlockCollection();

		// as the README runs it, in its own process, from the working folder that holds D:/data
		Process reindexer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-exports", "java.base/sun.net.www.protocol.http=ALL-UNNAMED", "-Duser.home=" + _dir,
				"-cp", System.getProperty("java.class.path"), Reindexer.class.getName())
				.directory(_dir.toFile()).redirectError(_dir.resolve("reindexer.err").toFile()).start();
		// The test fails if the process has not ended within 60 s.
		assertTrue(reindexer.waitFor(60, TimeUnit.SECONDS));
		String out = new String(reindexer.getInputStream().readAllBytes()).trim();
		assertEquals(0, reindexer.exitValue());
		// the indexing time, then three times the number of recipes found for "pommes"
		assertTrue(out.matches("\\d+\n1\n1\n1"), out);
		assertTrue(new File(collection, "index").isDirectory());
	}

	@Test
	void demoWindowsOpen() throws Exception {
		Stage demo = onFx(() -> {
			Stage stage = new Stage();
			new AppTest().start(stage);
			Event.fireEvent(stage.getScene(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.RIGHT, false, false, false, false));
			return stage;
		});
		VBox layout = (VBox) demo.getScene().getRoot();
		assertTrue(demo.isShowing());
		assertEquals(210, ((Rectangle) ((Group) layout.getChildren().get(0)).getChildren().get(1)).getX());
		assertEquals(210, ((Rectangle) ((Pane) layout.getChildren().get(1)).getChildren().get(1)).getX());

		Stage browser = onFx(() -> {
			Stage stage = new Stage();
			new WebBrowserTest().start(stage);
			return stage;
		});
		assertTrue(browser.isShowing());
		WebView view = (WebView) browser.getScene().getRoot();
		String location = null;
		// Polls up to 50 times, 100 ms apart (about 5 s), reading the location on the JavaFX
		// thread until the engine reports one.
		for (int i = 0; i < 50 && location == null; i++) {
			Thread.sleep(100);
			location = onFx(() -> view.getEngine().getLocation());
		}
		assertEquals("http://www.google.com/", location);
		// Only the two windows close. startProgram turned off implicit exit, so the JavaFX toolkit
		// keeps running.
		onFx(() -> {
			demo.close();
			browser.close();
			return null;
		});
	}
}
