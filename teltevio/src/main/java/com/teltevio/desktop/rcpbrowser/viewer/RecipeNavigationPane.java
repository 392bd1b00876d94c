/*
 * Wires the previous and next buttons to the recipe browser controller and subscribes to the
 * browser event bus. Whenever a recipe is selected or a query result arrives, it recomputes the
 * pane's visibility and page position from the browser state.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserEvents;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserState;
import com.google.common.eventbus.Subscribe;

public class RecipeNavigationPane extends NavigationPane {

  public RecipeNavigationPane() {
    RecipeBrowserController recipeBrowserController = JfxAppComponents.getRecipeBrowserController();

    setOnPreviousAction(actionEvent-> {
      recipeBrowserController.moveToPreviousRecipe();
    });
    setOnNextAction(actionEvent -> {
      recipeBrowserController.moveToNextRecipe();
    });

    // Registering with the Guava event bus is what makes the @Subscribe methods below receive
    // events.
    recipeBrowserController.getRcpBrowserEventBus().register(this);
  }

  @Subscribe
  public void onRecipeSelectedEvent(RecipeBrowserEvents.RecipeSelectedEvent event) {
    updateNav();
  }

  @Subscribe
  public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived event) {
    updateNav();
  }

  private void updateNav() {
    RecipeBrowserState state = JfxAppComponents.getRecipeBrowserController().getState();
    RecipeQueryResult result = state.getCurrentQueryResult();
    int currentRecipeNdx = state.getSelectedRecipeInfo().getNdxInResult();
    // An index of -1 means the selected recipe is not part of the current result, so the pane is
    // hidden.
    boolean isCurrentRecipeInList = currentRecipeNdx != -1;

    setVisible(isCurrentRecipeInList);
    // For example, index 2 with 10 total recipes positions the navigation at that page among 10.
    setCurrentPageNdx(currentRecipeNdx, result.getTotalNbrRecipes());
  }
}
