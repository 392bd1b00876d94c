/*
 * Builds three small documents on disk and runs each one through the document import window: a
 * Word file made with Apache POI, an OpenDocument text zip written by hand, and a plain text file
 * in windows-1252. importIngredients opens the window on the FX thread and polls its web view
 * until the last sample line has rendered. It then mimics a copy of the page and the ingredients
 * capture action, and reads back the recipe editor's ingredient list. The window's private fields
 * are reached by reflection. Each test expects the three lines back, each ending in a newline.
 */
package com.teltevio.desktop.docimport;

import static com.teltevio.desktop.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltevio.commons.items.TextBlockList;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.TestSupport;
import com.teltevio.desktop.rcpeditor.RecipeEditor;
import com.teltevio.desktop.web.BaseWebImportController;
import com.teltevio.desktop.web.WebBrowserPane;
import com.teltevio.desktop.web.WebRecipeEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A .docx, an .odt and a windows-1252 .txt shown by DocImportWindow, and the
 * document's lines captured into its recipe editor. Needs a display (xvfb-run).
 */
class DocImportReadTest {

	/**
	 * The accented lines check that non-ASCII characters survive each format's decoding, and the
	 * last line doubles as the sign that the page has finished rendering.
	 */
	private static final String[] LINES = { "Crème brûlée", "500 ml crème fraîche", "Bake for 40 minutes." };

	@TempDir
	static Path _dir;

	@BeforeAll
	static void startProgram() throws Exception {
		TestSupport.openNewCollection();
		onFx(() -> {
			// The import window is owned by the main window, as in the running program.
			if (JfxAppComponents.getMainWindow().getScene() == null) {
				new Stage().setScene(new Scene(JfxAppComponents.getMainWindow()));
			}
			return null;
		});
	}

	private static Object field(Object owner, String name) throws Exception {
		// The field is looked up on DocImportWindow itself, so only fields declared there are
		// reachable, not inherited ones.
		Field field = DocImportWindow.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Shows the document in the window's browser and captures its text as ingredients. */
	private static String importIngredients(File file) throws Exception {
		DocImportWindow window = onFx(() -> {
			DocImportWindow w = new DocImportWindow(file);
			w.show();
			return w;
		});
		WebView browser = (WebView) ((WebBrowserPane) field(window, "_webBrowserPane")).lookup(".web-view");
		// Yields the body text only once it holds the last line, and null while the page is still
		// loading.
		String text = TestSupport.until(() -> onFx(() -> {
			Object body = browser.getEngine().executeScript("document.body ? document.body.innerText : ''");
			return body instanceof String && ((String) body).contains(LINES[2]) ? (String) body : null;
		}));
		for (String line : LINES) {
			assertTrue(text.contains(line), line + " missing from:\n" + text);
		}

		// The user selects the page, copies it and picks "ingredients" in the capture menu.
		String html = onFx(() -> (String) browser.getEngine().executeScript("document.body.innerHTML"));
		BaseWebImportController controller = (BaseWebImportController) field(window, "_controller");
		RecipeEditor editor = ((WebRecipeEditor) field(window, "_recipeEditor")).getRecipeEditor();
		String captured = TestSupport.until(() -> onFx(() -> {
			ClipboardContent content = new ClipboardContent();
			content.putString(text);
			// A plain text file gets only a string on the clipboard, while the other formats also
			// carry the page's HTML.
			if (!file.getName().endsWith(".txt")) {
				content.putHtml(html);
			}
			Clipboard.getSystemClipboard().setContent(content);
			try {
				// The fourth capture action is the ingredients entry, and its handler reads the
				// clipboard filled just above.
				controller.getCaptureFieldActions().get(3).handle(new ActionEvent());
				String ingredients = TextBlockList.toFormattedText(editor.updateAndGetRecipeTextModel().ingredientListProperty().get());
				return ingredients.isEmpty() ? null : ingredients;
			} catch (Exception editorNotReadyYet) {
				return null;
			}
		}));
		// The window is closed after each import, so the next test starts with only its own import
		// window open.
		onFx(() -> {
			window.close();
			return null;
		});
		return captured;
	}

	@Test
	void docxIsReadIntoRecipeText() throws Exception {
		File file = _dir.resolve("brulee.docx").toFile();
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
			// Word always writes a styles part and a section; the converter needs both.
			doc.createStyles();
			doc.getDocument().getBody().addNewSectPr();
			for (String line : LINES) {
				doc.createParagraph().createRun().setText(line);
			}
			doc.write(out);
		}
		// The expected text is the three lines, each followed by a newline, as toFormattedText
		// renders three ingredient blocks.
		assertEquals(String.join("\n", LINES) + "\n", importIngredients(file));
	}

	@Test
	void odtIsReadIntoRecipeText() throws Exception {
		File file = _dir.resolve("brulee.odt").toFile();
		StringBuilder body = new StringBuilder();
		for (String line : LINES) {
			body.append("<text:p>").append(line).append("</text:p>");
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The mimetype entry comes first and stored, as OpenDocument requires.
			byte[] mimetype = "application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			entry.setMethod(ZipEntry.STORED);
			// A STORED entry needs its size and CRC set before putNextEntry, since ZipOutputStream
			// writes them into the local header and rejects the entry otherwise.
			entry.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			// The later entries use the default DEFLATED method, which needs no precomputed size
			// or CRC.
			zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
					+ "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
					+ "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>")
					.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("content.xml"));
			// Each line becomes one text:p paragraph, so the importer sees three paragraphs.
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document-content"
					+ " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
					+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
					+ "<office:body><office:text>" + body + "</office:text></office:body></office:document-content>")
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(String.join("\n", LINES) + "\n", importIngredients(file));
	}

	@Test
	void windows1252TextIsReadIntoRecipeText() throws Exception {
		File file = _dir.resolve("brulee.txt").toFile();
		// In windows-1252 each accented letter is a single byte that is not valid UTF-8 here, so
		// the importer has to read this charset to get the lines back. The file has no trailing
		// newline, yet the expected text ends with one.
		Files.write(file.toPath(), String.join("\n", LINES).getBytes(Charset.forName("windows-1252")));
		assertEquals(String.join("\n", LINES) + "\n", importIngredients(file));
	}
}
