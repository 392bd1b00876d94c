package com.teltevio.clientcore.web;

/**
 * Searches the server's web recipe index as the WebRecipeSearchModel changes.
 */
public interface IWebSearchClient {

    /** Starts following the search model (once the web search init data arrived). */
    void init();
}
