/*
 * Holds criteria that RecipeSearchModel.createQuery fills in and the searcher reads. Its defaults
 * form the match-everything query: no keywords, folder -1, no tags, no source, every toggle off,
 * sorted by relevance.
 */
package com.teltevio.clientcore.indexer;

import com.teltevio.commons.items.RecipeSortFields;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of the local recipe index. The empty query finds every recipe.
 */
public class RecipeQuery {

    private String _keywords;
    private int _folderId = -1;
    /**
     * Never null, because setTags replaces null with an empty list, so readers can iterate without
     * a check.
     */
    private List<Integer> _tags = new ArrayList<>();
    private String _source;
    private boolean _favorites;
    private boolean _withPics;
    private boolean _tried;
    /**
     * Kept apart from _tried: both flags can be set or cleared together, and the searcher decides
     * how such a mix filters.
     */
    private boolean _notTried;
    private RecipeSortFields _sort = RecipeSortFields.Relevance;

    public String getKeywords() {
        return _keywords;
    }

    public void setKeywords(String keywords) {
        _keywords = keywords;
    }

    public int getFolderId() {
        return _folderId;
    }

    public void setFolderId(int folderId) {
        _folderId = folderId;
    }

    public List<Integer> getTags() {
        return _tags;
    }

    public void setTags(List<Integer> tags) {
        // The list given is kept, not copied; RecipeSearchModel passes a fresh copy for each
        // query.
        _tags = tags == null ? new ArrayList<>() : tags;
    }

    public String getSource() {
        return _source;
    }

    public void setSource(String source) {
        _source = source;
    }

    public boolean getFavorites() {
        return _favorites;
    }

    public void setFavorites(boolean favorites) {
        _favorites = favorites;
    }

    public boolean getWithPics() {
        return _withPics;
    }

    public void setWithPics(boolean withPics) {
        _withPics = withPics;
    }

    public boolean getTried() {
        return _tried;
    }

    public void setTried(boolean tried) {
        _tried = tried;
    }

    public boolean getNotTried() {
        return _notTried;
    }

    public void setNotTried(boolean notTried) {
        _notTried = notTried;
    }

    public RecipeSortFields getSort() {
        return _sort;
    }

    public void setSort(RecipeSortFields sort) {
        _sort = sort;
    }
}
