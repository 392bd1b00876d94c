/*
 * Shows a maximized dialog that previews a PDF built by an IEntityPrinter, then either sends it to
 * a printer or copies it to a file the user picks, depending on the output type in the print
 * options. Document builds and page renders run one at a time, in submit order, on a single daemon
 * worker thread, and their results reach the FX thread through Platform.runLater. The left option
 * pane writes the template, margins, paper size and printer into the shared print options. The
 * template combo and the options-changed listener call updateDocument, and changing the page index
 * queues a render of that page.
 */
package com.teltevio.desktop.printing;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDPageable;

public class PrintPreviewDialog extends StandardDialog
{
	private final PdfPagePreviewPane	_pagePreviewPane;
	private final IEntityPrinter		_entityPrinter;
	/**
	 * Zero-based page shown in the preview; each change queues a render of that page on the
	 * worker.
	 */
	private final SimpleIntegerProperty	_pagePreviewNdx;
	private final PrintOptionPane		_printOptionPane;
	/**
	 * In printer mode this follows the printer combo's selection; for any other output type it is
	 * fixed at true so it never blocks OK.
	 */
	private final SimpleBooleanProperty	_printerSelected;
	/**
	 * Cleared whenever a build or render is queued, and set back on the FX thread once the new
	 * image is on screen.
	 */
	private final SimpleBooleanProperty	_documentReady;
	private IPrintTemplate				_selectedTemplate;
	/**
	 * Written on the worker thread by updateDocument and read by renders, print and exportPdf.
	 */
	private PDFDocument					_document;
	/**
	 * Created in createButtonBar rather than in the constructor.
	 */
	private NavigationPane				_printPreviewPageNav;
	/**
	 * One thread means a rebuild and the renders queued after it never overlap. The daemon flag
	 * keeps a pending task from holding the JVM open.
	 */
	private final ExecutorService		_previewRenderer	= Executors.newSingleThreadExecutor(r -> {
																Thread t = new Thread(r, "printPreviewRenderer");
																t.setDaemon(true);
																return t;
															});

	public PrintPreviewDialog(IEntityPrinter entityPrinter, Window owner)
	{
		super(owner);

		_entityPrinter = entityPrinter;
		_pagePreviewNdx = new SimpleIntegerProperty(0);
		_printerSelected = new SimpleBooleanProperty(false);
		_documentReady = new SimpleBooleanProperty(false);

		// The template list must not be empty. Its first entry matches index 0, which the template
		// combo selects.
		_selectedTemplate = _entityPrinter.getTemplates().get(0);
		// OK stays disabled unless a preview is ready and a printer counts as selected.
		_btOk.disableProperty().bind(_documentReady.and(_printerSelected).not());

		setMaximized(true);
		setResizable(true);
		setMainHeader(_entityPrinter.getHeader());
		setOkButtonText(_entityPrinter.getPrintActionText());

		getContentContainer().getStyleClass().remove("contentPane");

		HBox contentPane = new HBox();
		contentPane.getStylesheets().add("css/print-preview.css");
		contentPane.setId("printpreview");
		contentPane.setPrefSize(700, 550);
		// PrintOptionPane reads _entityPrinter and _selectedTemplate while it is built, so both
		// are set above.
		_printOptionPane = new PrintOptionPane();
		_printOptionPane.setTemplateOptionPane(_selectedTemplate);

		if( entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PRINTER )
		{
			// A live binding, so clearing the printer selection disables OK again.
			// _printerSelector only exists in printer mode, which is this branch.
			_printerSelected.bind(_printOptionPane._printerSelector.getSelectionModel().selectedItemProperty().isNotNull());
		}
		else
		{
			_printerSelected.set(true);
		}

		_pagePreviewPane = new PdfPagePreviewPane();
		_pagePreviewPane.getStyleClass().add("contentPaneNoPad");
		HBox.setHgrow(_pagePreviewPane, Priority.ALWAYS);
		contentPane.getChildren().addAll(_printOptionPane, _pagePreviewPane);

		setContent(contentPane);

		// Registered only after _pagePreviewPane exists, because updateDocument uses it at once.
		_entityPrinter.getPrintOptions().setOptionsChangedListener(this::updateDocument);

		// The navigation buttons and updateDocument's runLater both change the index on the FX
		// thread, so this listener runs there.
		_pagePreviewNdx.addListener((observable, oldValue, newValue) -> {
			_pagePreviewPane.showProgressIndicator(true);
			_documentReady.set(false);
			_previewRenderer.submit(() -> {
				try
				{
					renderPreviewPage();
				}
				catch( Exception e )
				{
					ErrorHandler.get().showGenericErrorMessage(e);
				}
			});
		});

		updateDocument();
	}

