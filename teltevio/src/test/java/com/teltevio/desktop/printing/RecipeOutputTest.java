/*
 * Builds one recipe with a grouped ingredient, a step picture, two times, notes, a source link and
 * two main pictures, then checks that RecipePrinter's HTML templates, its PDF output,
 * RecipeToTextExporter and the recipe menu's copy action all carry its content. createRecipe opens
 * a collection and builds the shared recipe once for the first three tests. The copy test saves a
 * recipe of its own into that same collection and reads the result back from the system clipboard.
 */
package com.teltevio.desktop.printing;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.Link;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.items.TimesList;
import com.teltevio.desktop.R;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.export.RecipeToTextExporter;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;

import java.io.File;

import javafx.scene.control.Menu;
import javafx.scene.input.Clipboard;

import javax.print.attribute.standard.MediaSizeName;

import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A recipe rendered by each template, exported to PDF and to text, through
 * RecipePrinter and RecipeToTextExporter, and copied by the recipe menu's action. Needs a display (xvfb-run).
 */
class RecipeOutputTest {

	/**
	 * Built once by createRecipe and read by the HTML, PDF and text tests.
	 */
	private static Recipe _recipe;
	private static Folder _folder;
	/**
	 * Each picture gets a file written under TestSupport.picturesDir(), so the image sources the
	 * templates emit point at existing files.
	 */
	private static RecipePicture _mainPicture;
	private static RecipePicture _otherPicture;
	private static RecipePicture _stepPicture;

	@BeforeAll
	static void createRecipe() throws Exception {
		// Opens the collection that the copy test later saves its recipe into.
		TestSupport.openNewCollection();
		_mainPicture = new RecipePicture();
		_otherPicture = new RecipePicture();
		_stepPicture = new RecipePicture();
		for (RecipePicture picture : new RecipePicture[] { _mainPicture, _otherPicture, _stepPicture }) {
			TestSupport.writePicture(TestSupport.picturesDir() + picture.getLocalFile());
		}

		IngredientList ingredients = new IngredientList();
		ingredients.add(new RecipeParagraph("3 leeks"));
		// The group's child line holds '&', so HTML output must show it as &amp; while the text
		// export keeps it as is.
		RecipeParagraph broth = RecipeParagraph.createGroup("Broth");
		broth.addChildLine(new RecipeParagraph("1 l water & salt"));
		ingredients.add(broth);
		InstructionsList steps = new InstructionsList();
		RecipeParagraph slice = new RecipeParagraph("Slice the leeks.");
		// The step points at its picture by entity id; that picture is added to the recipe's
		// embedded pictures below.
		slice.setIdPic(_stepPicture.getEntityId());
		steps.add(slice);
		steps.add(new RecipeParagraph("Simmer in the broth."));

		_recipe = new Recipe();
		_recipe.setTitle("Leek soup");
		_recipe.setPresentation("A winter soup.");
		_recipe.getRecipeContent().setIngredients(ingredients);
		_recipe.getRecipeContent().setInstructions(steps);
		// ISO-8601 durations: assertRecipe expects PT20M rendered as "20 min" and PT1H10M as "1 h
		// 10 min".
		_recipe.getRecipeContent().getTimesList().setStandardTime(TimesList.StandardTimes.PREP_TIME, "PT20M");
		_recipe.getRecipeContent().getTimesList().setStandardTime(TimesList.StandardTimes.COOK_TIME, "PT1H10M");
		_recipe.getRecipeContent().setNotes("Better the next day.");
		Link source = new Link();
		source.setName("Grandma's book");
		source.setUrl("http://localhost/soup.html");
		_recipe.setSourceLink(source);
		_recipe.getMainPictures().getPictures().addAll(_mainPicture, _otherPicture);
		_recipe.setIdMainPicture(_mainPicture.getEntityId().toString());
		_recipe.getEmbeddedPictures().getPictures().add(_stepPicture);
		// Handed to the printer and the exporter only; it is never saved to the collection.
		_folder = new Folder(0, "Soups");
	}

	/**
	 * A file: URI of the picture's stored file, which must match an img src attribute in the
	 * standard template exactly.
	 */
	private static String url(RecipePicture picture) {
		return new File(TestSupport.picturesDir() + picture.getLocalFile()).toURI().toString();
	}

