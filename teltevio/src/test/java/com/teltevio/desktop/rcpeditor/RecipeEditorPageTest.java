/*
 * Drives the recipe editor's HTML page inside a real program window. A recipe built in memory is
 * opened in a RecipeEditor, and the editor's text model is read back and compared with what was
 * loaded. describe and describeLine flatten an ingredient or instruction list into one string:
 * group headers, indented children, and each line's link, picture id and new picture path. That
 * way a single string comparison checks structure and attributes together. openEditor shows the
 * editor in its own Stage and polls until the page hands back the expected ingredients, so each
 * test opens the editor through it before reading the model.
 */
package com.teltevio.desktop.rcpeditor;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.TextBlockList;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.controls.RecipeSelectorDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /editor/recipe_editor.html in the WebView the editor layout opens, through RecipeEditor,
 * in the program started by MainApp.main: the page that RecipeBrowserDataTest's added and edited
 * recipe loads and reads back at save (RecipeBrowserDataTest saves through the editor's window), a
 * step's new picture, and an ingredient line linked to another recipe from the line's link icon
 * through the recipe selector. Needs a display (xvfb-run).
 */
class RecipeEditorPageTest {

	@TempDir
	static Path _home;

	@BeforeAll
	static void launch() throws Exception {
		// Configuration is set up before the launch, and the collection directory is passed to the
		// program as a command-line option.
		TestSupport.startConfig(_home);
		TestSupport.launchProgram("-collectiondir", TestSupport.newCollectionDir(_home.resolve("collection")));
	}

	/**
	 * A group gives a '# title' line followed by its direct children indented by two spaces, each
	 * described by describeLine; for group Dough with 200 g flour and 1 egg the text is '# Dough\n
	 * 200 g flour\n  1 egg\n'. Deeper children are not visited.
	 */
	private static String describe(TextBlockList list) {
		StringBuilder out = new StringBuilder();
		for (RecipeParagraph p : list) {
			if (RecipeParagraph.isGroup(p)) {
				out.append("# ").append(p.getText()).append('\n');
				for (RecipeParagraph child : p.getChildLines()) {
					out.append("  ").append(describeLine(child)).append('\n');
				}
			} else {
				out.append(describeLine(p)).append('\n');
			}
		}
		return out.toString();
	}

	/**
	 * Optional attributes are appended in a fixed order (link, picture id, new picture path), and
	 * absent ones add nothing, so '100 g pesto' linked to a recipe becomes '100 g pesto -> '
	 * followed by that recipe's entity id.
	 */
	private static String describeLine(RecipeParagraph p) {
		return p.getText() + (p.getLnkRcp() != null ? " -> " + p.getLnkRcp() : "")
				+ (p.getIdPic() != null ? " [picture " + p.getIdPic() + "]" : "")
				+ (p.getImgLocalFilePath() != null ? " [new picture " + p.getImgLocalFilePath() + "]" : "");
	}

	/** The editor in a window, once its page has the recipe's ingredients. */
	private static RecipeEditor openEditor(Recipe recipe) throws Exception {
		// The expected text is taken from the same recipe object the editor is given, before the
		// editor exists.
		String ingredients = describe(recipe.getRecipeContent().getIngredientList());
		RecipeEditor editor = onFx(() -> {
			RecipeEditor e = new RecipeEditor(false, recipe, null);
			Stage stage = new Stage();
			// The 1100 px scene width is the bound the first test checks the page's laid-out width
			// against.
			stage.setScene(new Scene(e.getEditorView(), 1100, 760));
			stage.show();
			return e;
		});
		// The page loads, says it is ready and gets the recipe on later pulses.
		TestSupport.until(() -> onFx(() -> {
			// Reading the model before the page holds the recipe can throw; that counts as not
			// ready, and until keeps polling.
			try {
				return ingredients.equals(describe(editor.updateAndGetRecipeTextModel().ingredientListProperty().get()));
			} catch (Exception notReadyYet) {
				return false;
			}
		}));
		return editor;
	}

	@Test
	void recipeLoadedInThePageIsReadBackEqual() throws Exception {
		// The linked recipe is saved in the collection so the page can show its title next to the
		// linked ingredient.
		Recipe linked = TestSupport.addRecipe("Basil pesto");
		RecipePicture stepPicture = new RecipePicture();
		stepPicture.setEmbedded(true);
		// The picture file is written in the pictures directory under the name the picture
		// reports, so the page's img src can point at a real file.
		TestSupport.writePicture(TestSupport.picturesDir() + stepPicture.getLocalFile());

		IngredientList ingredients = new IngredientList();
		RecipeParagraph dough = RecipeParagraph.createGroup("Dough");
		dough.addChildLine(new RecipeParagraph("200 g flour"));
		dough.addChildLine(new RecipeParagraph("1 egg"));
		ingredients.add(dough);
		RecipeParagraph pesto = new RecipeParagraph("100 g pesto");
		pesto.setLnkRcp(linked.getEntityId());
		ingredients.add(pesto);
		ingredients.add(new RecipeParagraph("salt"));
		InstructionsList steps = new InstructionsList();
		steps.add(new RecipeParagraph("Mix the dough."));
		RecipeParagraph bake = new RecipeParagraph("Bake 20 minutes.");
		bake.setIdPic(stepPicture.getEntityId());
		steps.add(bake);
		steps.add(new RecipeParagraph("Serve with the pesto."));

		Recipe recipe = new Recipe();
		recipe.setTitle("Pesto tart");
		recipe.setPresentation("A quick tart.\nServes four.");
		recipe.getRecipeContent().setIngredients(ingredients);
		recipe.getRecipeContent().setInstructions(steps);
		recipe.getEmbeddedPictures().getPictures().add(stepPicture);
		// Expected descriptions are captured here from the very lists handed to the editor.
		String expectedIngredients = describe(ingredients);
		String expectedSteps = describe(steps);

		RecipeEditor editor = openEditor(recipe);
		EditedRecipeTextModel model = onFx(editor::updateAndGetRecipeTextModel);
		assertEquals("A quick tart.\nServes four.", model.presentationProperty().get());
		assertEquals(expectedIngredients, describe(model.ingredientListProperty().get()));
		assertEquals(expectedSteps, describe(model.instructionsListProperty().get()));

		// The page is laid out at the window's width, and the linked recipe's title and the
		// step's picture show in it.
		WebView page = (WebView) editor.getEditorView().lookup(".web-view");
		// A width above 0 shows the view was laid out, and a width below 1100 shows it fits inside
		// the scene.
		assertTrue(page.getWidth() > 0 && page.getWidth() < 1100, "page width " + page.getWidth());
		String text = onFx(() -> (String) page.getEngine().executeScript("document.body.textContent"));
		assertTrue(text.contains("Basil pesto"), text);
		// Joins the src of every img element with spaces, so a contains check can find the step
		// picture's file name.
		String pictures = onFx(() -> (String) page.getEngine().executeScript(
				"Array.prototype.map.call(document.images, function (i) { return i.src; }).join(' ')"));
		assertTrue(pictures.contains(stepPicture.getLocalFile()), pictures);

		// A picture put into the third step is read back as that step's new picture file.
		File newPicture = TestSupport.writePicture(Files.createTempDirectory("h9pic") + "/new step.jpg");
		model = onFx(() -> {
			// Index 2 is the third step, 'Serve with the pesto.'; the model is read in the same FX
			// call right after the insert.
			editor.insertNewStepImageAtStepNdx(newPicture, 2);
			return editor.updateAndGetRecipeTextModel();
		});
		assertEquals(newPicture.getAbsolutePath(), model.instructionsListProperty().get().get(2).getImgLocalFilePath());
		// The second step keeps its existing picture id, so inserting into step index 2 leaves
		// index 1 unchanged.
		assertEquals(stepPicture.getEntityId(), model.instructionsListProperty().get().get(1).getIdPic());
	}

	@Test
	void ingredientLineIsLinkedToARecipeChosenInTheSelector() throws Exception {
		Recipe pesto = TestSupport.addRecipe("Pesto genovese");
		Recipe pasta = new Recipe();
		pasta.setTitle("Trofie al pesto");
		pasta.getRecipeContent().getIngredientList().add(new RecipeParagraph("400 g trofie"));
		pasta.getRecipeContent().getIngredientList().add(new RecipeParagraph("4 tbsp pesto"));
		RecipeEditor editor = openEditor(pasta);
		WebView page = (WebView) editor.getEditorView().lookup(".web-view");

		// a click on the second line's link icon opens the recipe selector
		Platform.runLater(() -> page.getEngine().executeScript("var b = document.querySelectorAll('#ing .cdr-gutter-btn')[1], r = b.getBoundingClientRect();"
				+ "b.dispatchEvent(new MouseEvent('mousedown', { bubbles: true, button: 0, clientX: r.left + 2, clientY: r.top + 2 }));"));
		// runLater above does not wait for the script, so the selector is awaited here as a window
		// of type RecipeSelectorDialog.
		RecipeSelectorDialog selector = TestSupport.window(RecipeSelectorDialog.class, d -> true);
		List<ListView> lists = TestSupport.nodes(selector.getScene().getRoot(), ListView.class);
		// The last ListView in the dialog is taken as the recipe list.
		ListView<RecipeForList> recipes = lists.get(lists.size() - 1);
		// Polls until the list has loaded the entry whose numeric id matches the saved recipe's
		// id.
		RecipeForList chosen = TestSupport.until(() -> onFx(() -> recipes.getItems().stream().filter(r -> r.getId() == pesto.getId()).findFirst().orElse(null)));
		onFx(() -> {
			recipes.getSelectionModel().select(chosen);
			((Button) selector.getScene().getRoot().lookup(".okbutton")).fire();
			return null;
		});

		// The link shows up in the model only after the dialog closes, so the second ingredient's
		// link is polled until it equals the chosen recipe's entity id.
		TestSupport.until(() -> onFx(() -> pesto.getEntityId().equals(editor.updateAndGetRecipeTextModel().ingredientListProperty().get().get(1).getLnkRcp())));
		// The ingredient area then shows the linked recipe's title as text.
		String text = onFx(() -> (String) page.getEngine().executeScript("document.getElementById('ing').textContent"));
		assertTrue(text.contains("Pesto genovese"), text);
	}
}
