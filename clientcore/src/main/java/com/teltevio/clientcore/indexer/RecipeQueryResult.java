/*
 * The result of one local index search. The searcher builds it from the found recipes and the size
 * of the collection, then calls countFacets once for each found recipe. This fills the counts per
 * folder, per tag and per source.
 */
package com.teltevio.clientcore.indexer;

import com.teltevio.commons.items.IRecipeQueryResult;
import com.teltevio.commons.items.RecipeForList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recipes a RecipeQuery found, in sort order, with the number of them in each folder, tag and
 * source, and the number of recipes in the whole collection.
 */
public class RecipeQueryResult implements IRecipeQueryResult<RecipeForList> {

    private final RecipeQuery _query;
    private final List<RecipeForList> _recipes;
    private final int _grandTotal;
    /**
     * A folder, tag or source missing from these maps had no found recipe, and the getters return
     * 0 for it.
     */
    private final Map<Integer, Integer> _nbrByFolder = new HashMap<>();
    private final Map<Integer, Integer> _nbrByTag = new HashMap<>();
    private final Map<String, Integer> _nbrBySource = new HashMap<>();
    private boolean _isRefresh;

    public RecipeQueryResult(RecipeQuery query, List<RecipeForList> recipes, int grandTotal) {
        _query = query;
        _recipes = recipes;
        _grandTotal = grandTotal;
    }

    public RecipeQuery getQuery() {
        return _query;
    }

    public int getTotalNbrRecipes() {
        return _recipes.size();
    }

    public int getGrandTotal() {
        return _grandTotal;
    }

    public int getNbrRecipesInFolder(int folderId) {
        return _nbrByFolder.getOrDefault(folderId, 0);
    }

    public int getNbrRecipesInTag(int tagId) {
        return _nbrByTag.getOrDefault(tagId, 0);
    }

    public int getNbrRecipesInSource(String source) {
        return _nbrBySource.getOrDefault(source, 0);
    }

    /** Counts one more found recipe in this folder, tag or source (built by the searcher). */
    public void countFacets(int folderId, List<Integer> tagIds, String source) {
        // Example: a recipe in folder 4 with tags [2, 5], then one in folder 4 with tags [5],
        // leaves folder 4 at 2, tag 2 at 1 and tag 5 at 2. A recipe with a null source adds to no
        // source count.
        _nbrByFolder.merge(folderId, 1, Integer::sum);
        for (Integer tagId : tagIds) {
            _nbrByTag.merge(tagId, 1, Integer::sum);
        }
        if (source != null) {
            _nbrBySource.merge(source, 1, Integer::sum);
        }
    }

    public void setRefresh(boolean isRefresh) {
        _isRefresh = isRefresh;
    }

    @Override
    public int fromNdx() {
        // The whole result comes as one list, so it always starts at index 0 and never appends to
        // an earlier page.
        return 0;
    }

    @Override
    public int getTotalRecipesFound() {
        return _recipes.size();
    }

    @Override
    public List<RecipeForList> getRecipes() {
        return _recipes;
    }

    @Override
    public boolean wasAppended() {
        return false;
    }

    @Override
    public boolean isRefresh() {
        return _isRefresh;
    }
}
