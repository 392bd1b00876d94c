/*
 * Wraps a RecipeEditor in a stack pane so that a save confirmation can be layered over it during
 * web import. The constructor creates the editor, builds its Save and Close buttons, then shows
 * the editor's view. Saving goes through the recipe browser controller and then plays a fade-in,
 * pause and fade-out of the confirmation panel, clearing the editor once the panel is fully shown;
 * the callback set by setOnRecipeSaved runs after each successful save.
 */
package com.teltevio.desktop.web;

import com.teltevio.clientcore.PlatformFactory;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.SaveConfirmPanel;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.rcpeditor.RecipeEditor;
import com.teltevio.desktop.utils.UIUtils;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Contains a recipe editor component used during web import
 */
public class WebRecipeEditor extends StackPane {
    private RecipeEditor _recipeEditor;
    private Runnable _onCloseCallback;
    private SaveConfirmPanel _saveConfirmPanel;
    private SequentialTransition _transition;
    private Button _btClose;

    public WebRecipeEditor() {
        setId("web-recipe-editor");
        getStyleClass().add("paneShadow");
        // Preferred and minimum width are both 600 scaled by UIUtils.SP, so the pane is not shrunk
        // below that width.
        setPrefWidth(UIUtils.SP(600));
        setMinWidth(UIUtils.SP(600));
        // The editor must exist before populateButtonBar runs, since the buttons are placed into
        // it.
        _recipeEditor = new RecipeEditor(false, null, null);

        populateButtonBar();
        Pane editorView = _recipeEditor.getEditorView();

        getChildren().addAll(editorView);
    }

    public RecipeEditor getRecipeEditor() {
        return _recipeEditor;
    }

    public Button getCloseButton() {
        return _btClose;
    }

    /**
     * The close button gets no handler here; the owner attaches one through getCloseButton.
     */
    protected void populateButtonBar() {
        // Default cancel button
        _btClose = new Button(R.text("global.close"));

        // Default save button
        Button btSave = new Button(R.text("recipeditordialogv2.save"));
        btSave.getStyleClass().addAll("accept-button");
        // Unbounded max width plus ALWAYS horizontal grow let Save stretch across the space the
        // bar leaves.
        btSave.setMaxWidth(Double.MAX_VALUE);
        btSave.setOnAction(ae -> saveRecipeAndClearEditor());
        HBox.setHgrow(btSave, Priority.ALWAYS);

        // Store the buttons, in platform-specific order
        if(PlatformFactory.getPlatformServices().getOSCode().equals("mac")) {
            // On macOS the close button comes first and Save last; other systems get the reverse
            // order.
            _recipeEditor.populateButtonBar(_btClose, btSave);
        }
        else {
            _recipeEditor.populateButtonBar(btSave, _btClose);
        }
    }

    public void saveRecipeAndClearEditor() {
        try {
            // A null result from onSave means nothing is saved and no confirmation or callback
            // follows.
            Recipe recipe = _recipeEditor.onSave();
            if(recipe != null) {
                // Save recipe
                RecipeBrowserController controller = JfxAppComponents.getRecipeBrowserController();
                controller.saveRecipe(recipe);
                // The panel and animation are built on the first save only and reused; later saves
                // just reset and replay them.
                if(_saveConfirmPanel == null) {
                    // Create panel that shows on top of the recipe editor and notifies the user
                    // that the recipe has been saved. It fades in then out and clears the view automatically
                    _saveConfirmPanel = new SaveConfirmPanel(R.text("webrecipeeditor.save"), "128px");
                    getChildren().add(_saveConfirmPanel);

                    // The full sequence is 150 ms fade in, 1500 ms pause and 150 ms fade out, 1.8
                    // seconds in all.
                    PauseTransition pauseTransition = new PauseTransition(Duration.millis(1500));
                    FadeTransition transitionIn = new FadeTransition(
                            Duration.millis(150),
                            _saveConfirmPanel);
                    transitionIn.setInterpolator(Interpolator.EASE_IN);
                    transitionIn.setAutoReverse(false);
                    transitionIn.setCycleCount(1);
                    transitionIn.setFromValue(0.0);
                    transitionIn.setToValue(1.0);
                    // Clearing waits until the panel has fully faded in, so the reset happens
                    // behind it; runLater defers setting the new empty Recipe until after this
                    // animation callback.
                    transitionIn.setOnFinished(ae -> {
                        // Clear the editor
                        Platform.runLater(() -> {
                            _recipeEditor.setRecipe(new Recipe(), null);
                        });
                    });
                    FadeTransition transitionOut = new FadeTransition(
                            Duration.millis(150),
                            _saveConfirmPanel);
                    transitionOut.setInterpolator(Interpolator.EASE_OUT);
                    transitionOut.setAutoReverse(false);
                    transitionOut.setCycleCount(1);
                    transitionOut.setFromValue(1.0);
                    transitionOut.setToValue(0.0);
                    _transition = new SequentialTransition(transitionIn,
                            pauseTransition, transitionOut);
                    // Hiding the panel at the end means the faded-out panel no longer covers the
                    // editor.
                    _transition.setOnFinished(ae -> {
                        _saveConfirmPanel.setVisible(false);
                    });
                }
                // Opacity is reset to 0 before replaying so each confirmation starts from
                // invisible.
                _saveConfirmPanel.setOpacity(0);
                _saveConfirmPanel.setVisible(true);
                _transition.play();
                // The callback runs right after the animation starts, not when it ends.
                if(_onCloseCallback != null)
                    _onCloseCallback.run();
            }
        }
        catch(Exception e) {
            // Any exception from onSave or saveRecipe is shown with the save error text, and the
            // animation and callback are skipped.
            ErrorHandler.get().showErrorMessage(R.text("recipeditordialogv2.errsave"), e);
        }
    }

    public void setOnRecipeSaved(Runnable callback) {
        _onCloseCallback = callback;
    }

}
