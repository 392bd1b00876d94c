/*
 * Turns the web search model into server requests. init subscribes to the bus and runs the first
 * search, and each later WebSearchModelChangeEvent sends a new request built from the model's
 * current criteria. A successful answer is parsed into a WebQueryResult, padded if it is a first
 * page, and posted on the same bus; a failed one is only logged.
 */
package com.teltevio.clientcore.web;

import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.utils.JSon;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends the web recipe search model's criteria to /webapi/search_web_recipes and posts each page
 * received as OnSearchResultReceivedEvent on the web bus.
 */
public class WebSearchClient implements IWebSearchClient {

    public static class OnSearchResultReceivedEvent implements IWebModuleEvent {
        public final WebQueryResult _queryResult;

        public OnSearchResultReceivedEvent(WebQueryResult queryResult) {
            _queryResult = queryResult;
        }
    }

    private final IWebModuleEventBus _eventBus;
    private final IHttpClient _httpClient;
    private final WebRecipeSearchModel _searchModel;

    public WebSearchClient(IWebModuleEventBus eventBus, IHttpClient httpClient, WebRecipeSearchModel searchModel) {
        _eventBus = eventBus;
        _httpClient = httpClient;
        _searchModel = searchModel;
    }

    @Override
    public void init() {
        // Registration comes first, so a change posted while the first request is in flight still
        // triggers a search.
        _eventBus.register(this);
        search(_searchModel);
    }

    @Subscribe
    public void onSearchModelChanged(WebRecipeSearchModel.WebSearchModelChangeEvent event) {
        search(event._searchModel);
    }

    private void search(WebRecipeSearchModel model) {
        Map<String, String> params = new HashMap<>();
        params.put("fromNdx", String.valueOf(model.getFromNdx()));
        // Surrounding blanks are trimmed, and null keywords are sent as an empty string.
        params.put("keywords", StringUtils.trimToEmpty(model.getKeywords()));
        // Site ids {3, 17} become "3,17"; no ids give "".
        params.put("sids", IntStream.of(model.getSiteIds()).mapToObj(String::valueOf).collect(Collectors.joining(",")));
        params.put("lang", Locale.getDefault().getLanguage());
        // The enum constant's name, for example "Relevance" by default.
        params.put("sort", model.getSortField().name());
        _httpClient.callWebApiAsync("/webapi/search_web_recipes", params, response -> {
            if (!response.isSuccess()) {
                Logger.error("Web recipe search failed: " + response.errorToString());
                return;
            }
            WebQueryResult queryResult = JSon.fromJson(response.getJson(), WebQueryResult.class);
            // Must run before posting, because subscribers that merge later pages rely on the
            // first page's list having one slot per recipe found.
            queryResult.padFirstPage();
            _eventBus.post(new OnSearchResultReceivedEvent(queryResult));
        });
    }
}
