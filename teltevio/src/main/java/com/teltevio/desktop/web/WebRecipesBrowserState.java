package com.teltevio.desktop.web;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.web.WebModuleEvents;
import com.teltevio.clientcore.web.WebQueryResult;
import com.teltevio.desktop.rcpbrowser.BaseRecipeBrowserState;

import javafx.geometry.Orientation;

/**
 * Browser state for web recipe search results
 */
public class WebRecipesBrowserState extends BaseRecipeBrowserState {

    @Override
    protected void postSelectedRecipeEvent(SelectedRecipeInfo selectedRecipeInfo) {
        AppComponents.getWebModuleEventBus().post(new WebModuleEvents.RecipeSelectedEvent(selectedRecipeInfo.getSelectedRecipe()));
    }

    /**
     * Web results post no grid-mode or orientation events.
     */
    @Override
    protected void postGridModeChangedEvent(boolean gridMode) {

    }

    @Override
    protected void postOrientationToggledEvent(Orientation viewerSplitOrientation) {

    }

    @Override
    public WebQueryResult getCurrentQueryResult() {
        return (WebQueryResult)_currentQueryResult;
    }

    /**
     * Sets the current query result, merging partial results into the existing one
     * @param queryResult
     */
    public void setCurrentQueryResult(WebQueryResult queryResult) {
        // A result starting at index 0 replaces the current one. Any other result is merged, so a
        // result from index 0 must have arrived first.
        if(queryResult.fromNdx() == 0) {
            _currentQueryResult = queryResult;
        }
        else {
            // This is a partial result: Merge with current result
            getCurrentQueryResult().mergePartialResult(queryResult);
        }
        // Update selected row
        int selectedRecipeNdx = findRecipeNdx(_selectedRecipeInfo.getSelectedRecipe());
        // Replacing or merging can move the selected recipe, so its index is looked up again.
        _selectedRecipeInfo.updateSelectedRecipeNdx(selectedRecipeNdx);
        // Listeners get the whole merged result, not just the page that arrived.
        AppComponents.getWebModuleEventBus().post(new WebModuleEvents.SearchResultReceivedEvent(getCurrentQueryResult()));
    }
}
