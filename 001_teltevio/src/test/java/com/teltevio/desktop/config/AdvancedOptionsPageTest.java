package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.CDRMenuButton;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs L4, L6 and L7 on the Advanced page of the settings dialog, opened over the main window of
 * the program started by MainApp.main. Needs a display (xvfb-run).
 */
class AdvancedOptionsPageTest {

	@TempDir
	static Path _home;

	private static Window _dialog;

	@BeforeAll
	static void openPage() throws Exception {
		TestSupport.startConfig(_home);
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_home.resolve("collection")));
		Platform.runLater(() -> ConfigDialog.openWithPage(ConfigDialog.Pages.AdvancedOptions));
		_dialog = awaitWindow(w -> w instanceof ConfigDialog);
	}

	private static Window awaitWindow(Predicate<Window> which) throws Exception {
		Window window = null;
		for (int i = 0; i < 300 && window == null; i++) {
			Thread.sleep(100);
			window = onFx(() -> Window.getWindows().stream().filter(which).findFirst().orElse(null));
		}
		assertNotNull(window, "no window");
		return window;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Node> T find(Window window, String selector, Predicate<T> which) {
		return (T) window.getScene().getRoot().lookupAll(selector).stream().filter(n -> which.test((T) n)).findFirst().orElseThrow();
	}

	private static AppConfigValues savedConfig() {
		return PlatformFactory.getPlatformServices().loadAppConfigValues();
	}

	@Test
	void frenchIsSavedAndTheNextStartSpeaksIt() throws Exception {
		ComboBox<String> languages = find(_dialog, ".combo-box-base", n -> true);
		onFx(() -> {
			languages.getSelectionModel().select(1);
			return null;
		});
		assertEquals("fr", savedConfig().appLanguage);
		assertTrue(savedConfig().reindexOnNextLaunch);

		// The next start reads the config, then loads the texts of its language.
		Locale locale = Locale.getDefault();
		AppConfig.init();
		try (URLClassLoader next = new URLClassLoader(new URL[] {ClientCoreRes.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
			assertEquals("Quitter", next.loadClass(ClientCoreRes.class.getName()).getMethod("text", String.class).invoke(null, "global.quit"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void errorLogIsShownAndCopied() throws Exception {
		String failure = "failure " + System.nanoTime();
		Logger.error(failure);
		Button show = find(_dialog, ".button", b -> R.text("cfg.btshowlog").equals(b.getText()));
		Platform.runLater(show::fire);
		Window log = awaitWindow(w -> w instanceof Stage && R.text("errordlg.title").equals(((Stage) w).getTitle()));

		String copied = onFx(() -> {
			AdvancedOptionsPageTest.<Button>find(log, ".button", b -> true).fire();
			return Clipboard.getSystemClipboard().getString();
		});
		assertTrue(copied.contains(failure), copied);
		onFx(() -> {
			log.hide();
			return null;
		});
	}

	@Test
	void multiCollectionsItemsComeAndGoWithTheCheckbox() throws Exception {
		CheckBox enabled = find(_dialog, ".check-box", n -> true);
		ContextMenu hamburger = ((CDRMenuButton) JfxAppComponents.getMainWindow().lookup(".hamburger")).getDropDownMenu();
		for (boolean on : new boolean[] {true, false}) {
			onFx(() -> {
				enabled.setSelected(on);
				return null;
			});
			assertEquals(on, savedConfig().multiColllectionsFeatureEnabled);
			assertEquals(on, hamburger.getItems().stream().anyMatch(i -> R.text("globalactions.create_new_collection").equals(i.getText())));
		}
	}
}
