/*
 * Loads a recipe by id on a background thread and hands it to the pager on the JavaFX thread.
 * _recipeIdToLoad holds the most recently requested id, and -2 means no request is pending.
 * Results for an id that is no longer the latest request are dropped.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

public class RecipePageLoader implements Callable<Void> {

  /**
   * -2 means nothing is pending; -1 is a request for an empty recipe.
   */
  private int _recipeIdToLoad = -2;
  private AbstractRecipeViewPager _recipeViewPager;
  /**
   * Shared by all instances. Having one thread runs loads one at a time, and the daemon flag keeps
   * it from holding the JVM open.
   */
  private static final ExecutorService _recipeLoader = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "recipePageLoader");
    t.setDaemon(true);
    return t;
  });

  public RecipePageLoader(AbstractRecipeViewPager recipeViewPager) {
    _recipeViewPager = recipeViewPager;
    AppComponents.getAppEventBus().register(this);
  }

  public void loadRecipe(int recipeId) {
    // A repeat request is ignored only while it is pending, because the id resets to -2 after
    // display.
    if (recipeId == _recipeIdToLoad) return; // already being loaded

    _recipeIdToLoad = recipeId;
    if (_recipeIdToLoad == -1) {
      // An id of -1 shows a new empty recipe right away, without a database load.
      _recipeViewPager.displayRecipe(new Recipe(), null);
    }
    else {
      _recipeLoader.submit(this);
    }
  }

  @Override
  public Void call() throws Exception {
    // The id is captured once because newer requests can overwrite the field during the load.
    final int recipeId = _recipeIdToLoad;
    // try-with-resources closes the auto-commit session even when loading throws.
    try (ITransactionManager.DBTransaction t = AppComponents.getTransactionManager().openAutoCommitSession()) {
      final Recipe fullRecipe = AppComponents.getRecipeManager().loadRecipe(recipeId);

      Platform.runLater(()-> {
        // The check runs on the JavaFX thread against the latest request, so a slow load cannot
        // replace a newer selection.
        if (fullRecipe.getId() != _recipeIdToLoad) return; // the selected recipe changed while loading the recipe.

        _recipeIdToLoad = -2;
        _recipeViewPager.displayRecipe(fullRecipe, null);
      });
    }
    catch (Exception e) {
      Platform.runLater(() -> {
        // Clears the pending id only when no newer request has replaced it.
        if (_recipeIdToLoad == recipeId) _recipeIdToLoad = -2;
      });
      ErrorHandler.get().showErrorMessage(R.text("recipebrowsercontroller.errreadrcp"), e);
    }
    return null;
  }
}
