/*
 * Keeps the recipe browser's view state: the current selection, grid or list mode, split
 * orientation, grocery list and viewer visibility, and zoom levels. Selection, mode and
 * orientation changes are pushed out through abstract post methods that subclasses implement. The
 * visibility and zoom values are JavaFX properties that callers observe or bind. setSelectedRecipe
 * looks up the recipe's index in the current query result, updates the one shared
 * SelectedRecipeInfo in place, posts it, and then sets the viewer flag later on the JavaFX thread.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.IRecipeQueryResult;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Orientation;

public abstract class BaseRecipeBrowserState {

    /**
     * A single instance is kept for the state's lifetime and mutated in place, so any holder of a
     * reference sees later selections.
     */
    protected SelectedRecipeInfo _selectedRecipeInfo = new SelectedRecipeInfo();
    /**
     * May be null, in which case findRecipeNdx returns -1.
     */
    protected IRecipeQueryResult _currentQueryResult;
    private boolean _gridMode = false;
    private Orientation _viewerSplitOrientation;
    private SimpleBooleanProperty _groceryListShowing = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty _recipeViewerShowing = new SimpleBooleanProperty(false);
    private SimpleIntegerProperty _zoomListModePercent = new SimpleIntegerProperty();
    private SimpleIntegerProperty _zoomGridModePercent = new SimpleIntegerProperty();

    public void setSelectedRecipe(IRecipeForList selectedRecipe) {

        int selectedRecipeNdx = findRecipeNdx(selectedRecipe);

        _selectedRecipeInfo.update(selectedRecipe, selectedRecipeNdx);

        // The selection event is posted before the viewer flag update is even queued. The flag can
        // therefore change after listeners of the event have already seen the new selection.
        postSelectedRecipeEvent(_selectedRecipeInfo);

        // update property on dedicated JavaFX thread
        Platform.runLater(()->{
            setRecipeViewerShowing(selectedRecipe != null);
        });
    }

    public boolean getRecipeViewerShowing() {
        return _recipeViewerShowing.get();
    }

    public SimpleBooleanProperty recipeViewerShowingProperty() {
        return _recipeViewerShowing;
    }

    public void setRecipeViewerShowing(boolean recipeViewerShowing) {
        this._recipeViewerShowing.set(recipeViewerShowing);
    }

    public boolean getGridMode() {
        return _gridMode;
    }

    public void setGridMode(boolean gridMode) {
        // Posts only on a real change; setting the same mode twice sends no event.
        if (this._gridMode!=gridMode) {
            this._gridMode = gridMode;
            postGridModeChangedEvent(gridMode);
        }
    }

    protected abstract void postGridModeChangedEvent(boolean gridMode);

    protected abstract void postOrientationToggledEvent(Orientation newOrientation);

    protected abstract void postSelectedRecipeEvent(SelectedRecipeInfo selectedRecipeInfo);

    public SelectedRecipeInfo getSelectedRecipeInfo() {
        return _selectedRecipeInfo;
    }

    public IRecipeForList getSelectedRecipe() {
        return _selectedRecipeInfo.getSelectedRecipe();
    }

    public IRecipeQueryResult getCurrentQueryResult() {
        return _currentQueryResult;
    }

    /**
     * Returns -1 when there is no query result or no recipe. Otherwise the result's own lookup by
     * id decides the index.
     */
    public int findRecipeNdx(IRecipeForList recipe) {
        return _currentQueryResult != null && recipe != null ? _currentQueryResult.findRecipeNdx(recipe.getId()) : -1;
    }

    public int getZoomGridModePercent() {
        return _zoomGridModePercent.get();
    }

    public SimpleIntegerProperty zoomGridModePercentProperty() {
        return _zoomGridModePercent;
    }

    public SimpleIntegerProperty zoomListModePercentProperty() {
        return _zoomListModePercent;
    }

    public Orientation getViewerSplitOrientation() {
        return _viewerSplitOrientation;
    }

    public void setViewerSplitOrientation(Orientation viewerSplitOrientation) {
        // Comparing references is correct for the Orientation enum. The field starts as null, so
        // the first non-null value that is set posts an event.
        if (this._viewerSplitOrientation!=viewerSplitOrientation) {
            this._viewerSplitOrientation = viewerSplitOrientation;
            postOrientationToggledEvent(_viewerSplitOrientation);
        }
    }

    public boolean getGroceryListShowing() {
        return _groceryListShowing.get();
    }

    public SimpleBooleanProperty groceryListShowingProperty() {
        return _groceryListShowing;
    }

    public void setGroceryListShowing(boolean groceryListShowing) {
        this._groceryListShowing.set(groceryListShowing);
    }

    // ------------------------

    public static class SelectedRecipeInfo {
        protected IRecipeForList _selectedRecipe;
        protected int _ndxInResult=-1;

        /**
         * The constructor is private, so only the enclosing state class creates this; the one
         * instance lives in _selectedRecipeInfo.
         */
        private SelectedRecipeInfo() {
        }

        protected void update(IRecipeForList recipe, int ndx) {
            this._selectedRecipe = recipe;
            this._ndxInResult = ndx;
        }
        protected void reset() {
            this._selectedRecipe = null;
            this._ndxInResult = -1;
        }

        /**
         * Gives -1 when nothing is selected.
         */
        public int getRecipeId() {
            return _selectedRecipe != null ? _selectedRecipe.getId() : -1;
        }

        public IRecipeForList getSelectedRecipe() {
            return _selectedRecipe;
        }

        public int getNdxInResult() {
            return _ndxInResult;
        }

        public boolean hasNoSelection() {
            return _selectedRecipe == null;
        }

        /**
         * Changes only the index and keeps the selected recipe as it is.
         */
        public void updateSelectedRecipeNdx(int selectedRecipeNdx) {
            this._ndxInResult=selectedRecipeNdx;
        }
    }
}