	/**
	 * Stacks the page navigator, centered, over the inherited button bar, which is aligned right.
	 * Next and previous only move the index by one; the index listener does the rendering.
	 */
	@Override
	protected Pane createButtonBar()
	{
		Pane buttonsBar = super.createButtonBar();

		_printPreviewPageNav = new NavigationPane();
		// NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the navigator keeps its preferred size
		// instead of stretching across the StackPane.
		_printPreviewPageNav.setMaxWidth(Double.NEGATIVE_INFINITY);
		_printPreviewPageNav.setMaxHeight(Double.NEGATIVE_INFINITY);
		// Hidden until renderPreviewPage finds more than one page.
		_printPreviewPageNav.setVisible(false);

		_printPreviewPageNav.setOnNextAction(ae -> {
			_pagePreviewNdx.set(_pagePreviewNdx.get() + 1);
		});

		_printPreviewPageNav.setOnPreviousAction(ae -> {
			_pagePreviewNdx.set(_pagePreviewNdx.get() - 1);
		});

		StackPane.setAlignment(buttonsBar, Pos.CENTER_RIGHT);
		StackPane.setAlignment(_printPreviewPageNav, Pos.CENTER);
		StackPane buttonBarWithPageNav = new StackPane(buttonsBar, _printPreviewPageNav);
		buttonBarWithPageNav.setMaxHeight(Double.MAX_VALUE);

		return buttonBarWithPageNav;
	}

	@Override
	public void onDialogShown()
	{

	}

	/**
	 * The dialog closes only when print or exportPdf returns true; a cancelled save dialog leaves
	 * it open. Output types other than PRINTER and PDF do nothing.
	 */
	@Override
	public void acceptDialog()
	{
		try
		{
			if( _entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PRINTER )
			{
				if( print() )
				{
					super.acceptDialog();
				}
			}
			else if( _entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PDF )
			{
				if( exportPdf() )
				{
					super.acceptDialog();
				}
			}
		}
		catch( Exception e )
		{
			ErrorHandler.get().showGenericErrorMessage(e);
		}
	}

	@Override
	public void onDialogClosed()
	{
		super.onDialogClosed();

		// The worker stops accepting tasks, but tasks already queued still run.
		_previewRenderer.shutdown();
	}

	/**
	 * A new document may have fewer pages than the one before. If the shown index is past its end,
	 * it returns to 0: viewing index 4 of 5 pages and rebuilding to 3 pages shows index 0. The
	 * index is reset on the FX thread, and the page listener it fires queues the render.
	 */
	private void updateDocument()
	{
		_documentReady.set(false);
		_pagePreviewPane.showProgressIndicator(true);
		_previewRenderer.submit(() -> {
			try
			{
				// Runs on the worker and uses _selectedTemplate as it stands when the task starts,
				// not when it was queued.
				_document = _entityPrinter.createPdfDocument(_selectedTemplate);
				// When the index is already 0, set(0) would fire no change event, so the index > 0
				// test sends that case straight to renderPreviewPage.
				if( _pagePreviewNdx.get() > 0 && _pagePreviewNdx.get() >= _document.getNbrPages() )
				{
					Platform.runLater(() -> _pagePreviewNdx.set(0));
				}
				else
				{
					renderPreviewPage();
				}
			}
			catch( Exception e )
			{
				ErrorHandler.get().showGenericErrorMessage(e);
			}
		});
	}

