/*
 * Stacks a list view and a grid view and shows one of them at a time. setListViewMode swaps which
 * view is active, hides the old one, shows the new one, and then passes the current query result
 * to the newly active view.
 */
package com.teltevio.desktop.rcpbrowser;

import javafx.application.Platform;
import javafx.scene.layout.StackPane;

public abstract class BaseRecipeListViewContainer extends StackPane {

    protected IRecipeListView _listView;
    protected IRecipeListView _gridView;
    protected IRecipeListView _activeView;
    protected BaseRecipeBrowserState _browserState;

    public BaseRecipeListViewContainer() {
        getStyleClass().add("recipeListViewsPanel");
        setMaxHeight(Double.MAX_VALUE);
    }

    protected void setListViewMode(boolean gridMode) {
        // Returns early when the requested mode already matches the active view's type. With no
        // active view yet, neither instanceof check matches, so the first call always switches.
        if ((gridMode && _activeView instanceof RecipeGridView) || (!gridMode && _activeView instanceof RecipeListView)) {
            return;
        }

        IRecipeListView toBackView = _activeView;

        // update active view
        _activeView = gridMode ? _gridView : _listView;

        // bring to front
        _activeView.getNode().toFront();

        // hide/show the 2 views
        if (toBackView!=null)
            toBackView.onHide();

        _activeView.onShow();

        // set result on dedicated JavaFX thread
        Platform.runLater(()->{
            // The query result is read when the queued task runs, not at the moment the mode
            // changed.
            _activeView.setRecipeQueryResult(_browserState.getCurrentQueryResult());
        });

    }

}
