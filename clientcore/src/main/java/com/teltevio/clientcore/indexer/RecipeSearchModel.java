/*
 * Holds the recipe browser's search criteria. Each setter stores its value and calls onChanged,
 * which posts RecipeSearchModelChangedEvent carrying this model and then hands a fresh RecipeQuery
 * from createQuery to the search client. Listeners read the new criteria through the getters.
 */
package com.teltevio.clientcore.indexer;

import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.commons.items.RecipeSortFields;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The recipe browser's current search criteria. Every change posts RecipeSearchModelChangedEvent
 * on the recipe browser bus and launches the matching search.
 */
public class RecipeSearchModel {

    public static class RecipeSearchModelChangedEvent {
        /**
         * This is the model itself, not a snapshot, so a listener sees whatever state the model
         * has when it reads it.
         */
        public final RecipeSearchModel _model;

        public RecipeSearchModelChangedEvent(RecipeSearchModel model) {
            _model = model;
        }
    }

    private final ISearchClient _searchClient;
    private final IRcpBrowserEventBus _eventBus;

    private String _keywords;
    private RecipeSortFields _sortField = RecipeSortFields.Relevance;
    private int _folderId = -1;
    /**
     * A plain list: duplicates are kept. setTags copies the collection it is given, so later
     * changes to the caller's collection don't reach the model.
     */
    private Collection<Integer> _tags = new ArrayList<>();
    private String _source;
    private boolean _favorite;
    private boolean _withPics;
    private boolean _tried;
    private boolean _notTried;

    public RecipeSearchModel(ISearchClient searchClient, IRcpBrowserEventBus eventBus) {
        _searchClient = searchClient;
        _eventBus = eventBus;
    }

    public void setKeywords(String keywords) {
        // There is no check for an unchanged value: setting the same keywords again still posts
        // the event and runs a search.
        _keywords = keywords;
        onChanged();
    }

    public void setSortField(RecipeSortFields sortField) {
        _sortField = sortField;
        onChanged();
    }

    public void setFolderId(int folderId) {
        _folderId = folderId;
        onChanged();
    }

    public void setFavorite(boolean favorite) {
        _favorite = favorite;
        onChanged();
    }

    public void setWithPics(boolean withPics) {
        _withPics = withPics;
        onChanged();
    }

    public void setSource(String source) {
        _source = source;
        onChanged();
    }

    public void setTags(Collection<Integer> tags) {
        _tags = new ArrayList<>(tags);
        onChanged();
    }

    public void removeTag(Integer tagId) {
        // Removes one matching value; a tag that isn't present leaves the list as it was but still
        // posts the event and runs a search.
        _tags.remove(tagId);
        onChanged();
    }

    /**
     * The four toggles are set together, so they cost one event and one search instead of four.
     */
    public void setToggles(boolean favorite, boolean withPics, boolean notTried, boolean tried) {
        _favorite = favorite;
        _withPics = withPics;
        _notTried = notTried;
        _tried = tried;
        onChanged();
    }

    /**
     * Clears every filter (folder, tags, source, toggles); the keywords and sort stay.
     * @param launchSearch false only clears, with no event and no search
     */
    public void reset(boolean launchSearch) {
        _folderId = -1;
        _tags = new ArrayList<>();
        _source = null;
        _favorite = false;
        _withPics = false;
        _tried = false;
        _notTried = false;
        // With false, neither listeners nor the search client hear of the reset until the next
        // change.
        if (launchSearch) {
            onChanged();
        }
    }

    public String getKeywords() {
        return _keywords;
    }

    public RecipeSortFields getSortField() {
        return _sortField;
    }

    public int getFolderId() {
        return _folderId;
    }

    public boolean isFavorite() {
        return _favorite;
    }

    public boolean isWithPics() {
        return _withPics;
    }

    public boolean isTried() {
        return _tried;
    }

    public boolean isNotTried() {
        return _notTried;
    }

    public String getSource() {
        return _source;
    }

    public Collection<Integer> getTags() {
        return _tags;
    }

    public RecipeQuery createQuery() {
        RecipeQuery query = new RecipeQuery();
        query.setKeywords(_keywords);
        query.setSort(_sortField);
        query.setFolderId(_folderId);
        // The tags are copied, so a query already sent does not change when tags are later added
        // or removed here.
        query.setTags(new ArrayList<>(_tags));
        query.setSource(_source);
        query.setFavorites(_favorite);
        query.setWithPics(_withPics);
        query.setTried(_tried);
        query.setNotTried(_notTried);
        return query;
    }

    private void onChanged() {
        _eventBus.post(new RecipeSearchModelChangedEvent(this));
        _searchClient.search(createQuery());
    }
}