	/**
	 * Each tag becomes a space so that text in neighbouring elements stays apart; the same check
	 * then serves HTML and plain text, including the "1."/"2." step numbering.
	 */
	private static void assertRecipe(String out) {
		out = out.replaceAll("<[^>]+>", " ");
		for (String part : new String[] { "Leek soup", "A winter soup.", "3 leeks", "Broth", "1. Slice the leeks.",
				"2. Simmer in the broth.", "Better the next day.", "20 min", "1 h 10 min" }) {
			assertTrue(out.contains(part), part + " missing from:\n" + out);
		}
	}

	@Test
	void eachTemplateRendersTheRecipe() throws Exception {
		RecipePrinter printer = new RecipePrinter(_recipe, _folder, PrintOptions.OutputType.HTML);
		((RecipePrintOptions) printer.getPrintOptions()).setRenderAdditionalImages(true);

		String standard = printer.createHTMLDocument(printer.getTemplates().get(0));
		assertRecipe(standard);
		assertTrue(standard.contains("1 l water &amp; salt"), standard);
		assertTrue(standard.contains("http://localhost/soup.html"), standard);
		for (RecipePicture picture : new RecipePicture[] { _mainPicture, _otherPicture, _stepPicture }) {
			assertTrue(standard.contains("src=\"" + url(picture) + "\""), url(picture) + " missing from:\n" + standard);
		}

		// The second template renders the same content but must emit no img element.
		String textOnly = printer.createHTMLDocument(printer.getTemplates().get(1));
		assertRecipe(textOnly);
		assertFalse(textOnly.contains("<img"), textOnly);
	}

	@Test
	void pdfExportHoldsTheRecipe() throws Exception {
		RecipePrinter printer = new RecipePrinter(_recipe, _folder, PrintOptions.OutputType.PDF);
		// As PrintPreviewDialog sets them before the first preview.
		printer.getPrintOptions().setMargins(PageMargins.getDefault());
		printer.getPrintOptions().setPaperSize(new PaperSize(MediaSizeName.ISO_A4));

		// Every template is rendered to PDF; PDFBox extracts its text, page 0 must have a
		// non-empty preview, and each document is closed before the next is built.
		for (IPrintTemplate template : printer.getTemplates()) {
			PDFDocument pdf = printer.createPdfDocument(template);
			String text = new PDFTextStripper().getText(pdf.getPdfDoc());
			assertTrue(text.contains("Leek soup"), text);
			assertTrue(text.contains("Slice the leeks."), text);
			assertTrue(pdf.getPreviewImage(0).getWidth() > 0);
			pdf.getPdfDoc().close();
		}
	}

	@Test
	void textExportHoldsTheRecipe() throws Exception {
		String text = new RecipeToTextExporter().exportRecipe(_recipe, _folder);
		assertRecipe(text);
		assertTrue(text.contains("1 l water & salt"), text);
		assertTrue(text.contains("http://localhost/soup.html"), text);
		// No '<' at all means the exporter emitted no markup.
		assertFalse(text.contains("<"), text);
	}

	@Test
	void copyActionPutsTheRecipeTextOnTheClipboard() throws Exception {
		// The copy action works from a saved recipe, so this test adds a real folder and saves its
		// recipe instead of using the shared one.
		AppComponents.getFolderManager().addFolder("Soups", Folder.ROOT_PARENT_ID);
		Recipe pea = TestSupport.newRecipe("Pea soup", TestSupport.folder("Soups"));
		pea.getRecipeContent().getIngredientList().add(new RecipeParagraph("500 g peas"));
		AppComponents.getRecipeManager().saveRecipe(pea, false);

		// the export submenu's item, as the viewer's and the list's menus hold it
		onFx(() -> {
			RecipeActions actions = new RecipeActions();
			actions.setTargetRecipeId(pea.getId());
			// Searches every submenu of the secondary actions menu for the item whose text is the
			// localized rcpactions.copy string; get() fails the test if there is none.
			actions.createSecondaryActionsMenu().stream().filter(Menu.class::isInstance).flatMap(menu -> ((Menu) menu).getItems().stream())
					.filter(item -> R.text("rcpactions.copy").equals(item.getText())).findFirst().get().fire();
			return null;
		});
		// The callback returns null until the clipboard holds text containing the recipe's title,
		// so the wait ends only on the copied recipe.
		String copied = TestSupport.until(() -> onFx(() -> {
			String text = Clipboard.getSystemClipboard().getString();
			return text != null && text.contains("Pea soup") ? text : null;
		}));
		assertTrue(copied.contains("500 g peas"), copied);
	}
}
