/*
 * Holds the controls of the recipe editor form in package-visible fields that subclasses create in
 * buildForm and the editor reads directly. The constructor styles the root pane supplied by the
 * subclass, then arranges cleanup of the folder model for when that pane is detached. It builds
 * the form last.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Difficulty;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.controls.CDREditableRating;
import com.teltevio.desktop.controls.FavoriteToggleButton;
import com.teltevio.desktop.controls.TriedToggleButton;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Window;

/**
 * This class is used to define the UI of the RecipeEditor window.
 */
abstract class BaseRecipeEditorLayout {

    final RecipeEditor _recipeEditor;
    FolderCombo _cbFolder;
    TextField _tfTitle;
    WebView _contentEditor;
    PictureListWidget _pictureListWidget;
    TextField _tfNutritionFor;
    OriginLinkInput _originLinkInput;
    CDRCombo<Difficulty> _cbDifficulty;
    Button _closeButton;
    CDREditableRating _rating;
    FavoriteToggleButton _favButton;
    TriedToggleButton _triedButton;
    TextField _tfPortion;
    TagsPane _tagsPane;
    TextArea _notesEditor;
    HBox _buttonBar;

    /**
     * These are initial capacities only; the lists grow if more rows are added.
     */
    List<TextFieldNameAndValue> _timeFields = new ArrayList<>(4);
    List<TextFieldNameAndValue> _nutriFields = new ArrayList<>(8);

    /**
     * Construct a new layout for the editor window
     *
     * @param recipeEditor          the parent editor window
     * @param showCloseButton       whether the close button is shown
     */
    BaseRecipeEditorLayout(RecipeEditor recipeEditor, boolean showCloseButton) {

        _recipeEditor = recipeEditor;

        // getRootPane and buildForm are subclass methods called from this constructor, so they run
        // before the subclass's own field initializers and constructor body.
        Pane rootPane = getRootPane();
        rootPane.getStylesheets().add("css/recipe-editor.css");
        rootPane.setId("recipe_editor_form");

        // Registered before buildForm but fired only later, by which time buildForm must have set
        // _cbFolder.
        rootPane.parentProperty().addListener(((observable, oldValue, newValue) -> {
            // the root pane being detached from its parent means the editor has been closed
            if (oldValue != null && newValue == null) {
                _cbFolder.getFolderModel().cleanup();
            }
        }));

        buildForm(showCloseButton);
    }

    WebView getContentEditor() {
        return _contentEditor;
    }

    /**
     * Valid only once the root pane is in a scene; before that, getScene returns null.
     */
    public Window getWindow() {
        return getRootPane().getScene().getWindow();
    }

    HBox getButtonBar() {
        return _buttonBar;
    }

    public abstract Pane getRootPane();

    protected abstract void buildForm(boolean showCloseButton);

    /**
     * Pairs a name field with its value field, the row type of the time and nutrition lists.
     */
    static class TextFieldNameAndValue {

        private TextField _name;
        private TextField _value;

        TextFieldNameAndValue(TextField name, TextField value) {
            _name = name;
            _value = value;
        }

        public TextField getName() {
            return _name;
        }

        public TextField getValue() {
            return _value;
        }
    }
}
