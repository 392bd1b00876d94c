/*
 * Seeds a new collection's database with one recipe written directly through MyBatis, then
 * launches the program on that collection. The settings dialog is opened once, at its Advanced
 * page, and every test works on that shared dialog. Each test changes one control, then checks the
 * config saved through the platform services, or checks the effect on the main window, the recipe
 * browser or the clipboard.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.AppConfigValues;
import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.data.ibatis.RecipeDAO;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserState;
import com.teltevio.desktop.rcpbrowser.RecipeListHeader;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The language, index, error log and multiple-collections options on the Advanced page of the
 * settings dialog, opened over the main window of the program started by MainApp.main. Needs a
 * display (xvfb-run).
 */
class AdvancedOptionsPageTest {

	@TempDir
	static Path _home;

	/**
	 * Opened once in openPage and shared by every test.
	 */
	private static Window _dialog;

	@BeforeAll
	static void openPage() throws Exception {
		TestSupport.startConfig(_home);
		String collection = TestSupport.newCollectionDir(_home.resolve("collection"));
		// a recipe put straight into the collection's database, which its index doesn't hold
		Recipe lasagne = new Recipe();
		lasagne.setTitle("Lasagne");
		// The recipe goes in through the DAO rather than the recipe manager, so it is given an
		// entity id here.
		lasagne.setEntityId(UUID.randomUUID());
		lasagne.setCreationDate(new Date());
		lasagne.setModificationDate(new Date());
		// The database is opened for the insert only and closed again, so that the launched
		// program opens the same collection itself.
		MyBatis.init(collection);
		MyBatis.inSession(() -> {
			new RecipeDAO().insertRecipe(lasagne);
			return null;
		});
		MyBatis.closeDatabase();
		TestSupport.launchProgram("-collectiondir", collection);
		// Queued on the FX thread, while TestSupport.window waits for the dialog to appear.
		Platform.runLater(() -> ConfigDialog.openWithPage(ConfigDialog.Pages.AdvancedOptions));
		_dialog = TestSupport.window(ConfigDialog.class, w -> true);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Node> T find(Window window, String selector, Predicate<T> which) {
		// Returns the first match in lookup order and throws if none matches. A node of another
		// type fails with ClassCastException inside the predicate.
		return (T) window.getScene().getRoot().lookupAll(selector).stream().filter(n -> which.test((T) n)).findFirst().orElseThrow();
	}

	private static AppConfigValues savedConfig() {
		return PlatformFactory.getPlatformServices().loadAppConfigValues();
	}

	@Test
	void frenchIsSavedAndTheNextStartSpeaksIt() throws Exception {
		ComboBox<String> languages = find(_dialog, ".combo-box-base", n -> true);
		onFx(() -> {
			// Index 1 is expected to be French, and the first assertion below checks exactly that.
			languages.getSelectionModel().select(1);
			return null;
		});
		assertEquals("fr", savedConfig().appLanguage);
		// Changing the language also flags the index for rebuilding on the next launch.
		assertTrue(savedConfig().reindexOnNextLaunch);

		// The next start reads the config, then loads the texts of its language.
		Locale locale = Locale.getDefault();
		// The default locale was saved just above and is restored in finally, so a locale change
		// made here doesn't leak into other tests.
		AppConfig.init();
		// A loader with a null parent loads ClientCoreRes afresh from its own code location, so
		// its texts are read again under the new locale. The call is made reflectively because
		// that copy is a different class.
		try (URLClassLoader next = new URLClassLoader(new URL[] {ClientCoreRes.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
			assertEquals("Quitter", next.loadClass(ClientCoreRes.class.getName()).getMethod("text", String.class).invoke(null, "global.quit"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void rebuiltIndexFindsARecipeTheOldOneLacked() throws Exception {
		RecipeBrowserState browser = JfxAppComponents.getRecipeBrowserController().getState();
		TextField search = onFx(() -> (TextField) TestSupport.nodes(JfxAppComponents.getMainWindow(), RecipeListHeader.class).get(0).lookup(".searchfield"));
		onFx(() -> {
			search.setText("lasagne");
			return null;
		});
		// Polls until the browser's result belongs to the "lasagne" query, which the old index
		// answers with no recipes.
		RecipeQueryResult before = TestSupport.until(() -> onFx(() -> Optional.ofNullable(browser.getCurrentQueryResult())
				.filter(r -> "lasagne".equals(r.getQuery().getKeywords())).orElse(null)));
		assertEquals(0, before.getRecipes().size());

		Button rebuild = find(_dialog, ".button", b -> R.text("cfg.reindexbt").equals(b.getText()));
		Platform.runLater(rebuild::fire);
		// The old result object stays current until the search reruns, so polling waits for a
		// different object.
		List<String> found = TestSupport.until(() -> onFx(() -> browser.getCurrentQueryResult() == before ? null
				: browser.getCurrentQueryResult().getRecipes().stream().map(RecipeForList::getTitle).toList()));
		assertEquals(List.of("Lasagne"), found);
	}

	@Test
	void errorLogIsShownAndCopied() throws Exception {
		// nanoTime makes the message unique to this run, so its presence in the copy proves it
		// came from the log.
		String failure = "failure " + System.nanoTime();
		Logger.error(failure);
		Button show = find(_dialog, ".button", b -> R.text("cfg.btshowlog").equals(b.getText()));
		Platform.runLater(show::fire);
		Window log = TestSupport.window(Stage.class, w -> R.text("errordlg.title").equals(w.getTitle()));

		String copied = onFx(() -> {
			// The first button in the log window is the one that copies.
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
		// Both states are checked, on and then off, so the option ends switched off.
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
