/*
 * Event types posted on the recipe browser event bus: a selected recipe, a newly received query
 * result, the first result after start or reset, a grid-mode change and a viewer split orientation
 * change. Each one only carries the value given to its constructor.
 */
package com.teltevio.desktop.rcpbrowser;

import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEvent;

import javafx.geometry.Orientation;

public class RecipeBrowserEvents {

    public static class RecipeSelectedEvent implements IRcpBrowserEvent
    {
        private BaseRecipeBrowserState.SelectedRecipeInfo _selectedRecipeInfo;

        public RecipeSelectedEvent(BaseRecipeBrowserState.SelectedRecipeInfo selectedRecipeInfo)
        {
            _selectedRecipeInfo = selectedRecipeInfo;
        }

        public BaseRecipeBrowserState.SelectedRecipeInfo getSelectedRecipeInfo() {
            return _selectedRecipeInfo;
        }

        /**
         * Shortcut for the recipe id held by the selection info passed at construction.
         */
        public int getSelectedRecipeId()
        {
            return _selectedRecipeInfo.getRecipeId();
        }
    }

    public static class RecipeQueryResultReceived implements IRcpBrowserEvent
    {
        private RecipeQueryResult _queryResult;

        public RecipeQueryResultReceived(RecipeQueryResult queryResult)
        {
            _queryResult = queryResult;
        }

        public RecipeQueryResult getQueryResult()
        {
            return _queryResult;
        }
    }

    /**
     * Carries no data. RecipeBrowserState posts it just before the RecipeQueryResultReceived of
     * the first result set after construction or reset.
     */
    public static class FirstSearchResultReceived implements IRcpBrowserEvent
    {
    }

    public static class GridModeToggledEvent implements IRcpBrowserEvent
    {
        private boolean _gridModeOn;

        public GridModeToggledEvent(boolean gridModeOn)
        {
            _gridModeOn = gridModeOn;
        }

        public boolean isGridModeOn() {
            return _gridModeOn;
        }
    }

    /**
     * The orientation is that of the viewer split, as passed by RecipeBrowserState.
     */
    public static class ListOrientationToggledEvent implements IRcpBrowserEvent
    {
        private Orientation _orientation;

        public ListOrientationToggledEvent(Orientation orientation)
        {
            _orientation = orientation;
        }

        public Orientation getOrientation() {
            return _orientation;
        }
    }

}
