/*
 * Edits one recipe by pairing two Java models with a JavaScript content editor hosted in a web
 * view. The constructor and setRecipe load both models and queue loadRecipeInEditor on the FX
 * thread, but the recipe only reaches the page once its window has been handed over through
 * initContentEditorJSWindow and the page has called editorReady on the bridge object. Whichever of
 * these comes last performs the load. On save, the structured model is written first, then a
 * synchronous script call makes the page stream its content back through the bridge's begin, line
 * and finish methods, which rebuild the text model that is then written into the recipe.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.SqlTask;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.IngredientsListBuilder;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.InstructionsListBuilder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.RecipePicture;
import com.teltevio.commons.utils.JSon;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;
import com.teltevio.desktop.UI;
import com.teltevio.desktop.controls.RecipeSelectorDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.WarnDialog;
import com.teltevio.desktop.utils.ClipboardImageHandler;
import com.teltevio.desktop.utils.OSValidator;
import com.teltevio.desktop.utils.PictureSelector;
import com.teltevio.desktop.utils.UIUtils;
import com.teltevio.desktop.web.WebImagesDownloader;
import javafx.css.Size;
import javafx.css.SizeUnits;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.stage.Window;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class RecipeEditor {
    /**
     * The instance that onSave fills in and returns; setRecipe swaps it for another one.
     */
    private Recipe _recipe;
    private final EditedRecipeModel _recipeModel;
    private final EditedRecipeTextModel _recipeTextModel;

    /**
     * Set only by the bridge's editorReady callback; loadRecipeInEditor does nothing until it is
     * true.
     */
    private boolean _webEditorReady = false;
    /**
     * Keeps the recipe from being pushed into the page twice; setRecipe clears it so a newly set
     * recipe gets loaded.
     */
    private boolean _recipeLoadedInEditor = false;
    private BaseRecipeEditorLayout _editorLayout;
    /**
     * Null until initContentEditorJSWindow runs, so the append methods do nothing before the page
     * window is known.
     */
    private JSObject _jsWin;
    private WebEditorJavascriptObject _jsEditor;

    /**
     * Localized duration labels in increasing order, from five minutes up to forty-eight hours.
     */
    static final String[] TIMES_LIST = {
            R.text("5 MINUTES"),
            R.text("10 MINUTES"),
            R.text("15 MINUTES"),
            R.text("20 MINUTES"),
            R.text("25 MINUTES"),
            R.text("30 MINUTES"),
            R.text("35 MINUTES"),
            R.text("40 MINUTES"),
            R.text("45 MINUTES"),
            R.text("50 MINUTES"),
            R.text("55 MINUTES"),
            R.text("1 HEURE"),
            R.text("75 MINUTES"),
            R.text("90 MINUTES"),
            R.text("2 HEURES"),
            R.text("3 HEURES"),
            R.text("4 HEURES"),
            R.text("5 HEURES"),
            R.text("6 HEURES"),
            R.text("7 HEURES"),
            R.text("8 HEURES"),
            R.text("9 HEURES"),
            R.text("10 HEURES"),
            R.text("11 HEURES"),
            R.text("12 HEURES"),
            R.text("24 HEURES"),
            R.text("48 HEURES")
    };

    public RecipeEditor(boolean showCloseButton, Recipe recipe, Folder preselectedFolder) {
        // A null recipe becomes a new empty Recipe, so both models and onSave always have an
        // instance to work on.
        if(recipe == null) {
            recipe = new Recipe();
        }

        _recipeModel = new EditedRecipeModel();
        _recipeTextModel = new EditedRecipeTextModel();

        // The layout must exist before setRecipe, because loadRecipeInEditor fades the layout's
        // content editor.
        _editorLayout = new RecipeEditorDefaultLayout(this, showCloseButton);

        setRecipe(recipe, preselectedFolder);
    }

    public void setRecipe(Recipe recipe, Folder preselectedFolder) {
        _recipe = recipe;
        _recipeLoadedInEditor = false;

        _recipeModel.loadRecipe(recipe, preselectedFolder);
        _recipeTextModel.loadRecipeText(recipe);

        // Deferred so the load is attempted on the FX thread; if the page is not ready yet, the
        // call returns early and editorReady queues it again later.
        Platform.runLater(this::loadRecipeInEditor);
    }

    public void populateButtonBar(Button... buttons) {
        HBox buttonBar = _editorLayout.getButtonBar();
        // With no buttons, the bar's current children are kept and only its padding is set to
        // zero.
        if(buttons.length > 0) {
            buttonBar.getChildren().setAll(buttons);
        }
        else {
            buttonBar.setStyle("-fx-padding: 0");
        }
    }

    public EditedRecipeModel getRecipeModel() {
        return _recipeModel;
    }

    public EditedRecipeTextModel getRecipeTextModel() {
        return _recipeTextModel;
    }

    /**
     * _jsWin is used without a null check, so this must only be called after
     * initContentEditorJSWindow.
     */
    public EditedRecipeTextModel updateAndGetRecipeTextModel() {
        //update the text model - the readback javascript _jsEditor.onFinishReadBackEditorContent()
        //will be invoked

        //synchronous call => read back operation will be done
        //when jsWin.call() returns
        _jsWin.call("cdrGetEditorContent");

        // Holds the content read back during the call above, filled in by the bridge's
        // onFinishReadBackEditorContent.
        return _recipeTextModel;
    }

    public Pane getEditorView() {
        return _editorLayout.getRootPane();
    }

    public Button getCloseButton() {
        return _editorLayout._closeButton;
    }

    /**
     * Writes the structured fields, then the freshly read editor text, into the same recipe;
     * returns null if either step throws InvalidRecipeException.
     */
    public Recipe onSave() {
        try {
            _recipeModel.toRecipe(_recipe);
            updateAndGetRecipeTextModel().toRecipe(_recipe);
        }
        catch (InvalidRecipeException e) {
            String message = null;

            // When both folder and title are invalid, the title message below overwrites this one,
            // so only the title warning is shown while folder validation is still switched on.
            if(e.isInvalid(InvalidRecipeException.InvalidField.FOLDER)) {
                message = R.text("recipeditordialogv2.mustselectfolder");
                _editorLayout._cbFolder.setActivateValidation(true);
            }

            if(e.isInvalid(InvalidRecipeException.InvalidField.TITLE)) {
                message = R.text("recipeditordialogv2.mustentertitle");
            }

            // If the exception flags neither field, no dialog appears, but null is still returned.
            if(message != null) {
                WarnDialog.create()
                        .withTitle(R.text("recipeditordialogv2.invrcp"))
                        .withMessage(message)
                        .show();
            }

            return null;
        }

        Date now = new Date();
        // A new recipe (id -1) or one lacking a creation date gets the same timestamp for creation
        // and modification; an existing one only has its modification date updated.
        if(_recipe.getId() == -1 || _recipe.getCreationDate() == null) {
            _recipe.setCreationDate(now);
        }
        _recipe.setModificationDate(now);

        return _recipe;
    }


    /**
     * Reached from both setRecipe and editorReady; the three guards make only the later of the two
     * load the recipe, and only once.
     */
    private void loadRecipeInEditor() {
        if(_recipeLoadedInEditor) return;
        if(!_webEditorReady) return;
        if(_recipe == null) return;

        // Set before the script call, so another queued call that runs afterwards returns
        // immediately.
        _recipeLoadedInEditor = true;

        if(_jsWin != null) {
            _jsWin.call("cdrLoadRecipe",
                    _recipe.getPresentation(),
                    _recipe.getRecipeContentJson());
        }

        //now recipe is ready "in editor", fade content editor
        Platform.runLater(() -> {
            FadeTransition ft = new FadeTransition(UI.DEFAULT_FADE_DURATION, _editorLayout.getContentEditor());
            ft.setToValue(1);
            ft.play();
        });
    }


    //
    //append methods
    //

    public void appendPresentation(String presentation) {
        if (_jsWin != null) {
            // Null becomes an empty string, so the script function always receives a string.
            if(presentation == null) {
                presentation = "";
            }
            _jsWin.call("cdrAppendPresentation", presentation);
        }
    }

    public void appendIngredients(IngredientList ingredientList) {
        if(_jsWin != null) {
            if(ingredientList == null) {
                ingredientList = new IngredientList();
            }

            // Blank lines are dropped before serializing, so they are not appended into the
            // editor.
            ingredientList.clearEmptyLines();

            String jsonIngredients = JSon.toJson(ingredientList);
            _jsWin.call("cdrAppendIngredients", jsonIngredients);
        }
    }

    public void appendInstructions(InstructionsList instructions) {
        if(_jsWin != null) {
            if(instructions == null) {
                instructions = new InstructionsList();
            }

            instructions.clearEmptyLines();

            String jsonInstructions = JSon.toJson(instructions);
            _jsWin.call("cdrAppendInstruction", jsonInstructions);

            //this is an helper function to make external images that just have been fetch from web
            //available in the content editor,
            //for images already locally visible, this does nothing
            List<RecipeParagraph> paragWithRemoteImages = instructions.getParagraphWithImageToDownload();
            // When getImage returns null, no local copy is available and that paragraph's image is
            // left unchanged here.
            for(RecipeParagraph parag: paragWithRemoteImages) {
                File file = WebImagesDownloader.getImage(parag.getImgToDownloadUrl());
                if(file != null) {
                    String localFileUrl = file.toURI().toString();
                    _jsWin.call("cdrOnRecipeImageDownloaded",
                            parag.getImgToDownloadUrl().toString(),
                            localFileUrl);
                }

            }
        }
    }

    //
    // Image link utilities
    //

    private void showAddStepImageMenu(int lineNumber, int posX, int posY) {
        //context menu
        ContextMenu contextMenu = new ContextMenu();
        // The menu closes itself when the user clicks elsewhere.
        contextMenu.setAutoHide(true);
        MenuItem selectImageItem = new MenuItem(R.text("recipeditordialogv2.selectpic"));
        // Both actions capture lineNumber, so the image lands on the line whose button opened the
        // menu.
        selectImageItem.setOnAction(e -> selectStepImage(lineNumber));

        String pastepic = StringUtils.capitalize(R.text("recipeditordialogv2.pastepic"));
        MenuItem pasteImageItem = new MenuItem(pastepic);
        pasteImageItem.setOnAction(e -> pasteStepImage(lineNumber));

        contextMenu.getItems().addAll(selectImageItem, pasteImageItem);

        // Page-relative click coordinates are converted to screen coordinates, which
        // ContextMenu.show expects.
        Point2D pos = _editorLayout.getContentEditor().localToScreen(posX, posY);
        contextMenu.show(_editorLayout.getContentEditor(), pos.getX(), pos.getY());
    }

    private void selectStepImage(int lineNumber) {
        try {
            Window window = _editorLayout.getWindow();
            // The isTempFile flag is ignored; every selected file is inserted at the clicked line.
            PictureSelector.selectPictureOnDisk(window,
                    (file, isTempFile) -> insertStepImage(file, lineNumber));
        }
        catch (Exception e) {
            ErrorHandler.get().showErrorMessage(R.text("global.error_occurred"), e);
        }
    }


    private void pasteStepImage(int lineNumber) {
        try {
            File imageFile = null;
            if(ClipboardImageHandler.containImage()) {
                imageFile = ClipboardImageHandler.getImageFile();
                if(imageFile != null) {
                    insertStepImage(imageFile, lineNumber);
                }
            }

            // A null file covers both an empty clipboard and an image that could not be turned
            // into a file, and both show the same warning.
            if(imageFile == null) {
                WarnDialog.warn(R.text("pasteimg.clipemptytitle"), R.text("pasteimg.clipemptymsg"));
            }
        }
        catch(Exception e) {
            ErrorHandler.get().showErrorMessage(R.text("global.error_occurred"), e);
        }
    }

    protected void insertStepImage(File imageFile, int lineNumber) {
        // Escaping keeps quotes or backslashes in the path from breaking the single-quoted
        // JavaScript literal built below.
        String localFileUrl = StringEscapeUtils.escapeEcmaScript(imageFile.toURI().toString());
        _editorLayout.getContentEditor().getEngine().executeScript(
                "_cdrRecipeEditor.insertNewStepImageAt(" + lineNumber + ", '" + localFileUrl + "')");
    }

    /**
     * Same as insertStepImage, but the target is given as a step index rather than an editor line
     * number.
     */
    public void insertNewStepImageAtStepNdx(File imageFile, int stepNdx) {
        String localFileUrl = StringEscapeUtils.escapeEcmaScript(imageFile.toURI().toString());
        _editorLayout.getContentEditor().getEngine().executeScript(
                "_cdrRecipeEditor.insertNewStepImageAtStepNdx(" + stepNdx + ", '" + localFileUrl + "')");
    }

    /**
     * Inserts a step image by its remote URL before any local file exists; the URL is escaped for
     * the same reason as the file URLs above.
     */
    public void insertNewPendingImageAtStepNdx(String imageUrl, int stepNdx) {
        _editorLayout.getContentEditor(). getEngine().executeScript(
                "_cdrRecipeEditor.insertNewPendingImageAtStepNdx(" + stepNdx + ", '"
                        + StringEscapeUtils.escapeEcmaScript(imageUrl) + "')");
    }

    //
    // Link to recipe utilities
    //

    private void linkRecipe(int lineNumber) {
        RecipeSelectorDialog dlg = new RecipeSelectorDialog(_editorLayout.getWindow(), R.text("linkrecipe.subheader"));
        // Only an OK result with a selected recipe leads to a link.
        if(dlg.openDialog() == StandardDialog.DialogResult.OK) {
            if(dlg.getSelectedRecipe() != null) {
                //retrieve the recipe entity id and insert the link
                SqlTask<UUID> task = new SqlTask<>(false);

                // The selected recipe's numeric id is turned into its entity id by a query run
                // through SqlExecutor.
                task.setTask(() -> AppComponents.getRecipeDAO().getEntityIdFromId(dlg.getSelectedRecipe().getId()));
                task.setResultCallback(entityId -> {
                    // An unknown entity id inserts nothing; UUID.toString yields only hex digits
                    // and hyphens, so no escaping is needed in the literal.
                    if (entityId == null) return;
                    WebEngine engine = _editorLayout.getContentEditor().getEngine();
                    engine.executeScript("_cdrRecipeEditor.linkRecipeAt(" + lineNumber + ", '" + entityId.toString() + "')");
                });

                SqlExecutor.run(task);
            }
        }
    }


    //
    // Web Editor callbacks
    //
    void initContentEditorJSWindow(JSObject contentEditorJSWindow) {
        // Stored first, so the append and load methods can reach the page from now on.
        _jsWin = contentEditorJSWindow;

        //expose the javascript bridge object as window.cdrapp
        _jsEditor = new WebEditorJavascriptObject(this);
        // The page script calls back into Java through window.cdrapp, for readiness, readback and
        // click events.
        _jsWin.setMember("cdrapp", _jsEditor);

        //
        // CodeMirror styling
        //
        double defaultFontSizePX = UIUtils.ONE_EM_IN_PX;
        // On Windows the size is 1.083333 em instead of one em, and either value gets one pixel
        // added and is truncated; for example, with a 12px em Windows gives 12.99996 + 1 = 13px,
        // and other systems give 12 + 1 = 13px.
        if(OSValidator.isWindows()) {
            defaultFontSizePX = new Size(1.083333, SizeUnits.EM).pixels(null);
        }
        _jsWin.call("cdrUpdateCss", ".CodeMirror", "font-size", (int)(defaultFontSizePX + 1) + "px");
        _jsWin.call("cdrUpdateCss", ".headers", "font-size", (int)(defaultFontSizePX + 1) + "px");
        // Passes the localized headers of the presentation, ingredients and instructions sections
        // and the link tooltip text.
        _jsWin.call("cdrInitRecipeEditor",
                R.text("recipeform.fpres"),
                R.text("recipeform.fing"),
                R.text("recipeform.fins"),
                R.text("recipeform.linkrcptooltip")
        );
    }

    public void onImageDownloaded(WebImagesDownloader.ImageDownloadedEvent event) {
        // remove returns true only if this URL was a pending main picture, so each expected
        // download is added to the picture list once.
        boolean isExpected = _recipeModel.getDownloadingMainPicturesUrls().remove(event.getUrl());
        if(isExpected && event.getFile() != null) {
            _recipeModel.getRecipePictureList().addFile(event.getFile().getAbsolutePath());
        }

        // The page is told about every downloaded file, expected or not, so remote images inside
        // steps can be swapped for the local copy too.
        if (_jsWin != null) {
            if(event.getFile() != null) {
                String localFileUrl = event.getFile().toURI().toString();
                _jsWin.call("cdrOnRecipeImageDownloaded",
                        event.getUrl(),
                        localFileUrl);
            }
        }
    }

    //
    // JSObject => accessible from the javascript layer
    //
    public static class WebEditorJavascriptObject {
        /**
         * A weak reference, so the bridge held by the page does not keep the editor alive; each
         * callback does nothing once it has been collected.
         */
        WeakReference<RecipeEditor> _editorForm;
        /**
         * Null until onBeginReadBackEditorContent, so readback lines must always follow a begin
         * call.
         */
        StringBuilder _presentation;
        IngredientsListBuilder _ingredientListBuilder = new IngredientsListBuilder();
        InstructionsListBuilder _instructionsListBuilder = new InstructionsListBuilder();

        public WebEditorJavascriptObject(RecipeEditor recipeEditor) {
            _editorForm = new WeakReference<>(recipeEditor);
        }

        public void log(String message) {
            System.out.println(message);
        }

        /**
         * Returns a file URL for the embedded picture with this entity id, built from the
         * collection's picture directory and the picture's local file; null for a malformed id, no
         * match or a collected editor.
         */
        public String getRecipePictureLocalFileUrl(String strPictureEntityId) {
            UUID id = UUIDFromString(strPictureEntityId);

            RecipeEditor form = _editorForm.get();
            if(form != null && id != null) {
                for(RecipePicture pic: form._recipe.getEmbeddedPictures().getPictures()) {
                    if(id.equals(pic.getEntityId())) {
                        String picDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getRecipePicturesDir();
                        File file = new File(picDir + pic.getLocalFile());
                        return file.toURI().toString();
                    }
                }
            }
            return null;
        }

        public void onInsertImageClick(int lineNumber, int posX, int posY) {
            RecipeEditor form = _editorForm.get();
            if(form != null) {
                form.showAddStepImageMenu(lineNumber, posX, posY);
            }
        }

        public void onLinkRecipeClicked(int lineNumber) {
            RecipeEditor form = _editorForm.get();
            if(form != null) {
                form.linkRecipe(lineNumber);
            }
        }

        /**
         * Starts a readback pass: all three accumulators are reset, the page sends its lines, then
         * onFinishReadBackEditorContent publishes them.
         */
        public void onBeginReadBackEditorContent() {
            _presentation = new StringBuilder();
            _ingredientListBuilder.reset();
            _instructionsListBuilder.reset();
        }

        public void readBackPresentationLine(String line) {
            // Newlines go only between lines, so "a" then "b" give "a\nb" with no leading or
            // trailing break.
            if(_presentation.toString().length() > 0) {
                _presentation.append("\n");
            }
            _presentation.append(line);
        }

        public void readBackIngredientLine(String text, boolean isHeader, boolean isInGroup, String strLinkedRecipeUUID) {
            UUID linkedRecipeEntityId = UUIDFromString(strLinkedRecipeUUID);
            _ingredientListBuilder.appendIngredientLine(text, isHeader, isInGroup, linkedRecipeEntityId);
        }

        /**
         * A null string gives null without logging; a malformed one is logged and also gives null.
         */
        private UUID UUIDFromString(String val) {
            UUID uuid = null;
            if(val != null) {
                try {
                    uuid = UUID.fromString(val);
                }
                catch(Exception e) {
                    Logger.error(e);
                }
            }
            return uuid;
        }

        public void readBackInstructionsLine(String text, boolean isHeader, boolean isInGroup, String strPictureEntityId,
                                             String newImgLocalFileUrl) {
            String imagePath = null;
            // A blank URL means the paragraph has no new image; otherwise the file URL becomes a
            // filesystem path, and an invalid URL is logged and treated as no image.
            if(StringUtils.isNotBlank(newImgLocalFileUrl)) {
                try {
                    URI uri = URI.create(newImgLocalFileUrl);
                    imagePath = Paths.get(uri).toString();
                }
                catch (Exception e) {
                    imagePath = null;
                    Logger.error(e);
                }
            }

            UUID pictureEntityId = UUIDFromString(strPictureEntityId);

            _instructionsListBuilder.appendInstructionsParagraph(text, isHeader, isInGroup, pictureEntityId, imagePath);
        }


        public String getRecipeTitle(String strRecipeEntityId) {
            UUID recipeEntityId = UUIDFromString(strRecipeEntityId);

            String title = null;
            if(recipeEntityId != null) {
                // The auto-commit session is closed by try-with-resources even when the lookup
                // throws.
                try (ITransactionManager.DBTransaction t = AppComponents.getTransactionManager().openAutoCommitSession()) {
                    title = AppComponents.getRecipeDAO().getTitle(recipeEntityId);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            // A malformed id, a failed lookup or an unknown recipe all give an empty string, so
            // the page never receives null.
            if(title == null) return "";
            return title;
        }

        public void onFinishReadBackEditorContent() {
            RecipeEditor form =  _editorForm.get();
            if(form == null) return;

            // These accumulated parts replace the text model's content; this is what
            // updateAndGetRecipeTextModel returns after its synchronous call.
            String presentation = _presentation.toString();
            IngredientList ingredientList = _ingredientListBuilder.getIngredientsList();
            InstructionsList instructionsList = _instructionsListBuilder.getInstructionsList();

            EditedRecipeTextModel textModel = form.getRecipeTextModel();
            textModel.loadRecipeText(presentation, ingredientList, instructionsList);
        }

        //When the javascript code of the recipe editor is ready,
        //it call this callback to start loading the recipe
        public void editorReady() {
            RecipeEditor form =  _editorForm.get();
            if(form == null) return;

            // The flag is set here and the load is queued on the FX thread, where
            // loadRecipeInEditor still skips it if the recipe was already loaded.
            form._webEditorReady = true;
            Platform.runLater(form::loadRecipeInEditor);
        }

        public boolean handlePaste() {
            return false;
        }

        public void doPaste() {
            System.out.println("paste from jfx");
        }
    }
}
