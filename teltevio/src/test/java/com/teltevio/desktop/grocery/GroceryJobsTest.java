package com.teltevio.desktop.grocery;

import static com.teltevio.desktop.TestSupport.await;
import static com.teltevio.desktop.TestSupport.onFx;
import static com.teltevio.desktop.TestSupport.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.grocery.IGroceryListManager;
import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.email.EmailGroceryListDialog;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserState;
import com.teltevio.desktop.rcpbrowser.viewer.BrowserRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.RecipeToolbar;
import com.teltevio.stubs.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grocery list jobs on the program started by MainApp.main: through the grocery list manager
 * the program wires, the grocery list editor, the recipe viewer's ingredients, the grocery module's
 * toolbar and its print and e-mail actions (to a PostScript stand-in printer and the stand-in server).
 */
class GroceryJobsTest {

	@TempDir
	static Path _dir;

	private static StandInServer _server;
	/**
	 * Counts the collections opened so far, giving each test a distinct collection name:
	 * collection1, collection2 and so on.
	 */
	private static int _collections;
	/**
	 * Collects the PostScript of every print job; it is shared across tests, though only
	 * listIsPrinted prints.
	 */
	private static final ByteArrayOutputStream _printed = new ByteArrayOutputStream();

	private IGroceryListManager _groceries;

