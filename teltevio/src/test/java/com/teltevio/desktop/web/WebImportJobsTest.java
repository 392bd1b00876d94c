package com.teltevio.desktop.web;

import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.TextBlockList;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.rcpbrowser.explorator.EnterRecipeUrlDialog;
import com.teltevio.desktop.rcpeditor.EditedRecipeModel;
import com.teltevio.desktop.rcpeditor.RecipeEditor;
import com.teltevio.stubs.server.StandInServer;

import java.io.File;
import java.nio.file.Path;
import java.util.Objects;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.MaskerPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web import jobs in the program started as MainApp.main starts it, against the server stand-in,
 * which also serves the recipe pages ("/pages/NAME.html", a schema.org Recipe named NAME, none for
 * "norecipe") and their pictures. Needs a display (xvfb-run).
 */
class WebImportJobsTest {

	@TempDir
	static Path _dir;

	private static String _site;
	private static WebModuleUIController _controller;
	/**
	 * Taken once in setup from the web module's view, so every import in every test lands in this
	 * same editor.
	 */
	private static RecipeEditor _editor;

	@BeforeAll
	static void startProgram() throws Exception {
		StandInServer server = TestSupport.startServer(_dir.resolve("server"));
		// the program takes http(s) addresses with a domain or an IP address, not "localhost"
		_site = "http://127.0.0.1:" + server.getPort() + "/";
		// The pages refer to these relatively: "../web_images/1/1.jpeg" in the recipe data and
		// "../web_images/1/2.jpeg" as the body's img, both resolving from /pages/ to
		// /web_images/1/.
		TestSupport.writePicture(_dir.resolve("server/web_images/1/1.jpeg").toString());
		TestSupport.writePicture(_dir.resolve("server/web_images/1/2.jpeg").toString());
		server.handlePrefix("/pages/", request -> {
			// The name is the text between the prefix and ".html", so "/pages/tarte.html" gives
			// "tarte".
			String name = request.path.substring("/pages/".length(), request.path.indexOf(".html"));
			// The recipe data gives prep 20 minutes, cook 1 hour 10, yield 6, two ingredients and
			// two steps, with the page's name as the title.
			String recipe = name.equals("norecipe") ? "" : "<script type=\"application/ld+json\">{\"@type\":\"Recipe\",\"name\":\"" + name
					+ "\",\"image\":\"../web_images/1/1.jpeg\",\"prepTime\":\"PT20M\",\"cookTime\":\"PT1H10M\",\"recipeYield\":\"6\","
					+ "\"recipeIngredient\":[\"3 poires\",\"1 pâte brisée\"],\"recipeInstructions\":[\"Étaler la pâte.\",\"Cuire.\"]}</script>";
			// Every page gets the same body; the capture test selects the elements with ids "list"
			// and "steps", and right-clicks the second picture.
			return StandInServer.Reply.html("<html><head>" + recipe + "</head><body><ul id=\"list\"><li>2 œufs</li><li>50 g de beurre</li></ul>"
					+ "<div id=\"steps\"><h3>Pâte</h3><p>Étaler la pâte.</p></div><img src=\"../web_images/1/2.jpeg\"></body></html>");
		});
		// Set before the launch, so the program's user.home points into the temporary folder.
		System.setProperty("user.home", _dir.toString());
		TestSupport.launchProgram();
		_controller = JfxAppComponents.getWebModuleController();
		onFx(() -> {
			JfxAppComponents.getMainWindow().showAppModule(JfxAppComponents.getWebModule());
			return null;
		});
		// A non-null config is the sign the web module is ready; the editor is only fetched after
		// it.
		until(() -> onFx(() -> _controller.getConfig() != null));
		_editor = _controller.getView().getRecipeEditor();
	}

	private static String page(String name) {
		// For example, page("tarte") gives _site + "pages/tarte.html".
		return _site + "pages/" + name + ".html";
	}

	/** Types the address in the browser's URL bar and waits until the page is shown. */
	private static void openInBrowser(String url) throws Exception {
		onFx(() -> {
			TextField urlBar = _controller.getView().getMainToolbar().getBrowserNavToolbar().getUrlBar();
			urlBar.setText(url);
			urlBar.fireEvent(new ActionEvent());
			return null;
		});
		// Waits for the import button to be enabled as well as for the address, because
		// Button.fire does nothing while the button is disabled.
		until(() -> onFx(() -> url.equals(_controller.getView().getWebBrowserPane().getCurrentUrl())
				&& !_controller.getView().getMainToolbar().getImportButton().isDisabled()));
	}

