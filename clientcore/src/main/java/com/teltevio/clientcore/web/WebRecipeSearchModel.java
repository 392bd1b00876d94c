package com.teltevio.clientcore.web;

import com.teltevio.commons.items.RecipeSortFields;

/**
 * The web recipe search's criteria. Every change posts WebSearchModelChangeEvent on the web bus,
 * which the web search client turns into a search. A change other than the page start goes back
 * to the first page.
 */
public class WebRecipeSearchModel {

    public static class WebSearchModelChangeEvent implements IWebModuleEvent {
        public final WebRecipeSearchModel _searchModel;

        public WebSearchModelChangeEvent(WebRecipeSearchModel searchModel) {
            _searchModel = searchModel;
        }
    }

    private final IWebModuleEventBus _eventBus;
    private int _fromNdx;
    private String _keywords;
    private RecipeSortFields _sortField = RecipeSortFields.Relevance;
    private int[] _siteIds = new int[0];

    public WebRecipeSearchModel(IWebModuleEventBus eventBus) {
        _eventBus = eventBus;
    }

    public void setFromNdx(int fromNdx) {
        _fromNdx = fromNdx;
        _eventBus.post(new WebSearchModelChangeEvent(this));
    }

    public void setKeywords(String keywords) {
        _keywords = keywords;
        onCriteriaChanged();
    }

    public void setSortField(RecipeSortFields sortField) {
        _sortField = sortField;
        onCriteriaChanged();
    }

    public void setSiteIds(int[] siteIds) {
        _siteIds = siteIds;
        onCriteriaChanged();
    }

    public int getFromNdx() {
        return _fromNdx;
    }

    public String getKeywords() {
        return _keywords;
    }

    public RecipeSortFields getSortField() {
        return _sortField;
    }

    public int[] getSiteIds() {
        return _siteIds;
    }

    private void onCriteriaChanged() {
        _fromNdx = 0;
        _eventBus.post(new WebSearchModelChangeEvent(this));
    }
}
