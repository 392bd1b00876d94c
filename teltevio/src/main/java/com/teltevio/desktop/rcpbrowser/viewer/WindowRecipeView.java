/*
 * Opens a recipe in its own decorated window. The constructor builds a pager of 500 by 660 scaled
 * units as the scene root and lets the stage size itself to it. display shows the window before
 * asking the pager to render the recipe. The nested pager turns off the toolbar, grocery mode and
 * close action that embedded viewers provide.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.grocery.GroceryListEditorPane;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;
import com.teltevio.desktop.utils.StyleUtils;
import com.teltevio.desktop.utils.UIUtils;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * A custom window to display a recipe, from anywhere.
 */
public class WindowRecipeView extends Stage {

    private final WindowRecipeViewPager _recipeView;
    private Recipe _recipe;

    public WindowRecipeView(Recipe recipe) {
        super(StageStyle.DECORATED);
        _recipe = recipe;
        setTitle(_recipe.getTitle());
        _recipeView = new WindowRecipeViewPager(_recipe);
        _recipeView.setPrefWidth(UIUtils.SP(500));
        _recipeView.setPrefHeight(UIUtils.SP(660));
        Scene scene = new Scene(_recipeView, Color.TRANSPARENT);
        StyleUtils.styleScene(scene);
        setScene(scene);
        sizeToScene();
        UIUtils.keepShownBounds(this);
    }

    public void display() {
        show();
        // Rendering runs on the FX thread after the current call returns, so the content is laid
        // out in a window that is already showing.
        Platform.runLater(() -> {
            _recipeView.displayRecipe(_recipe, null);
        });
    }

    private class WindowRecipeViewPager extends AbstractRecipeViewPager {

        private RecipeToolbar _recipeToolbar;
        private RecipeActions _recipeActions;

        public WindowRecipeViewPager(Recipe recipe) {
            _recipe = recipe;
            initLayout(false);

        }

        @Override
        protected DefaultRecipeLayout createRecipeLayout() {
            return new DefaultRecipeLayout();
        }

        @Override
        protected RecipeToolbar getRecipeToolbar() {
            // This window provides no toolbar and no grocery editor, and it reports grocery mode
            // as disabled.
            return null;
        }

        @Override
        protected boolean isGroceryModeEnabled() {
            return false;
        }

        @Override
        protected GroceryListEditorPane createGroceryEditorPane() {
            return null;
        }

        /**
         * The viewer's close button has no effect here; closing is left to the window frame.
         */
        @Override
        protected void onCloseViewerButtonClicked() {
        }

    }

}