	private static void awaitEditorTitle(String title) throws Exception {
		// Uses Objects.equals so that a null title, meaning a cleared editor, can also be awaited.
		until(() -> onFx(() -> Objects.equals(title, _editor.getRecipeModel().titleProperty().get())));
	}

	/** The item of the capture menu the browser pane shows. */
	private static MenuItem menuItem(String text) {
		// Looks through every showing ContextMenu window; the menu must already be open, otherwise
		// orElseThrow fails the test.
		return Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
				.flatMap(w -> ((ContextMenu) w).getItems().stream()).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	@Test
	void toolbarImportFillsTheEditorWithThePagesRecipe() throws Exception {
		openInBrowser(page("tarte"));
		onFx(() -> {
			_controller.getView().getMainToolbar().getImportButton().fire();
			return null;
		});
		awaitEditorTitle("tarte");
		EditedRecipeModel model = _editor.getRecipeModel();
		// The portion comes from recipeYield "6".
		assertEquals("6", model.portionProperty().get());
		// The ingredients are formatted one per line, each followed by a newline.
		assertEquals("3 poires\n1 pâte brisée\n", TextBlockList.toFormattedText(_editor.getRecipeTextModel().ingredientListProperty().get()));
		// The times are in order prep then cook: PT20M reads "20 min" and PT1H10M reads "1 h 10
		// min".
		assertEquals("20 min", model.getTimes().get(0).getValue());
		assertEquals("1 h 10 min", model.getTimes().get(1).getValue());
		assertEquals(page("tarte"), model.sourceLinkURLProperty().get());
		// Only one picture is attached, although the page refers to two, and its downloaded file
		// must exist.
		assertEquals(1, model.getRecipePictureList().getPictures().size());
		assertTrue(new File(model.getRecipePictureList().getMainPic().getLocalFile()).isFile());

		// a page without a recipe: the browser says the import failed
		openInBrowser(page("norecipe"));
		onFx(() -> {
			_controller.getView().getMainToolbar().getImportButton().fire();
			return null;
		});
		// The masker pane is looked up once; the wait then polls its visibility and its localized
		// failure text.
		MaskerPane feedback = (MaskerPane) _controller.getView().getWebBrowserPane().lookup(".masker-pane");
		until(() -> onFx(() -> feedback.isVisible() && R.text("autoimport.fail").equals(feedback.getText())));
	}

	@Test
	void addressTypedInTheDialogIsImported() throws Exception {
		// Posted with runLater instead of onFx, so the test thread stays free to find the dialog
		// while it is open.
		Platform.runLater(JfxAppComponents.getRecipeBrowserController()::importFromWeb);
		EnterRecipeUrlDialog dialog = TestSupport.window(EnterRecipeUrlDialog.class, d -> true);
		onFx(() -> {
			((TextField) dialog.getScene().lookup(".text-field")).setText(page("tatin"));
			dialog.acceptDialog();
			return null;
		});
		awaitEditorTitle("tatin");
		// Importing from the dialog also switches the main window to the web module.
		assertEquals(JfxAppComponents.getWebModule(), JfxAppComponents.getMainWindow().getActiveModule());
	}

	@Test
	void addressCopiedInAnotherWindowIsImported() throws Exception {
		Stage main = MainApp.get().getPrimaryStage();
		onFx(() -> {
			// The main window is focused first, so that its later loss of focus can be seen.
			main.requestFocus();
			return null;
		});
		until(() -> onFx(main::isFocused));
		// the user goes to another window (their web browser) and copies a recipe's address there
		Stage browser = onFx(() -> {
			Stage stage = new Stage();
			stage.setScene(new Scene(new Label("browser"), 300, 200));
			stage.show();
			stage.requestFocus();
			return stage;
		});
		// The address is copied only after the main window has lost focus to the other window.
		until(() -> onFx(() -> !main.isFocused()));
		onFx(() -> {
			ClipboardContent content = new ClipboardContent();
			content.putString(page("soupe"));
			Clipboard.getSystemClipboard().setContent(content);
			return null;
		});
		// The editor receiving the "soupe" recipe is the only check; the extra window is closed
		// afterwards.
		awaitEditorTitle("soupe");
		onFx(() -> {
			browser.close();
			return null;
		});
	}

	/** Selects the element's content and releases the mouse: the selection is copied and the capture menu opens. */
	private static void capture(WebView view, String id, String field) {
		// The id is pasted into the script string; the ids used here contain no quotes.
		view.getEngine().executeScript("window.getSelection().selectAllChildren(document.getElementById('" + id + "'))");
		// A synthetic primary-button release at (10, 10) with no pick result.
		view.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, 10, 10, 10, 10, MouseButton.PRIMARY, 1,
				false, false, false, false, false, false, false, false, false, false, null));
		// The item is matched by the localized text of the given key.
		menuItem(R.text(field)).fire();
	}

	@Test
	void selectedTextAndPictureAreCapturedByHand() throws Exception {
		openInBrowser(page("capture"));
		WebBrowserPane browser = _controller.getView().getWebBrowserPane();
		WebView view = (WebView) browser.lookup(".web-view");
		// The picture count is taken beforehand, so the check below needs exactly one more
		// picture.
		int pictures = onFx(() -> _editor.getRecipeModel().getRecipePictureList().getPictures().size());
		// the editor's page is ready once its text can be read back, the browser's once it holds the list
		until(() -> onFx(() -> _editor.updateAndGetRecipeTextModel() != null));
		until(() -> onFx(() -> (Boolean) view.getEngine().executeScript("document.getElementById('list') != null")));
		onFx(() -> {
			// the user selects the list, then the steps under their heading, and captures each
			capture(view, "list", "importfield.ingredients");
			capture(view, "steps", "importfield.instructions");
			// right click on the picture: import it as the recipe's picture
			browser.onImageContextMenu(_site + "web_images/1/2.jpeg", 10, 10);
			menuItem(R.text("webcontroller.importAsPicLong")).fire();
			return null;
		});
		// updateAndGetRecipeTextModel reads the editor's text back after the captures.
		String ingredients = onFx(() -> TextBlockList.toFormattedText(_editor.updateAndGetRecipeTextModel().ingredientListProperty().get()));
		assertTrue(ingredients.contains("2 œufs\n50 g de beurre\n"), ingredients);
		String instructions = onFx(() -> TextBlockList.toFormattedText(_editor.updateAndGetRecipeTextModel().instructionsListProperty().get()));
		assertTrue(instructions.contains("Pâte\nÉtaler la pâte.\n"), instructions);
		// The picture is added asynchronously, so the test polls for the count rather than
		// asserting it.
		until(() -> onFx(() -> _editor.getRecipeModel().getRecipePictureList().getPictures().size() == pictures + 1));
	}

	@Test
	void importedRecipeIsSavedIntoTheCollection() throws Exception {
		// The folder must exist before the editor's folder is set to it.
		AppComponents.getFolderManager().addFolder("Imports", Folder.ROOT_PARENT_ID);
		onFx(() -> {
			_controller.gotoUrl(page("gratin"), true);
			return null;
		});
		awaitEditorTitle("gratin");
		onFx(() -> {
			_editor.getRecipeModel().folderProperty().set(TestSupport.folder("Imports"));
			((Button) _editor.getEditorView().lookup(".accept-button")).fire();
			return null;
		});
		// The save finishes asynchronously; the recipe's id is looked up by its title only once it
		// is listed.
		until(() -> onFx(() -> AppComponents.getRecipeManager().getRecipeList().stream().anyMatch(r -> r.getTitle().equals("gratin"))));
		int id = AppComponents.getRecipeManager().getRecipeList().stream().filter(r -> r.getTitle().equals("gratin")).findFirst().get().getId();
		Recipe saved = AppComponents.getRecipeManager().loadRecipe(id);
		assertEquals(TestSupport.folder("Imports").getId(), saved.getIdFolder());
		// The cook time is stored in the same "1 h 10 min" form the editor showed.
		assertEquals("1 h 10 min", saved.getRecipeContent().getTimesList().getTimes().get(1).getValue());
		// The saved main picture's file name is resolved against TestSupport.picturesDir().
		assertTrue(new File(TestSupport.picturesDir(), saved.getMainPictures().getMainPic().getLocalFile()).isFile());
		// the editor is cleared for the next recipe
		awaitEditorTitle(null);
	}
}
