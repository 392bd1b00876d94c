package com.teltevio.clientcore.indexer;

import java.util.Collection;

/**
 * Runs queries on the index of the open collection.
 */
public interface IRecipeSearcher {

    RecipeQueryResult executeRecipeQuery(RecipeQuery query);

    /** Every source named by a recipe of the collection, sorted. */
    Collection<String> getAllSources();
}
