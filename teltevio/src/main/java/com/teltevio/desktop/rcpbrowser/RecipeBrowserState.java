/*
 * Browser state that reports its changes on the recipe browser event bus. The overridden post
 * hooks turn grid-mode, orientation and selection changes into RecipeBrowserEvents.
 * setCurrentQueryResult stores a new result, recomputes where the selected recipe sits in it and
 * announces it. reset clears the viewer and grocery-list flags, the result and the selection, so
 * the next result counts as the first again.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;

import javafx.geometry.Orientation;

public class RecipeBrowserState extends BaseRecipeBrowserState {
    private IRcpBrowserEventBus _rcpBrowserEventBus;

    public RecipeBrowserState(IRcpBrowserEventBus eventBus, boolean gridMode, Orientation viewerSplitOrientation) {
        // The bus is set before the setters below, since the post hooks dereference it.
        _rcpBrowserEventBus = eventBus;
        setGridMode(gridMode);
        setViewerSplitOrientation(viewerSplitOrientation);
    }

    @Override
    protected void postGridModeChangedEvent(boolean gridMode) {
        _rcpBrowserEventBus.post(new RecipeBrowserEvents.GridModeToggledEvent(gridMode));
    }

    @Override
    protected void postOrientationToggledEvent(Orientation viewerSplitOrientation) {
        _rcpBrowserEventBus.post(new RecipeBrowserEvents.ListOrientationToggledEvent(viewerSplitOrientation));
    }

    @Override
    protected void postSelectedRecipeEvent(SelectedRecipeInfo selectedRecipeInfo) {
        _rcpBrowserEventBus.post(new RecipeBrowserEvents.RecipeSelectedEvent(_selectedRecipeInfo));
    }

    @Override
    public RecipeQueryResult getCurrentQueryResult() {
        return (RecipeQueryResult) _currentQueryResult;
    }

    public void setCurrentQueryResult(RecipeQueryResult currentQueryResult) {
        // Checked before the assignment. FirstSearchResultReceived is posted ahead of
        // RecipeQueryResultReceived, so listeners get the first-result event first.
        boolean firstResult = _currentQueryResult == null;  //Null au démarrage, non null après ça!
        _currentQueryResult = currentQueryResult;

        //Recalcule l'index de la recette sélectionnée dans le nouveau résultat
        int selectedRecipeNdx = findRecipeNdx(_selectedRecipeInfo.getSelectedRecipe());
        _selectedRecipeInfo._ndxInResult = selectedRecipeNdx;

        if( firstResult )
        {
            _rcpBrowserEventBus.post(new RecipeBrowserEvents.FirstSearchResultReceived());
        }

        _rcpBrowserEventBus.post(new RecipeBrowserEvents.RecipeQueryResultReceived(currentQueryResult));
    }

    public void reset()
    {
        setRecipeViewerShowing(false);
        setGroceryListShowing(false);
        _currentQueryResult = null;
        _selectedRecipeInfo.reset();
    }
}
