/*
 * A right-click menu for recipe rows, holding edit, add-to-calendar and secondary actions. Each
 * time it opens, it asks the supplied provider for the current selection and points the shared
 * RecipeActions at those recipe ids before the menu becomes visible.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;
import com.teltevio.desktop.utils.ActionUtils;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.stage.WindowEvent;

class RecipeContextMenu extends ContextMenu {

    private final RecipeActions _selectedRecipeAction;
    private final MenuItem _editItem;
    private final MenuItem _addToCalendarItem;

    public RecipeContextMenu(ISelectedRecipesProvider selectedRecipesProvider) {
        setAutoHide(true);
        // The click that auto-hides the menu is not swallowed, so it still reaches the control
        // underneath.
        setConsumeAutoHidingEvents(false);

        _selectedRecipeAction = new RecipeActions();
        _editItem = ActionUtils.createMenuItem(_selectedRecipeAction.getEditRecipeAction());
        _addToCalendarItem = ActionUtils.createMenuItem(_selectedRecipeAction.getAddRecipeToCalendarAction());

        getItems().addAll(_editItem, _addToCalendarItem);
        getItems().addAll(_selectedRecipeAction.createSecondaryActionsMenu());

        setOnShowing((WindowEvent event) -> {
            // The menu is kept transparent while the actions are retargeted, so it is not seen
            // with state from the previous selection.
            setOpacity(0);
            List<IRecipeForList> recipes = selectedRecipesProvider.getSelectedRecipes();
            // An empty selection yields an empty id array, which is still passed on.
            int[] recipeIds = recipes.stream().mapToInt(IRecipeForList::getId).toArray();
            _selectedRecipeAction.setTargetMultipleRecipes(recipeIds);

            // Opacity is restored on a later pulse, after this showing handler and the retargeting
            // have finished.
            Platform.runLater(() -> {
                // Make the menu visible again on a later pulse
                setOpacity(1.0);
            });
        });
    }

    @FunctionalInterface
    static interface ISelectedRecipesProvider {
        public abstract List<IRecipeForList> getSelectedRecipes();
    }
}
