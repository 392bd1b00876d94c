/*
 * Non-modal dialog that turns a DOCX or ODT file into a temporary HTML page, or loads a TXT file
 * as plain text, and shows it in an embedded browser next to a recipe editor docked on the right.
 * Conversion starts once the dialog is shown and runs on a background daemon thread; every result
 * goes back to the JavaFX thread through Platform.runLater. A DocImportController is registered on
 * a private event bus and captures recipe fields into the editor. It works through an
 * ImportDialogLayout adapter that exposes this dialog's panes, and pressing OK saves the edited
 * recipe.
 */
package com.teltevio.desktop.docimport;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.web.WebModuleEventBus;
import com.teltevio.commons.items.IngredientsListBuilder;
import com.teltevio.commons.items.InstructionsListBuilder;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.DockPane;
import com.teltevio.desktop.controls.QHBox;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.rcpeditor.EditedRecipeModel;
import com.teltevio.desktop.rcpeditor.RecipeEditor;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.web.BaseWebImportController;
import com.teltevio.desktop.web.IWebModuleLayout;
import com.teltevio.desktop.web.WebBrowserPane;
import com.teltevio.desktop.web.WebModuleToolbar;
import com.teltevio.desktop.web.WebRecipeEditor;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Screen;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xwpf.converter.core.IImageExtractor;
import org.apache.poi.xwpf.converter.core.IURIResolver;
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter;
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import writer2latex.api.Config;
import writer2latex.api.Converter;
import writer2latex.api.ConverterFactory;
import writer2latex.api.ConverterResult;

public class DocImportWindow extends StandardDialog {

	private File _docFile;
	private final DockPane _dockPane;
	private final WebBrowserPane _webBrowserPane;
	private final WebModuleEventBus _eventBus;
	private final WebRecipeEditor _recipeEditor;
	private final DocImportController _controller;
	private ToggleButton _openEditorButton;
	private DocumentType _docType;

	public DocImportWindow(File docFile) {
		super(JfxAppComponents.getMainWindow().getWindow());
		this._docFile = docFile;
		this._rootGroup.getStyleClass().add("doc-import-dlg");
		this._eventBus = new WebModuleEventBus();		
		this._dockPane = new DockPane(false, true, false);
		this._dockPane.getStylesheets().add("css/web-import-module.css");
				
		//Recipe editor
		this._recipeEditor = new WebRecipeEditor() {
			
			@Override
			protected void populateButtonBar() {
				this.getRecipeEditor().populateButtonBar();
			}
		};	
		
		// Dock pane size
		Rectangle2D screenSize = Screen.getPrimary().getVisualBounds();
		double prefWidth = 1220;
		// Narrow screens get a smaller dock. A 1024-pixel-wide visible area gives 1000, while a
		// 1366-pixel one keeps 1220.
		if (screenSize.getWidth() <= 1024) {
			prefWidth = 1000;
		}
		this._dockPane.setPrefHeight(570);
		this._dockPane.setPrefWidth(prefWidth);

		//Controller
		this._controller = new DocImportController();
		// The controller must be created after the recipe editor, because its constructor reads
		// the editor's model. It must also come before the browser pane, which receives it
		// together with the bus.
		this._eventBus.register(this._controller);
		
		// Web page browser
		this._webBrowserPane = new WebBrowserPane(this._eventBus, this._controller);
		this._webBrowserPane.setLoadingPanelText(R.text("docimporter.progtitle"));
		
		//Binding
		this._openEditorButton.selectedProperty().bindBidirectional(this._dockPane.rightPaneVisibleProperty());
		
		//Self properties
		this.initModality(Modality.NONE);
		this.initOwner(null);
		this.setResizable(true);

		//Header
		this.setTitle(R.text("docimporter.header"));
		this.setSubHeader(_docFile.getAbsolutePath());
		
		//Button bar
		this.setOkButtonText(R.text("recipeditordialogv2.save"));
		this.setCancelButtonText(R.text("global.cancel"));

		//Assemble
		Region noLeftPane = new Region();
		noLeftPane.setVisible(false);

		// Dragging is removed from the whole root and restored only on the header and button bar,
		// so drags inside the browser or editor don't move the window.
		this._rootGroup.setOnMousePressed(null);
		this._rootGroup.setOnMouseDragged(null);		
		this._headerPane.setOnMousePressed(event -> super.onMousePressed(event));
		this._headerPane.setOnMouseDragged(event -> super.onMouseDragged(event));
		this._buttonBar.setOnMousePressed(event -> super.onMousePressed(event));
		this._buttonBar.setOnMouseDragged(event -> super.onMouseDragged(event));
		// An invisible empty region fills the left slot. The browser takes the centre and the
		// editor takes the right pane, whose visibility the toggle button controls.
		this._dockPane.setChilds(noLeftPane, this._webBrowserPane, this._recipeEditor, null);
		this.setContent(this._dockPane);
	
		//Document type
		this._docType = null;
		// The type is chosen case-insensitively from the extension: report.DOCX gives DOCX,
		// notes.odt gives OPEN_DOC and recipe.txt gives TXT. Anything else, such as menu.pdf,
		// makes the constructor throw after the dialog has already been built.
		String extension = FilenameUtils.getExtension(this._docFile.getName());
		if (StringUtils.equalsIgnoreCase(extension, "docx")) {
			this._docType = DocumentType.DOCX;
		} else if (StringUtils.equalsIgnoreCase(extension, "odt")) {
			this._docType = DocumentType.OPEN_DOC;
		} else if (StringUtils.equalsIgnoreCase(extension, "txt")) {
			this._docType = DocumentType.TXT;
		}
		if (this._docType == null) {
			throw new IllegalArgumentException("Unsupported document type: " + extension);
		}
		
	}
	