	/**
	 * Called on the worker, so rasterizing stays off the FX thread. The image, the navigator state
	 * and the ready flag are then applied together in one runLater.
	 */
	private void renderPreviewPage() throws Exception
	{
		Image preview = _document.getPreviewImage(_pagePreviewNdx.get());

		Platform.runLater(() -> {
			_printPreviewPageNav.setCurrentPageNdx(_pagePreviewNdx.get(), _document.getNbrPages());
			_printPreviewPageNav.setVisible(_document.getNbrPages() > 1);
			_pagePreviewPane.setImage(preview);
			_pagePreviewPane.showProgressIndicator(false);
			_documentReady.set(true);
		});
	}

	/**
	 * Sends the whole built document, through a java.awt PrinterJob, to the printer chosen in the
	 * print options, with the chosen paper size as the media attribute. It returns true on every
	 * normal exit; failures reach acceptDialog as exceptions.
	 */
	public boolean print() throws Exception
	{
		PrintService printer = _entityPrinter.getPrintOptions().getSelectedPrinter();
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(printer);
		// PDPageable wraps the PDFBox document so the printer job can lay out each of its pages.
		job.setPageable(new PDPageable(_document.getPdfDoc(), job));

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(_entityPrinter.getPrintOptions().getPaperSize().getMediaSizeName());

		job.print(aset);
		return true;
	}

	/**
	 * Copies the already-built PDF file instead of generating a new one. It returns false when the
	 * user cancels. It also returns false after showing an error itself, so acceptDialog's own
	 * catch never sees these errors.
	 */
	public boolean exportPdf() throws Exception
	{
		try
		{
			FileChooser fileChooser = new FileChooser();
			fileChooser.setInitialFileName(_entityPrinter.getEntityName());
			fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(R.text("printpreview.pdffiles"), "*.pdf"));

			String preselectedDir = AppConfig.getConfigValues().lastSelectedExportDir;
			// The remembered folder is used only if it still names an existing directory; a blank
			// or stale path leaves the chooser at its default.
			if( StringUtils.isNotBlank(preselectedDir) )
			{
				File dir = new File(preselectedDir);
				if( dir.isDirectory() )
				{
					fileChooser.setInitialDirectory(dir);
				}
			}

			File selectedFile = fileChooser.showSaveDialog(JfxAppComponents.getMainWindow().getWindow());

			if( selectedFile == null )
			{
				return false;
			}

			FileUtils.copyFile(_document.getPdfFile(), selectedFile);

			// Stores the chosen file's folder and commits the config, so the next export opens
			// there.
			AppConfig.getConfigValues().lastSelectedExportDir = selectedFile.getParent();
			AppConfig.commitConfigValues();

			return true;
		}
		catch( Exception e )
		{
			ErrorHandler.get().showGenericErrorMessage(e);
		}

