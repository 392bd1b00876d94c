package com.teltevio.clientcore.web;

import com.teltevio.commons.items.IRecipeQueryResult;
import com.teltevio.commons.utils.SparseIntArray;
import com.teltevio.commons.websearch.WebRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a web recipe search, as the server sends it (JSON of these fields), with the number
 * of matching recipes per web site. A first page is padded with nulls to the total so that later
 * pages are merged into their slots.
 */
public class WebQueryResult implements IRecipeQueryResult<WebRecipe> {

    public static class WebsiteFacet {
        public int _siteId;
        public int _nbrRecipes;
    }

    private int _fromNdx;
    private int _totalRecipesFound;
    private List<WebRecipe> _recipes = new ArrayList<>();
    private List<WebsiteFacet> _websitesFacets = new ArrayList<>();
    private transient SparseIntArray _facetsLookup;
    private transient boolean _wasAppended;

    /** Pads a first page with nulls up to the total found (called once the page is received). */
    void padFirstPage() {
        if (_fromNdx == 0 && _recipes.size() < _totalRecipesFound) {
            _recipes = new ArrayList<>(_recipes);
            _recipes.addAll(Collections.nCopies(_totalRecipesFound - _recipes.size(), null));
        }
    }

    public void mergePartialResult(WebQueryResult page) {
        List<WebRecipe> recipes = page.getRecipes();
        for (int ndx = 0; ndx < recipes.size() && page.fromNdx() + ndx < _recipes.size(); ndx++) {
            _recipes.set(page.fromNdx() + ndx, recipes.get(ndx));
        }
        _wasAppended = true;
    }

    public List<WebsiteFacet> getWebsitesFacets() {
        return _websitesFacets;
    }

    /** Number of recipes found per site id. */
    public SparseIntArray getWebSitesFacetsLookup() {
        if (_facetsLookup == null) {
            _facetsLookup = new SparseIntArray();
            for (WebsiteFacet facet : _websitesFacets) {
                _facetsLookup.put(facet._siteId, facet._nbrRecipes);
            }
        }
        return _facetsLookup;
    }

    @Override
    public int fromNdx() {
        return _fromNdx;
    }

    @Override
    public int getTotalRecipesFound() {
        return _totalRecipesFound;
    }

    @Override
    public List<WebRecipe> getRecipes() {
        return _recipes;
    }

    @Override
    public boolean wasAppended() {
        return _wasAppended;
    }

    @Override
    public boolean isRefresh() {
        return false;
    }
}
