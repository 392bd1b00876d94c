package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.clientcore.IPlatformSpecificServices;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.ISearchClient;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;

import java.util.Collection;

/**
 * Runs the recipe browser's searches on the local index, on the calling thread, and posts the
 * result, and the collection's sources when they changed, on the recipe browser bus from the UI thread.
 */
public class SearchClient implements ISearchClient {

    public static class OnSearchResultReceivedEvent {
        public final RecipeQueryResult _queryResult;

        public OnSearchResultReceivedEvent(RecipeQueryResult queryResult) {
            _queryResult = queryResult;
        }
    }

    public static class OnSourcesFilterLoaded {
        private final Collection<String> _sources;

        public OnSourcesFilterLoaded(Collection<String> sources) {
            _sources = sources;
        }

        public Collection<String> getSources() {
            return _sources;
        }
    }

    private final IRecipeSearcher _searcher;
    private final IRcpBrowserEventBus _eventBus;
    private final IPlatformSpecificServices _platform;
    private RecipeQuery _lastQuery = new RecipeQuery();
    private Collection<String> _lastSources;

    public SearchClient(IRecipeSearcher searcher, IRcpBrowserEventBus eventBus, IPlatformSpecificServices platform) {
        _searcher = searcher;
        _eventBus = eventBus;
        _platform = platform;
    }

    @Override
    public void search(RecipeQuery query) {
        _lastQuery = query;
        runQuery(query, false);
    }

    @Override
    public void relaunchLastQuery() {
        runQuery(_lastQuery, true);
    }

    private void runQuery(RecipeQuery query, boolean isRefresh) {
        RecipeQueryResult result = _searcher.executeRecipeQuery(query);
        result.setRefresh(isRefresh);
        Collection<String> sources = _searcher.getAllSources();
        // The sources list reloads only when it changed: reloading it clears its selection, and so the source filter.
        boolean sourcesChanged = !sources.equals(_lastSources);
        _lastSources = sources;
        _platform.runOnUIThread(() -> {
            if (sourcesChanged) {
                _eventBus.post(new OnSourcesFilterLoaded(sources));
            }
            _eventBus.post(new OnSearchResultReceivedEvent(result));
        });
    }
}