	@Override	
	protected Pane createButtonBar() {
		// The hint, a spacer and the editor toggle are inserted at indexes 0 to 2, ahead of the
		// buttons the base bar already holds. The spacer pushes the toggle against those buttons.
		HBox bar = (HBox) super.createButtonBar();
		bar.setAlignment(Pos.CENTER_LEFT);
		bar.setPrefWidth(1000);
		this._openEditorButton = new ToggleButton();
		// The default toggle styles are replaced with the plain button and icon-button classes.
		this._openEditorButton.getStyleClass().clear();
		this._openEditorButton.getStyleClass().addAll("button", "materialImgButton");
		this._openEditorButton.setContentDisplay(ContentDisplay.LEFT);
		Label hint = new Label(R.text("autoimport.hint"));
		hint.setPrefWidth(530);		
		hint.setWrapText(true);
		Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.LIGHTBULB, "36px");
		icon.setFill(Color.valueOf("#FF8F00"));
		hint.setGraphic(icon);
		bar.getChildren().add(0, hint);
		bar.getChildren().add(1, QHBox.createHBoxSpacer());
		bar.getChildren().add(2, this._openEditorButton);
		return bar;
	}
	
	@Override
	public void acceptDialog() {
		// OK saves the recipe currently in the editor and clears it; the base accept behaviour is
		// not called here.
		this._recipeEditor.saveRecipeAndClearEditor();
	}
	
	private void convertDocument() {		
		// The panel is shown on the FX thread before the worker starts, and each path of the
		// worker hides it again through Platform.runLater.
		this._webBrowserPane.showLoadingPanel(true);
		Thread t = new Thread(() -> {			
			try {
				if (this._docType == DocumentType.TXT) {
					// Text files need no conversion. The file goes straight into the browser on
					// the FX thread, and the worker returns before any HTML file is created.
					Platform.runLater(() -> {
						try {
							this._webBrowserPane.loadTextContent(this._docFile);
						} catch (Exception e1) {
							ErrorHandler.get().showGenericErrorMessage(e1);
						}
						this._webBrowserPane.showLoadingPanel(false);
					});
					return;
				}
				File tempOutputDir = AppConfig.getCDRTempDir();
				// A random UUID in the name keeps repeated imports from overwriting each other's
				// HTML in the shared temp directory.
				String htmlFileName = "cdr-doc-" + UUID.randomUUID() + ".html";
				File htmlFile = new File(tempOutputDir, htmlFileName);
				if (this._docType == DocumentType.DOCX) {					
					// One object does two jobs: it writes embedded images into the temp directory
					// and resolves their references in the generated XHTML to those copies.
					TempFileImageExtractor tempFileImageExtractor = new TempFileImageExtractor(tempOutputDir);
					XHTMLOptions options = XHTMLOptions.create();
					options.setExtractor(tempFileImageExtractor);
					options.URIResolver(tempFileImageExtractor);
					try (InputStream inStream = new FileInputStream(this._docFile)) {
						XWPFDocument document = new XWPFDocument(inStream);
						try (OutputStream outStream = new FileOutputStream(htmlFile)) {
							XHTMLConverter.getInstance().convert(document, outStream, options);
						}
					}
				} else if (this._docType == DocumentType.OPEN_DOC) {
					Converter converter = ConverterFactory.createConverter("text/html");
					Config config = converter.getConfig();
					config.setOption("inputencoding", "utf8");
					// Only the target name is given here. The result is then written into
					// tempOutputDir, so it lands at htmlFile's path, which is the page loaded
					// below.
					ConverterResult result = converter.convert(this._docFile, htmlFileName);
					result.write(tempOutputDir);
				}				
				Platform.runLater(() -> {
					// The file path is turned into a normalized file URI string for the browser.
					this._webBrowserPane.loadDocument(htmlFile.toPath().toUri().normalize().toString());
					this._webBrowserPane.showLoadingPanel(false);
				});				
			} catch (Exception e) {
				Platform.runLater(() -> {
					this._webBrowserPane.showLoadingPanel(false);
					ErrorHandler.get().showGenericErrorMessage(e);
				});
			}
		});
		// The thread is a daemon, so an unfinished conversion does not keep the application
		// running after exit.
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void onDialogShown() {		
		// Conversion starts only once the dialog is visible, so the user sees the loading panel
		// while it runs.
		convertDocument();
	}
	
	/**
	 * Stores images pulled out of a DOCX as temp files and maps each original image path to its
	 * stored name, so that later links point at those files.
	 */
	private static class TempFileImageExtractor implements IImageExtractor, IURIResolver {
		
		private final File _tempDir;
		private final URI _uri;
		private Map<String, String> _uriResolver;		
		
		public TempFileImageExtractor(File tempDir) {
			this._uriResolver = new HashMap<>();
			this._tempDir = tempDir;
			this._uri = tempDir.toPath().toUri().normalize();
		}
				
		public void extract(String imagePath, byte[] imageData) throws IOException {
			// An image at word/media/image1.png is written as <uuid>_image1.png, and that name is
			// recorded under the original path for resolve.
			Path originalFileName = new File(imagePath).toPath().getFileName();
			String fileName = UUID.randomUUID() + "_" + originalFileName.toString();			
			File imageFile = new File(this._tempDir, fileName);			
			this._uriResolver.put(imagePath, fileName);						
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new ByteArrayInputStream(imageData);
				out = new FileOutputStream(imageFile);
				IOUtils.copy(in, out);
			} finally {
				if (in != null) {							
					IOUtils.closeQuietly(in);
				}
				if (out != null) {
					IOUtils.closeQuietly(out);
				}
			}
		}

		public String resolve(String uri) {
			// Prepends the temp directory's URI to the name stored by extract. The link is
			// therefore usable only for paths that extract has already handled.
			return this._uri.toString() + this._uriResolver.get(uri);
		}		
		
	}
	
	/**
	 * Adds capture of recipe fields to the dialog. For plain-text documents, clipboard text is
	 * parsed line by line instead of using the base controller's capture.
	 */
	private class DocImportController extends BaseWebImportController {

		public DocImportController() {
			super.init();
			// The view must be set before the capture actions are initialised, since they act on
			// the view's editor.
			this._view = new ImportDialogLayout();
			EditedRecipeModel model = DocImportWindow.this._recipeEditor.getRecipeEditor().getRecipeModel();
			this.initCaptureFieldsActions(model);			
			ActionUtils.setButtonAction(DocImportWindow.this._openEditorButton, this._openEditorAction);
		}

		@Override
		protected void captureIngredientsFromClipboard() {
			if (DocImportWindow.this._docType == DocumentType.TXT) {
				String text = Clipboard.getSystemClipboard().getString();
				if (StringUtils.isBlank(text)) {
					return;
				}
				// StringUtils.split merges consecutive separators, so "2 eggs\n\n1 cup milk" gives
				// two ingredient lines and blank lines are dropped.
				String[] lines = StringUtils.split(text, "\n");
				IngredientsListBuilder builder = new IngredientsListBuilder();
				for (String line : lines) {
					builder.appendIngredientLine(line, false, false, null);
				}
				this._view.getRecipeEditor().appendIngredients(builder.getIngredientsList());
			} else {
				// DOCX and ODT imports keep the base controller's capture behaviour.
				super.captureIngredientsFromClipboard();
			}
		}		
		
		@Override
		protected void captureInstructionsFromClipboard() {
			if (DocImportWindow.this._docType == DocumentType.TXT) {
				String text = Clipboard.getSystemClipboard().getString();
				if (StringUtils.isBlank(text)) {
					return;
				}
				// Each non-empty clipboard line becomes one instruction paragraph, with the same
				// blank-line merging as for ingredients.
				String[] lines = StringUtils.split(text, "\n");
				InstructionsListBuilder builder = new InstructionsListBuilder();
				for (String line : lines) {
					builder.appendInstructionsParagraph(line, false, false, null, null);
				}
				this._view.getRecipeEditor().appendInstructions(builder.getInstructionsList());
			} else {
				super.captureInstructionsFromClipboard();
			}
		}
		
	}
	
	/**
	 * Adapter that hands the controller this dialog's dock, browser and editor in place of a full
	 * web module layout.
	 */
	private class ImportDialogLayout implements IWebModuleLayout {

		@Override
		public void init() {
			//Nothing to do
		}

		@Override
		public Pane getRootPane() {
			return DocImportWindow.this._dockPane;
		}

		@Override
		public WebModuleToolbar getMainToolbar() {
			// The dialog has no module toolbar, so null is returned.
			return null;
		}

		@Override
		public WebBrowserPane getWebBrowserPane() {
			return DocImportWindow.this._webBrowserPane;
		}

		@Override
		public RecipeEditor getRecipeEditor() {
			return DocImportWindow.this._recipeEditor.getRecipeEditor();
		}

		@Override
		public void openEditorForm() {
			// Setting the right-pane property also selects the editor toggle, through the
			// bidirectional binding to it.
			DocImportWindow.this._dockPane.rightPaneVisibleProperty().set(true);
		}

		@Override
		public void closeEditorForm() {
			DocImportWindow.this._dockPane.rightPaneVisibleProperty().set(false);			
		}

		@Override
		public void openSearchPane() {
			//Nothing to do			
		}

		@Override
		public void setUIEnabled(boolean enabled) {
			//Nothing to do
		}

		@Override
		public void showAutoImportLoadingPanel(boolean show) {
			//Nothing to do			
		}

		@Override
		public void showAutoImportFailedFeedback() {
			//Nothing to do			
		}
		

	}
	
	/**
	 * Import format derived from the file extension. TXT skips HTML conversion and gets its own
	 * clipboard parsing.
	 */
	private static enum DocumentType {
		DOCX,
		OPEN_DOC,
		TXT
	}
}