		return false;
	}

	/**
	 * Shows the page image scaled to the full inner height and centered horizontally, with a
	 * progress spinner stacked on top. The clip, bound to the pane's size, hides whatever a wide
	 * page pushes past the edges.
	 */
	class PdfPagePreviewPane extends StackPane
	{
		private final ImageView	_pagePreview;
		private StackPane			_innerPane;
		private ProgressIndicator	_progressBar	= new ProgressIndicator();
		private Rectangle			_clip;

		public PdfPagePreviewPane()
		{
			_progressBar.setMaxWidth(UIUtils.SP(160d));
			_progressBar.setMaxHeight(UIUtils.SP(160d));
			_clip = new Rectangle();
			_clip.widthProperty().bind(widthProperty());
			_clip.heightProperty().bind(heightProperty());
			setClip(_clip);
			_pagePreview = new ImageView();
			_pagePreview.getStyleClass().add("paneShadow");
			// Unmanaged, so the inner pane's size is not driven by the image; the overridden
			// layoutChildren places it instead.
			_pagePreview.setManaged(false);
			_pagePreview.setSmooth(true);
			_pagePreview.setPreserveRatio(true);

			_innerPane = new StackPane() {
				@Override
				public void resize(double width, double height)
				{
					super.resize(width, height);

					// With preserveRatio on, setting the fit height here makes the page track the
					// pane's height as it resizes.
					_pagePreview.setFitHeight(height);
				}

				@Override
				protected void layoutChildren()
				{
					double w = _pagePreview.getLayoutBounds().getWidth();

					// Centers the page: an inner width of 600 and an image width of 400 give x =
					// 600/2 - 400/2 = 100.
					_pagePreview.resizeRelocate(_innerPane.getWidth() / 2 - w / 2, 0, w, _innerPane.getHeight());
				}
			};
			StackPane.setAlignment(_innerPane, Pos.CENTER);
			StackPane.setAlignment(_pagePreview, Pos.CENTER);
			setPadding(new Insets(UIUtils.SP(8)));
			_innerPane.getChildren().add(_pagePreview);
			getChildren().addAll(_innerPane, _progressBar);
		}

		void showProgressIndicator(boolean show)
		{
			_progressBar.setVisible(show);
		}

		public void setImage(Image image)
		{
			_pagePreview.setImage(image);
			// Set here as well, because resize only runs when the pane's size changes, not when a
			// new image arrives.
			_pagePreview.setFitHeight(_innerPane.getHeight());
			_innerPane.requestLayout();
		}
	}

	/**
	 * Grid of option controls. In printer mode, row 0 holds the printer combo or a no-printer
	 * label. Every selection is written into the print options, and only a template change calls
	 * updateDocument directly.
	 */
	class PrintOptionPane extends GridPane
	{
		private StackPane		_templateOptionPaneContainer;
		private PrinterSelector	_printerSelector;

		private final PaperSizeSelector _paperSizeSelector;

		public PrintOptionPane()
		{
			setPrefWidth(UIUtils.SP(300));
			getStyleClass().add("print-options");
			setHgap(UIUtils.DEFAULT_PADDING);
			setVgap(UIUtils.DEFAULT_PADDING);

			Label paperSizeLabel = new Label(R.text("print.papersize"));
			_paperSizeSelector = new PaperSizeSelector();
			_paperSizeSelector.setMaxWidth(Double.MAX_VALUE);

			Label margeLabel = new Label(R.text("print.margin"));
			CDRCombo<PageMargins> marginsSelector = new CDRCombo<>();
			marginsSelector.setMaxWidth(Double.MAX_VALUE);
			marginsSelector.getItems().addAll(PageMargins.MARGINS);
			marginsSelector.getSelectionModel().select(PageMargins.getDefault());
			// Writes the default margins into the options so they match the combo from the start.
			_entityPrinter.getPrintOptions().setMargins(PageMargins.getDefault());

			Label templateLabel = new Label(R.text("print.template"));
			CDRCombo<IPrintTemplate> templateSelector = new CDRCombo<>();
			templateSelector.setMaxWidth(Double.MAX_VALUE);
			templateSelector.getItems().addAll(_entityPrinter.getTemplates());
			// Selected before the listener is attached below, so this initial pick triggers no
			// rebuild.
			templateSelector.getSelectionModel().select(0);

			_templateOptionPaneContainer = new StackPane();
			_templateOptionPaneContainer.setPadding(new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));

			int row = 0;

			if( _entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PRINTER )
			{
				_printerSelector = new PrinterSelector();
				_printerSelector.setMaxWidth(Double.MAX_VALUE);
				// The combo hides when no printers exist. The red label is bound to the opposite
				// visibility, so exactly one of the two shows.
				_printerSelector.setVisible(_printerSelector.getItems().size() > 0);
				_printerSelector.getItems().addListener((ListChangeListener<PrintService>) c -> {
					_printerSelector.setVisible(_printerSelector.getItems().size() > 0);
				});

				Label noPrinterDetected = new Label(R.text("print.noprinter"));
				noPrinterDetected.setStyle("-fx-text-fill:#CC0000;-fx-font-family:'Roboto Medium'");
				noPrinterDetected.visibleProperty().bind(_printerSelector.visibleProperty().not());

				StackPane printSelectorPane = new StackPane(_printerSelector, noPrinterDetected);
				printSelectorPane.setMaxWidth(Double.MAX_VALUE);
				GridPane.setColumnSpan(printSelectorPane, 2);
				GridPane.setMargin(printSelectorPane, new Insets(UIUtils.DEFAULT_PADDING, 0, UIUtils.DEFAULT_PADDING * 2, 0));
				// The printer row exists only in printer mode, so the other rows start at 1 there
				// and at 0 otherwise.
				addRow(row++, printSelectorPane);
			}

			GridPane.setColumnSpan(_templateOptionPaneContainer, 2);
			GridPane.setHgrow(templateSelector, Priority.ALWAYS);
			GridPane.setHgrow(marginsSelector, Priority.ALWAYS);
			GridPane.setHgrow(_paperSizeSelector, Priority.ALWAYS);
			addRow(row++, templateLabel, templateSelector);
			addRow(row++, paperSizeLabel, _paperSizeSelector);
			addRow(row++, margeLabel, marginsSelector);
			addRow(row++, _templateOptionPaneContainer);

			templateSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
				_selectedTemplate = newValue;
				setTemplateOptionPane(_selectedTemplate);
				updateDocument();
			});

			marginsSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
				_entityPrinter.getPrintOptions().setMargins(newValue);
			});

			_paperSizeSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
				// Null selections are ignored, so the options keep the last paper size.
				if( newValue != null )
				{
					_entityPrinter.getPrintOptions().setPaperSize(newValue);
				}
			});

			PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();

			if( _entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PRINTER )
			{
				_printerSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
					_entityPrinter.getPrintOptions().setSelectedPrinter(newValue);
					// Each printer change stores that printer and reloads the paper list from it.
					_paperSizeSelector.loadPaperSizesForPrinter(newValue);
				});

				if( defaultPrinter != null )
				{
					// This fires the listener above, which loads the default printer's paper
					// sizes. Without a default printer, the fixed list is used instead.
					_printerSelector.getSelectionModel().select(defaultPrinter);
				}
				else
				{
					setDefaultPaperSizes(null);
				}
			}
			else if( _entityPrinter.getPrintOptions().getOutputType() == PrintOptions.OutputType.PDF )
			{
				// In PDF mode the default printer, if any, only affects which standard size is
				// preselected.
				setDefaultPaperSizes(defaultPrinter);
			}
		}

		/**
		 * Offers Letter, A4 and A3. It preselects the printer's default media when that media
		 * equals one of the three; otherwise it uses the locale guess. For example, a printer
		 * defaulting to A5 falls back to the guess.
		 */
		private void setDefaultPaperSizes(PrintService defaultPrinter)
		{
			PaperSize standardFormat = null;

			if( defaultPrinter != null )
			{
				Media defaultPaper = (Media) defaultPrinter.getDefaultAttributeValue(Media.class);
				// A default Media that is not a size name, such as a tray, is ignored.
				if( defaultPaper instanceof MediaSizeName )
				{
					standardFormat = new PaperSize((MediaSizeName) defaultPaper);
				}
			}

			List<PaperSize> paperSizes = new ArrayList<>();
			paperSizes.add(new PaperSize(MediaSizeName.NA_LETTER));
			paperSizes.add(new PaperSize(MediaSizeName.ISO_A4));
			paperSizes.add(new PaperSize(MediaSizeName.ISO_A3));

			if( standardFormat == null || !paperSizes.contains(standardFormat) )
			{
				standardFormat = guessDefaultPaperSizeForLocale();
			}

			_paperSizeSelector.setPaperSizes(standardFormat, paperSizes);
		}

		/**
		 * Canada and the US get Letter; every other country code, including an empty one, gets A4.
		 */
		private PaperSize guessDefaultPaperSizeForLocale()
		{
			String country = Locale.getDefault().getCountry();
			if( StringUtils.equalsIgnoreCase(country, "ca") || StringUtils.equalsIgnoreCase(country, "us") )
			{
				return new PaperSize(MediaSizeName.NA_LETTER);
			}
			return new PaperSize(MediaSizeName.ISO_A4);
		}

		void setTemplateOptionPane(IPrintTemplate template)
		{
			// setAll replaces the previous template's pane rather than adding to it.
			_templateOptionPaneContainer.getChildren().setAll(_entityPrinter.createTemplateOptionPane(template));
		}
	}
}
