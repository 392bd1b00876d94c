/*
 * Builds the printer, PDF and HTML output for one recipe, together with the option pane shown for
 * it. The constructor fixes the output type in a new RecipePrintOptions and offers two templates,
 * a default one and a text-only one. createTemplateOptionPane binds check boxes bidirectionally to
 * those options, so what the user ticks is what the renderer reads later. createHTMLDocument hands
 * the template, recipe, folder and options to the Mustache renderer. createPdfDocument wraps that
 * same HTML in a PDFDocument.
 */
package com.teltevio.desktop.printing;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.R;
import com.teltevio.desktop.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class RecipePrinter implements IEntityPrinter {

    private final IRecipeHtmlRenderer _recipeHtmlRenderer;
    private final RecipePrintOptions _options;
    private final Recipe _recipe;
    private final Folder _folder;
    private final List<IPrintTemplate> _templates;
    private final PrintTemplate _defaultTemplate;
    private final PrintTemplate _textOnlyTemplate;

    public RecipePrinter(Recipe recipe, Folder folder, PrintOptions.OutputType ouputType) {
        super();
        this._recipe = recipe;
        this._folder = folder;
        _options = new RecipePrintOptions(ouputType);
        _recipeHtmlRenderer = new MustacheRecipeRenderer();

        // Display names come from R.text. The second argument is the resource path of the
        // template's HTML.
        _defaultTemplate = new PrintTemplate(R.text("printrcp.template1"), "/templates/recipe_print1.html");
        _textOnlyTemplate = new PrintTemplate(R.text("printrcp.template2"), "/templates/recipe_simple_text.html");

        // The default template is added first, so getTemplates lists it before the text-only one.
        _templates = new ArrayList<>();
        _templates.add(_defaultTemplate);
        _templates.add(_textOnlyTemplate);
    }

    @Override
    public String getEntityName() {
        return _recipe.getTitle();
    }

    @Override
    public String getHeader() {
        // The header depends only on the output type. A type that is none of PRINTER, PDF or HTML
        // gives an empty string.
        if (_options.getOutputType() == PrintOptions.OutputType.PRINTER) {
            return R.text("printrcp.header");
        }
        else if (_options.getOutputType() == PrintOptions.OutputType.PDF) {
            return R.text("printrcp.header.pdf");
        }
        else if (_options.getOutputType() == PrintOptions.OutputType.HTML) {
            return R.text("printrcp.header.html");
        }
        return "";
    }

    @Override
    public String getPrintActionText() {
        // PDF and HTML both use the save-as label; only PRINTER uses the print label.
        if (_options.getOutputType() == PrintOptions.OutputType.PRINTER){
            return R.text("print");
        }
        else if (_options.getOutputType() == PrintOptions.OutputType.PDF) {
            return R.text("saveas");
        }
        else if (_options.getOutputType() == PrintOptions.OutputType.HTML) {
            return R.text("saveas");
        }
        return "";
    }

    @Override
    public List<IPrintTemplate> getTemplates() {
        // Returns the live list held by this printer, not a copy.
        return _templates;
    }

    @Override
    public Region createTemplateOptionPane(IPrintTemplate template) {

        // This runs every time a pane is built, for example when another template is picked,
        // before the new check boxes are bound.
        _options.unbindProperties();

        VBox templateOptionPane = new VBox(UIUtils.DEFAULT_PADDING);

        // controls
        CheckBox notes = new CheckBox(R.text("printrcp.opt.notes"));
        CheckBox chkFolder = new CheckBox(R.text("printrcp.opt.folder"));
        CheckBox chkSource = new CheckBox(R.text("printrcp.opt.src"));

        VBox.setMargin(chkFolder, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));
        VBox.setMargin(chkSource, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));

        // headers
        Label miscOptionLabel = new Label(R.text("printrcp.opt.other"));
        miscOptionLabel.getStyleClass().add("bold");
        VBox.setMargin(miscOptionLabel, new Insets(UIUtils.DEFAULT_PADDING,0,0,0));

        // margin
        VBox.setMargin(notes, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));

        // Templates are compared by identity. Only the exact text-only instance created in the
        // constructor hides the photo options; any other template, including the default, shows
        // them.
        if (template != _textOnlyTemplate) {
            CheckBox printPic = new CheckBox(R.text("printrcp.opt.mainpic"));
            CheckBox stepsPic = new CheckBox(R.text("printrcp.opt.stepspic"));
            CheckBox otherPics = new CheckBox(R.text("printrcp.opt.otherpic"));
            Label photosOptionLabel = new Label(R.text("printrcp.opt.photos"));
            photosOptionLabel.getStyleClass().add("bold");
            VBox.setMargin(photosOptionLabel, new Insets(UIUtils.DEFAULT_PADDING,0,0,0));
            VBox.setMargin(printPic, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));
            VBox.setMargin(stepsPic, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));
            VBox.setMargin(otherPics, new Insets(0, 0, UIUtils.DEFAULT_PADDING, UIUtils.DEFAULT_PADDING));
            // bindings
            printPic.selectedProperty().bindBidirectional(_options.renderMainImageProperty());
            stepsPic.selectedProperty().bindBidirectional(_options.renderImagesInStepsProperty());
            otherPics.selectedProperty().bindBidirectional(_options.renderAdditionalImagesProperty());

            // add to vbox
            templateOptionPane.getChildren().addAll(photosOptionLabel, printPic, stepsPic, otherPics);
        }

        // Notes, folder and source are bound for every template; only their placement differs
        // below.
        notes.selectedProperty().bindBidirectional(_options.renderNotesProperty());
        chkFolder.selectedProperty().bindBidirectional(_options.renderFolderProperty());
        chkSource.selectedProperty().bindBidirectional(_options.renderSourceProperty());

        // Paged media gets a footer group holding source, page number and folder, followed by a
        // misc group holding only notes. Other outputs offer no page numbers, and source, folder
        // and notes all go under the misc label.
        if (_options.isPagedMediaOutput()) {
            CheckBox pageNumber = new CheckBox(R.text("printrcp.opt.pages"));
            VBox.setMargin(pageNumber, new Insets(0, 0, 0, UIUtils.DEFAULT_PADDING));
            pageNumber.selectedProperty().bindBidirectional(_options.renderPageNumbersProperty());

            Label footerOptionLabel = new Label(R.text("printrcp.opt.footer"));
            footerOptionLabel.getStyleClass().add("bold");
            VBox.setMargin(footerOptionLabel, new Insets(UIUtils.DEFAULT_PADDING,0,0,0));

            templateOptionPane.getChildren().addAll(footerOptionLabel, chkSource, pageNumber, chkFolder);
            templateOptionPane.getChildren().addAll(miscOptionLabel, notes);
        }
        else {
            templateOptionPane.getChildren().addAll(miscOptionLabel, chkSource, chkFolder,notes);
        }

        return templateOptionPane;
    }

    @Override
    public PrintOptions getPrintOptions() {
        return _options;
    }

    @Override
    public PDFDocument createPdfDocument(IPrintTemplate template) throws Exception {
        // The PDF is built from the same HTML that createHTMLDocument returns, so both outputs
        // honour the same options.
        String html = createHTMLDocument(template);

        PDFDocument pdfDoc=new PDFDocument(html);

        return pdfDoc;
    }

    @Override
    public String createHTMLDocument(IPrintTemplate template) throws Exception{
        // The options are read at call time, so any change made in the option pane is already
        // reflected.
        return _recipeHtmlRenderer.render(template, _recipe, _folder, _options);
    }
}
