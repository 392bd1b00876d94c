/*
 * Lets a web import view copy clipboard content into the recipe being edited.
 * initCaptureFieldsActions builds a list of capture actions; firing one reads the system clipboard
 * text and passes it to onCapture, which sets a model property, appends to the editor, parses
 * clipboard HTML into ingredients or instructions, or opens the editor form. Images go through
 * WebImagesDownloader.getImage: a ready file is inserted at once, otherwise the URL is recorded as
 * pending and completion later arrives through the event-bus handler onImageDownloaded. _view must
 * be set before actions fire, since most paths reach the editor through it.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.LabelValuePairProperty;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.rcpeditor.EditedRecipeModel;
import com.teltevio.desktop.rcpeditor.EditedRecipeTextModel;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.input.Clipboard;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.action.Action;

public abstract class BaseWebImportController  {

    /**
     * Holds null entries between groups of actions, so any code iterating it must handle null.
     */
    protected List<CaptureAction> _captureFieldActions;
    protected OpenEditorAction _openEditorAction;

    // modules impl
    protected IWebModuleLayout _view;
    /**
     * Updated by onDocumentLoadingEvent, so it follows the loading flag the web module posts on
     * the event bus.
     */
    protected SimpleBooleanProperty _documentIsLoading = new SimpleBooleanProperty();


    public List<CaptureAction> getCaptureFieldActions() {
        return _captureFieldActions;
    }

    /**
     * The list order sets the groups: title; presentation, ingredients, instructions; yield; four
     * times; manual paste. The model must expose at least four time entries, or indexing them
     * throws IndexOutOfBoundsException.
     */
    protected void initCaptureFieldsActions(EditedRecipeModel model) {
        _captureFieldActions = new ArrayList<>();

        _captureFieldActions.add(new StringFieldCapture( R.text("importfield.title"), model.titleProperty()));

        // A null entry marks the break between two groups.
        _captureFieldActions.add(null);

        _captureFieldActions.add(new PresentationFieldCapture());
        _captureFieldActions.add(new IngredientsFieldCapture());
        _captureFieldActions.add(new InstructionsFieldCapture());

        _captureFieldActions.add(null);
        _captureFieldActions.add(new StringFieldCapture( R.text("importfield.yield"), model.portionProperty()));

        _captureFieldActions.add(null);
        _captureFieldActions.add(new LabelValueFieldCapture(model.getTimes().get(0)));
        _captureFieldActions.add(new LabelValueFieldCapture(model.getTimes().get(1)));
        _captureFieldActions.add(new LabelValueFieldCapture(model.getTimes().get(2)));
        _captureFieldActions.add(new LabelValueFieldCapture(model.getTimes().get(3)));

        _captureFieldActions.add(null);

        _captureFieldActions.add(new ManualPasteAction());
    }


    /**
     * The clipboard is read when the action fires, not when it is built. getString gives null when
     * the clipboard holds no plain text, and subclasses receive that null as is.
     */
    public abstract class CaptureAction extends Action {
        public CaptureAction(String text) {
            super(text);
            setLongText(text);

            setEventHandler((ae) -> {
                String clipboardTxt = Clipboard.getSystemClipboard().getString();
                onCapture(clipboardTxt);
            });

        }
        /** the content to import */
        abstract void onCapture(String content);

        /** wether the binded field is empty or not */
        abstract boolean isBindedFieldEmpty();
    }

    /**
     * Replaces the bound property with the clipboard text verbatim. Because isBindedFieldEmpty
     * uses isBlank, a value of only spaces counts as empty.
     */
    public class StringFieldCapture extends CaptureAction {

        private SimpleStringProperty _fieldValue;

        public StringFieldCapture(String label, SimpleStringProperty fieldValue) {
            super(label);
            _fieldValue = fieldValue;
        }

        @Override
        void onCapture(String content) {
            _fieldValue.setValue(content);
        }

        @Override
        boolean isBindedFieldEmpty() {
            return StringUtils.isBlank(_fieldValue.getValue());
        }


    }

    /**
     * The action text is bound to the pair's label, so it follows label changes; super("") leaves
     * the long text empty.
     */
    public class LabelValueFieldCapture extends CaptureAction {

        private LabelValuePairProperty _fieldValue;

        public LabelValueFieldCapture(LabelValuePairProperty fieldValue) {
            super("");
            textProperty().bind(fieldValue.labelProperty());

            _fieldValue = fieldValue;
        }

        @Override
        void onCapture(String content) {
            _fieldValue.setValue(content);
        }

        @Override
        boolean isBindedFieldEmpty() {
            return StringUtils.isBlank(_fieldValue.getValue());
        }

    }

    /**
     * Appends rather than replaces, so isBindedFieldEmpty reports false whatever the editor holds.
     */
    public class PresentationFieldCapture extends  CaptureAction {

        public PresentationFieldCapture() {
            super(R.text("importfield.presentation"));
        }

        @Override
        void onCapture(String content) {
            _view.getRecipeEditor().appendPresentation(content);
        }

        @Override
        boolean isBindedFieldEmpty() {
            return false;
        }
    }

    public class IngredientsFieldCapture extends  CaptureAction {

        public IngredientsFieldCapture() {
            super(R.text("importfield.ingredients"));
        }

        @Override
        void onCapture(String content) {
            // Ignores the plain-text content and re-reads the clipboard as HTML, so list items and
            // paragraphs become separate ingredient lines.
            captureIngredientsFromClipboard();
        }

        @Override
        boolean isBindedFieldEmpty() {
            return false;
        }
    }

    public class InstructionsFieldCapture extends  CaptureAction {

        public InstructionsFieldCapture() {
            super(R.text("importfield.instructions"));
        }

        @Override
        void onCapture(String content) {
            captureInstructionsFromClipboard();
        }

        @Override
        boolean isBindedFieldEmpty() {
            return false;
        }
    }


    /**
     * Ignores the clipboard entirely and opens the editor form. It always reports its field as
     * empty.
     */
    public class ManualPasteAction extends CaptureAction {
        public ManualPasteAction() {
            super(R.text("importfield.manuel"));
        }

        @Override
        void onCapture(String content) {
            openEditor();
        }

        @Override
        boolean isBindedFieldEmpty() {
            return true;
        }
    }


    /**
     * actions to import the image into one of the instruction steps, one action per step
     * @param imgUrl the url of the image to import
     * @return the list of actions, labelled with the step number and an abbreviated step text
     */
    public List<Action> getImportPicInStepsActions(String imgUrl) {
        // Steps come from the editor's text model flattened into one list. The index given to each
        // action is therefore a position in that flat list.
        EditedRecipeTextModel model = _view.getRecipeEditor().updateAndGetRecipeTextModel();

        InstructionsList instructionsList = model.instructionsListProperty().get();
        List<RecipeParagraph> allParags = instructionsList.getAllAsFlatList();
        List<Action> actions = new ArrayList<>(allParags.size());

        int stepNdx = 0;
        for (RecipeParagraph parag : allParags) {
            String paragItemText = parag.getText();
            // abbreviate keeps the result at 40 characters including the "..." marker. A
            // 50-character step becomes 37 characters plus "...", then step index 0 is shown as
            // "1) ...".
            if (paragItemText.length() > 40) {
                paragItemText = StringUtils.abbreviate(paragItemText, 40);
            }
            paragItemText = (stepNdx + 1) + ") " + paragItemText;
            Action paragItem = new ImportImageInStepAction(paragItemText, imgUrl, stepNdx);
            actions.add(paragItem);
            stepNdx++;
        }

        return actions;
    }

    protected class ImportImageInStepAction extends Action {
        public ImportImageInStepAction(String text, String url, int stepNdx) {
            super(text);
            // The URL and flat step index are captured when the menu is built, not read again when
            // the action fires.
            setEventHandler((ae) -> importImageInDirections(url, stepNdx));
        }
    }

    // the eventbus methods
    @Subscribe
    public void onDocumentLoadingEvent(WebModuleEvents.DocumentLoadingEvent e) {
        _documentIsLoading.set(e._isLoading);
    }

    @Subscribe
    public void onImageDownloaded(WebImagesDownloader.ImageDownloadedEvent event) {
        // Forwards completed downloads to the editor, which holds the pending entries that
        // importImage and importImageInDirections create when no file is ready yet.
        _view.getRecipeEditor().onImageDownloaded(event);
    }

    /** import the image as a main recipe picture, or mark it as downloading if not available yet */
    public void importImage(String imgUrl) {
        // A null file means the image is not available yet. The URL is then queued in the model's
        // downloading list instead of being added as a picture.
        File tempFile = WebImagesDownloader.getImage(imgUrl);

        if (tempFile != null) {
            _view.getRecipeEditor().getRecipeModel().getRecipePictureList().addFile(tempFile.getAbsolutePath());
        }else {
            _view.getRecipeEditor().getRecipeModel().getDownloadingMainPicturesUrls().add(imgUrl);
        }
    }

    /** import the image in the directions section of the recipe editor */
    public void importImageInDirections(String imageUrl, int stepNdx) {
        File tempFile = WebImagesDownloader.getImage(imageUrl);

        if (tempFile != null) {
            // The ready file is inserted at the step position; otherwise a pending image for the
            // URL takes that slot.
            _view.getRecipeEditor().insertNewStepImageAtStepNdx(tempFile, stepNdx);
        }else {
            _view.getRecipeEditor().insertNewPendingImageAtStepNdx(imageUrl, stepNdx);
        }
    }

    // -- quick recipe capture helpers ------
    public class OpenEditorAction extends Action {
        public OpenEditorAction() {
            super(R.text("webaction.openeditor"));
            setLongText(R.text("webaction.openeditor"));
            this.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.PENCIL ,"24px"));
        }
    }

    protected void openEditor() {
        _view.openEditorForm();
    }
    /**
     * Parsing and appending run without a try block here, unlike the instructions capture below,
     * so exceptions pass to the caller.
     */
    protected void captureIngredientsFromClipboard() {
        String html = getHTMLFromClipboard();
        IngredientList ingredientList = new HTMLToRecipeText.HTMLToIngredientsList().parseIngredients(html);
        _view.getRecipeEditor().appendIngredients(ingredientList);
    }
    protected void captureInstructionsFromClipboard() {

        try {
            String html = getHTMLFromClipboard();
            InstructionsList instructionsList = new HTMLToRecipeText.HTMLToInstructionList().parseInstructions(html);
            _view.getRecipeEditor().appendInstructions(instructionsList);
        } catch (Exception e) {
            // Parse or append failures are shown to the user and do not reach the action's event
            // handler.
            ErrorHandler.get().showGenericErrorMessage(e);
        }
    }
    /**
     * Falls back from HTML to plain text to "", so the parsers never receive null. Plain text has
     * no tags, and jsoup normalizes whitespace in text nodes, so multi-line plain text arrives as
     * one line.
     */
    protected String getHTMLFromClipboard() {
        String html = Clipboard.getSystemClipboard().getHtml();
        if (html == null) {
            html = Clipboard.getSystemClipboard().getString();
        }
        if (html == null) {html = "";}

        return html;
    }


    /**
     * _openEditorAction stays null until this runs.
     */
    public void init() {
        _openEditorAction = new OpenEditorAction();
    }

}