	@BeforeAll
	static void start() throws Exception {
		// AWT without a screen: the print dialog is skipped, the system's printer is a PostScript stream
		System.setProperty("java.awt.headless", "true");
		// Registered before the program starts, so the stream printer is the print service the
		// lookup offers.
		PrintServiceLookup.registerServiceProvider(new PostScriptPrinter());
		_server = TestSupport.startServer(_dir.resolve("server"));
		TestSupport.startConfig(_dir);
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_dir.resolve("collection")));
	}

	@AfterAll
	static void stop() {
		_server.stop();
	}

	@BeforeEach
	void openCollection() throws Exception {
		TestSupport.openNewCollection(_dir.toFile(), "collection" + ++_collections);
		_groceries = AppComponents.getGroceryListManager();
	}

	/** The grocery list editor in a window, shown as the grocery module shows it. */
	private static GroceryListEditorController showEditor() throws Exception {
		GroceryListEditorController controller = onFx(() -> {
			// Built outside the grocery module in its own 400x400 window, with onEditorShown
			// called after show as the module would.
			GroceryListEditorController c = new GroceryListEditorController(null);
			Stage window = new Stage();
			window.setScene(new Scene(c.getGroceryListEditor(), 400, 400));
			window.show();
			c.onEditorShown();
			return c;
		});
		// A fixed half-second pause lets the editor start its load, and callers still poll for the
		// lines afterwards.
		Thread.sleep(500);
		return controller;
	}

	private List<String> texts() throws Exception {
		// Reads the list back through the manager, so checks see what was stored rather than what
		// a node shows.
		List<GroceryListItem> items = await(_groceries::loadGroceryListItems);
		return items.stream().map(GroceryListItem::getItemText).collect(Collectors.toList());
	}

	@Test
	void linesAndCategoriesAreSavedCheckedAndLoadedInOrder() throws Exception {
		GroceryListItem fruit = new GroceryListItem("Fruit", true, 0);
		GroceryListItem apples = new GroceryListItem("- apples", false, 1);
		GroceryListItem pears = new GroceryListItem("pears", false, 2);
		// Saved out of order: the position numbers, not the list order, decide the load order, so
		// pears comes last.
		await(cb -> _groceries.saveGroceryListItems(List.of(pears, fruit, apples), cb));
		apples.setChecked(true);
		// Saving only apples updates that one item and leaves the other two in place, as the load
		// below shows.
		await(cb -> _groceries.saveGroceryListItems(List.of(apples), cb));

		List<GroceryListItem> items = await(_groceries::loadGroceryListItems);
		// The leading dash of "- apples" is gone after the round trip.
		assertEquals(List.of("Fruit", "apples", "pears"), items.stream().map(GroceryListItem::getItemText).collect(Collectors.toList()));
		assertTrue(items.get(0).isCategory());
		assertFalse(items.get(1).isCategory());
		assertTrue(items.get(1).isChecked());
		assertFalse(items.get(2).isChecked());
		assertEquals(apples.getEntityId(), items.get(1).getEntityId());
	}

	@Test
	void aLineRemovedInTheEditorStaysRemoved() throws Exception {
		GroceryListItem eggs = new GroceryListItem("eggs", false, 0);
		GroceryListItem milk = new GroceryListItem("milk", false, 1);
		GroceryListItem bread = new GroceryListItem("bread", false, 2);
		await(cb -> _groceries.saveGroceryListItems(List.of(eggs, milk, bread), cb));
		GroceryListEditorController controller = showEditor();
		// the line's delete button blanks it, a second click removes it
		Button delete = until(() -> onFx(() -> TestSupport.nodes(controller.getGroceryListEditor(), LineEditor.class).stream()
				.filter(line -> line.getItemText().equals("milk")).findFirst().map(line -> (Button) line.lookup("#gl_icondelete").getParent()).orElse(null)));
		onFx(() -> {
			delete.fire();
			delete.fire();
			return null;
		});
		// Polled until the saved list has lost milk.
		until(() -> texts().equals(List.of("eggs", "bread")));
		onFx(() -> {
			// onEditorHidden runs before the window is hidden, mirroring onEditorShown after show.
			controller.onEditorHidden();
			controller.getGroceryListEditor().getScene().getWindow().hide();
			return null;
		});
	}

	/** A line at the top of a long list, scrolled half-way, then the window made taller. */
	@Test
	void aVisibleLineFocusedAfterTheWindowGrewDoesNotScrollTheList() throws Exception {
		List<GroceryListItem> items = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			// Forty lines make the list taller than the 400-pixel window, so it can be scrolled
			// half-way.
			items.add(new GroceryListItem("item " + i, false, i));
		}
		await(cb -> _groceries.saveGroceryListItems(items, cb));
		GroceryListEditorController controller = showEditor();
		GroceryListEditor editor = controller.getGroceryListEditor();
		until(() -> onFx(() -> TestSupport.nodes(editor, LineEditor.class).size() == 40));
		onFx(() -> {
			editor.setVvalue(0.5);
			editor.getScene().getWindow().setHeight(700);
			return null;
		});
		// Waits for the layout after the resize before looking for the top line.
		until(() -> onFx(() -> editor.getViewportBounds().getHeight() > 600));
		// the first line whole in view, past the skin's rounding of the scroll offset to pixels
		LineEditor top = onFx(() -> TestSupport.nodes(editor, LineEditor.class).stream()
				.filter(line -> line.getBoundsInParent().getMinY() >= 1 - editor.getViewportBounds().getMinY()).findFirst().get());
		onFx(() -> {
			// Focusing a line that is already in view must leave the scroll position at exactly
			// 0.5.
			editor.onLineReceivedFocus(top);
			return null;
		});
		assertEquals(0.5, onFx(editor::getVvalue));
		onFx(() -> {
			controller.onEditorHidden();
			editor.getScene().getWindow().hide();
			return null;
		});
	}

	/** The recipe viewer's cart toggle, then its ingredient buttons. */
	@Test
	void ingredientsTickedInTheViewerGoOnTheListAndOffAgain() throws Exception {
		Recipe crepes = new Recipe();
		crepes.setTitle("Crepes");
		crepes.setCreationDate(new Date());
		crepes.setModificationDate(new Date());
		crepes.getRecipeContent().getIngredientList().add(new RecipeParagraph("2 eggs"));
		crepes.getRecipeContent().getIngredientList().add(new RecipeParagraph("100 g flour"));
		AppComponents.getRecipeManager().saveRecipe(crepes, false);
		TestSupport.showTab("masterheader.tab.myrecipes");
		RecipeBrowserState state = JfxAppComponents.getRecipeBrowserController().getState();
		IRecipeForList listed = AppComponents.getRecipeManager().getRecipeForList(crepes.getId());
		// findRecipeNdx returns -1 until the browser lists the saved recipe.
		until(() -> state.findRecipeNdx(listed) != -1);
		onFx(() -> {
			state.setSelectedRecipe(listed);
			return null;
		});
		BrowserRecipeViewPager viewer = TestSupport.nodes(JfxAppComponents.getMainWindow(), BrowserRecipeViewPager.class).get(0);
		// Waits for the viewer's page title to show the selected recipe before its toolbar is
		// used.
		until(() -> onFx(() -> ((Label) viewer.lookup(".rcpPageTitle")).getText().equals("Crepes")));

		// the viewer's cart slides in the grocery list beside the ingredients; once the list is loaded
		// the ingredients tick on and off
		ToggleButton cart = TestSupport.nodes(viewer, RecipeToolbar.class).get(0).getShowGroceryListButton();
		onFx(() -> {
			cart.fire();
			return null;
		});
		// Grocery lines in the viewer show that the list has loaded, and only then are the
		// ingredient toggles used.
		until(() -> onFx(() -> !TestSupport.nodes(viewer, LineEditor.class).isEmpty()));
		List<ToggleButton> ingredients = onFx(() -> TestSupport.nodes(viewer, ToggleButton.class).stream()
				.filter(button -> button.getStyleClass().contains("ingRegularLine")).toList());
		onFx(() -> {
			ingredients.forEach(ToggleButton::fire);
			return null;
		});
		// Both ticked ingredients are added in order; untoggling the second one then removes only
		// flour.
		until(() -> texts().equals(List.of("2 eggs", "100 g flour")));
		onFx(() -> {
			ingredients.get(1).fire();
			return null;
		});
		until(() -> texts().equals(List.of("2 eggs")));
		onFx(() -> {
			// Toggling the cart again closes the slide-in list.
			cart.fire();
			return null;
		});
	}

	/** The grocery module's delete button. */
	@Test
	void theGroceryToolbarsDeleteButtonClearsTheList() throws Exception {
		saveFruits();
		TestSupport.showTab("masterheader.tab.grocery");
		GroceryAppModuleController module = TestSupport.nodes(JfxAppComponents.getMainWindow(), GroceryAppModuleController.class).get(0);
		// Two checkboxes, one for apples and one for pears, because the Fruit category line shows
		// none.
		until(() -> onFx(() -> TestSupport.nodes(module, ItemCheckbox.class).size() == 2));
		onFx(() -> {
			// the rightmost of the toolbar's buttons
			List<Button> buttons = TestSupport.nodes(TestSupport.nodes(module, GroceryListEditorToolbar.class).get(0), Button.class);
			buttons.get(buttons.size() - 1).fire();
			return null;
		});
		until(() -> onFx(() -> TestSupport.nodes(module, ItemCheckbox.class).isEmpty()));
		// Clearing empties the stored list as well as the view.
		assertEquals(List.of(), texts());
	}

	@Test
	void categoriesAreEditedAndReloaded() throws Exception {
		GroceriesCategories defaults = await(_groceries::loadCategories);
		assertFalse(defaults.getAsList().isEmpty());
		// Categories are saved as newline-separated text and come back sorted: Dairy then Bakery
		// gives Bakery, Dairy.
		Boolean saved = await(cb -> _groceries.saveCategories("Dairy\nBakery\n", cb));
		assertTrue(saved);
		GroceriesCategories categories = await(_groceries::loadCategories);
		assertEquals(List.of("Bakery", "Dairy"), categories.getAsList());
		// Saving again replaces the whole set, so Fish is added and nothing is duplicated.
		await(cb -> _groceries.saveCategories("Bakery\nDairy\nFish\n", cb));
		assertEquals(List.of("Bakery", "Dairy", "Fish"), TestSupport.<GroceriesCategories>await(_groceries::loadCategories).getAsList());
	}

	private void saveFruits() throws Exception {
		List<GroceryListItem> items = List.of(new GroceryListItem("Fruit", true, 0), new GroceryListItem("apples", false, 1), new GroceryListItem("pears", false, 2));
		await(cb -> _groceries.saveGroceryListItems(items, cb));
	}

	@Test
	void listIsPrinted() throws Exception {
		saveFruits();
		onFx(() -> {
			GroceryListActions.printGroceryList();
			return null;
		});
		String printed = until(() -> {
			// ISO-8859-1 maps each byte to one char, so the PostScript can be searched without
			// decoding errors.
			String postScript = _printed.toString(StandardCharsets.ISO_8859_1);
			// Until %%EOF appears the job is taken as unfinished and null keeps the poll going.
			return postScript.contains("%%EOF") ? postScript : null;
		});
		// one page with three runs of letters in black ink: the category, then its two items indented
		assertEquals(1, printed.split("showpage").length - 1);
		// Searching starts at the first 0.0 SG. Each concat matrix then yields its fifth number,
		// the x translation, taken as the run's left edge.
		List<Double> left = Pattern.compile("([\\d.]+) [\\d.]+\\] concat").matcher(printed.substring(printed.indexOf("0.0 SG"))).results()
				.map(m -> Double.valueOf(m.group(1))).collect(Collectors.toList());
		assertEquals(3, left.size(), left.toString());
		// The items sit further right than the category and at the same x as each other, such as
		// 72, 90, 90.
		assertTrue(left.get(1) > left.get(0) && left.get(1).equals(left.get(2)), left.toString());
	}

	@Test
	void listEmailedFromItsDialogLandsInTheOutbox() throws Exception {
		saveFruits();
		TestSupport.logIn(_server, "lea@example.com");
		// Started with runLater without waiting, and the dialog window is then looked up
		// separately.
		Platform.runLater(GroceryListActions::emailGroceryList);
		Parent dialog = TestSupport.window(EmailGroceryListDialog.class, d -> true).getScene().getRoot();
		// the body is written from the list, the To field bound once the contacts are read
		until(() -> onFx(() -> !TestSupport.nodes(dialog, TextArea.class).get(0).getText().isEmpty()
				&& TestSupport.nodes(dialog, Button.class).stream().noneMatch(b -> b.getText().equals(R.text("emaildlg.to")) && b.isDisabled())));
		List<TextField> fields = TestSupport.nodes(dialog, TextField.class);
		onFx(() -> {
			fields.get(0).setText("marc@example.com");
			// retyped in another case, the address stays selected
			fields.get(0).setText("Marc@example.com");
			((EmailGroceryListDialog) dialog.getScene().getWindow()).acceptDialog();
			return null;
		});
		String mail = until(() -> TestSupport.lastMailTo(_server, "marc@example.com").orElse(null));
		assertTrue(mail.contains("From: lea@example.com"), mail);
		assertTrue(mail.contains("Subject: " + fields.get(1).getText()), mail);
		// The category is written in capitals, and its items follow on lines indented by a tab.
		assertTrue(mail.contains("FRUIT\n\tapples\n\tpears"), mail);
		onFx(() -> {
			dialog.getScene().getWindow().hide();
			return null;
		});
	}

	/** The system's one printer: a PostScript stream into _printed. */
	private static class PostScriptPrinter extends PrintServiceLookup {
		/**
		 * Built with the first stream print service factory for PostScript, so every job it prints
		 * is written into _printed.
		 */
		final PrintService _service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0].getPrintService(_printed);

		@Override public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return new PrintService[] { _service }; }
		@Override public PrintService[] getPrintServices() { return new PrintService[] { _service }; }
		/**
		 * No multi-document service is offered.
		 */
		@Override public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
		@Override public PrintService getDefaultPrintService() { return _service; }
	}
}
