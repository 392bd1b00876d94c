/*
 * Dialog that previews an entity's HTML rendering and saves it as a standalone HTML file with
 * copied images. The constructor takes the printer's first template and builds an option pane with
 * a template combo and that template's own options. It adds a WebView preview, registers
 * updateDocument as the print-options listener and renders once. updateDocument renders the
 * selected template to a new uniquely named temp file and loads that file into the WebView.
 * Accepting reads that file back, copies each image beside the chosen target, rewrites the image
 * links, writes the page and remembers the directory.
 */
package com.teltevio.desktop.printing;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.net.UrlEscapers;

import java.io.File;
import java.net.URL;
import java.util.UUID;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlPreviewDialog extends StandardDialog {

    private final HtmlPagePreviewPane _pagePreviewPane;
    private final HtmlOptionPane _htmlOptionPane;
    private final IEntityPrinter _entityPrinter;
    /**
     * Template used by updateDocument; it starts as the printer's first template and is replaced
     * by the combo listener in HtmlOptionPane.
     */
    private IPrintTemplate _selectedTemplate;
    /**
     * Temp file of the most recent rendering; acceptDialog reads it back as the export source and
     * getPreviewFile exposes it.
     */
    private File _previewFile;

    public HtmlPreviewDialog(IEntityPrinter entityPrinter, Window owner) {
        super(owner);
        _entityPrinter = entityPrinter;
        // getTemplates must be non-empty, since get(0) throws on an empty list.
        _selectedTemplate = _entityPrinter.getTemplates().get(0);

        setWidth(UIUtils.SP(1000));
        setResizable(true);
        setMainHeader(_entityPrinter.getHeader());
        setOkButtonText(_entityPrinter.getPrintActionText());
        getContentContainer().getStyleClass().remove("contentPane");

        HBox contentPane = new HBox();
        contentPane.getStylesheets().add("css/print-preview.css");
        contentPane.setId("printpreview");
        contentPane.setPrefSize(700, 550);

        _htmlOptionPane = new HtmlOptionPane();
        // Fills the option pane for the first template; the combo listener does the same on later
        // changes.
        _htmlOptionPane.setTemplateOptionPane(_selectedTemplate);

        _pagePreviewPane = new HtmlPagePreviewPane();
        _pagePreviewPane.getStyleClass().addAll("basebgcolor");
        _pagePreviewPane.setStyle("-fx-padding:0");
        HBox.setHgrow(_pagePreviewPane, Priority.ALWAYS);

        contentPane.getChildren().addAll(_htmlOptionPane, _pagePreviewPane);
        setContent(contentPane);

        // Any change to the print options re-renders the preview.
        _entityPrinter.getPrintOptions().setOptionsChangedListener(this::updateDocument);
        // Must come after _pagePreviewPane is created, because updateDocument loads the rendered
        // file into it.
        updateDocument();
    }

    @Override
    public void onDialogShown() {

    }

    /**
     * super.acceptDialog runs only after a successful save. Cancelling the chooser leaves the
     * dialog open, and any failure is shown as a generic error with the dialog still open.
     */
    @Override
    public void acceptDialog() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setInitialFileName(_entityPrinter.getEntityName());
            fileChooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter(R.text("htmlpreview.htmlfile"), "*.html"));

            // The last export directory becomes the chooser's start only when it is non-blank and
            // still names an existing directory.
            String preselectedDir = AppConfig.getConfigValues().lastSelectedExportDir;
            if (StringUtils.isNotBlank(preselectedDir)) {
                File dir = new File(preselectedDir);
                if (dir.isDirectory()) {
                    fileChooser.setInitialDirectory(dir);
                }
            }

            File selectedFile = fileChooser.showSaveDialog(JfxAppComponents.getMainWindow().getWindow());
            if (selectedFile != null) {
                File destDir = selectedFile.getParentFile();

                // Reads back the file currently shown in the preview rather than rendering again,
                // so the export matches the preview.
                String html = FileUtils.readFileToString(_previewFile);
                Document doc = Jsoup.parse(html);

                // Copy each image next to the exported file and point the page to the copy
                Elements images = doc.select("img");
                int imageNdx = 1;
                for (Element img : images) {
                    // Each src must be an absolute URL; otherwise new URL throws and the catch
                    // below reports it as an error.
                    URL originalFile = new URL(img.attr("src"));
                    String extension = FilenameUtils.getExtension(originalFile.getFile());
                    String baseName = FilenameUtils.getBaseName(selectedFile.getName());
                    // Example: for a chosen file menu.html, the first image from a .jpg source
                    // becomes menu_1.jpg, the second menu_2 plus its own extension, all in the
                    // same directory as menu.html.
                    String newImageName = baseName + "_" + imageNdx + "." + extension;
                    File newImageFile = new File(destDir, newImageName);
                    FileUtils.copyURLToFile(originalFile, newImageFile);

                    // The src becomes the bare file name, escaped as a URL path segment, so the
                    // page resolves it relative to its own location.
                    img.attr("src", UrlEscapers.urlPathSegmentEscaper().escape(newImageName));
                    ++imageNdx;
                }
                FileUtils.write(selectedFile, doc.toString());

                // Stored and committed only after the HTML is written, so a failed export leaves
                // the remembered directory unchanged.
                AppConfig.getConfigValues().lastSelectedExportDir = selectedFile.getParent();
                AppConfig.commitConfigValues();

                super.acceptDialog();
            }
        } catch (Exception e) {
            ErrorHandler.get().showGenericErrorMessage(e);
        }
    }

    /**
     * Each call writes a new file with a random UUID name instead of overwriting the previous one.
     * If rendering throws, _previewFile and the preview stay as they were and the error is shown.
     */
    private void updateDocument() {
        try {
            String htmlCode = _entityPrinter.createHTMLDocument(_selectedTemplate);

            File tempOutputDir = AppConfig.getCDRTempDir();
            String htmlFileName = "cdr-exporthtml-" + UUID.randomUUID() + ".html";
            _previewFile = new File(tempOutputDir, htmlFileName);
            FileUtils.write(_previewFile, htmlCode);
            _pagePreviewPane.setHtmlFile(_previewFile);
        } catch (Exception e) {
            ErrorHandler.get().showGenericErrorMessage(e);
        }
    }

    public File getPreviewFile() {
        return _previewFile;
    }

    /**
     * Two-row grid: the template label and combo on the first row, then a container spanning both
     * columns for the selected template's option pane. As an inner class it reads the dialog's
     * printer and sets the dialog's _selectedTemplate.
     */
    class HtmlOptionPane extends GridPane {
        private StackPane _templateOptionPaneContainer;

        public HtmlOptionPane() {
            setPrefWidth(UIUtils.SP(300));
            getStyleClass().add("print-options");
            setHgap(UIUtils.DEFAULT_PADDING);
            setVgap(UIUtils.DEFAULT_PADDING);

            _templateOptionPaneContainer = new StackPane();
            _templateOptionPaneContainer.setPadding(new Insets(UIUtils.DEFAULT_PADDING * 2, 0, 0, 0));
            GridPane.setColumnSpan(_templateOptionPaneContainer, 2);

            CDRCombo<IPrintTemplate> templateSelector = new CDRCombo<>();
            templateSelector.setMaxWidth(Double.MAX_VALUE);
            templateSelector.getItems().addAll(_entityPrinter.getTemplates());
            // Index 0 matches the dialog's initial _selectedTemplate; the listener is added only
            // afterwards, so this selection does not trigger a second render.
            templateSelector.getSelectionModel().select(0);
            GridPane.setHgrow(templateSelector, Priority.ALWAYS);

            Label templateLabel = new Label(R.text("print.template"));

            int row = 0;
            addRow(row++, templateLabel, templateSelector);
            addRow(row++, _templateOptionPaneContainer);

            // On a template change the option pane is replaced before the preview is re-rendered
            // with the new template.
            templateSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                _selectedTemplate = newValue;
                setTemplateOptionPane(_selectedTemplate);
                updateDocument();
            });

        }

        void setTemplateOptionPane(IPrintTemplate template) {
            // setAll drops the pane the previous template put here.
            _templateOptionPaneContainer.getChildren().setAll(_entityPrinter.createTemplateOptionPane(template));
        }
    }

    class HtmlPagePreviewPane extends StackPane {
        private final WebView _webView = new WebView();

        public HtmlPagePreviewPane() {
            getChildren().add(_webView);
        }

        void setHtmlFile(File file) throws Exception {
            // Loads by file URL, not by content, so relative links in the page resolve against the
            // file's directory.
            _webView.getEngine().load(file.toURI().toURL().toExternalForm());
        }
    }
}
