/*
 * Value objects posted on the web module bus. Each carries what it was built with in a final field
 * and has no behaviour, so subscribers choose what to receive by the event's class.
 */
package com.teltevio.clientcore.web;

import com.teltevio.commons.items.IRecipeForList;

/**
 * Events of the web module's browser and web recipe search.
 */
public class WebModuleEvents {

    public static class LocationChangedEvent implements IWebModuleEvent {
        public final String url;

        public LocationChangedEvent(String url) {
            this.url = url;
        }
    }

    /**
     * Some events expose public final fields and others use getters; all are read-only after
     * construction.
     */
    public static class DocumentReadyEvent implements IWebModuleEvent {
        public final boolean _documentPresent;

        public DocumentReadyEvent(boolean documentPresent) {
            _documentPresent = documentPresent;
        }
    }

    public static class DocumentLoadingEvent implements IWebModuleEvent {
        public final boolean _isLoading;

        public DocumentLoadingEvent(boolean isLoading) {
            _isLoading = isLoading;
        }
    }

    /** A message the web search home page sent with alert(json). */
    public static class WebSearchHomePageEvent implements IWebModuleEvent {
        private final String _jsonMessage;

        public WebSearchHomePageEvent(String jsonMessage) {
            _jsonMessage = jsonMessage;
        }

        public String getJsonMessage() {
            return _jsonMessage;
        }
    }

    /**
     * Holds the reference it was given; the recipe is not copied.
     */
    public static class RecipeSelectedEvent implements IWebModuleEvent {
        private final IRecipeForList _selectedRecipe;

        public RecipeSelectedEvent(IRecipeForList selectedRecipe) {
            _selectedRecipe = selectedRecipe;
        }

        public IRecipeForList getSelectedRecipe() {
            return _selectedRecipe;
        }
    }

    /**
     * A separate class from WebSearchClient.OnSearchResultReceivedEvent. Guava dispatches by event
     * type, so a subscriber to one is not called for the other.
     */
    public static class SearchResultReceivedEvent implements IWebModuleEvent {
        private final WebQueryResult _result;

        public SearchResultReceivedEvent(WebQueryResult result) {
            _result = result;
        }

        public WebQueryResult getResult() {
            return _result;
        }
    }
}
