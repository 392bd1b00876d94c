package com.teltevio.clientcore.indexer;

/**
 * Runs recipe browser searches and posts their results on the recipe browser bus.
 */
public interface ISearchClient {

    void search(RecipeQuery query);

    void relaunchLastQuery();
}
