/*
 * Sends friends' recipe queries through FriendsModuleWebClient.call and posts each answer on the
 * friends bus, together with the query it answers. _lastQuery ties search, relaunch and the first
 * result together.
 */
package com.teltevio.clientcore.friends;

import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.JSon;

import java.util.Map;

/**
 * Sends FriendsRecipeQuery to the server (parameter "query", as JSON) and posts each answer on the
 * friends bus. An answer to a query that is no longer the last one is dropped.
 */
public class FriendsRecipesSearchClient implements IFriendsRecipesSearchClient {

	public static class OnSearchResultReceivedEvent {

		public final FriendsRecipeQuery _query;

		public final FriendsRecipeQueryResult _queryResult;

		public OnSearchResultReceivedEvent(FriendsRecipeQuery query, FriendsRecipeQueryResult queryResult) {
			_query = query;
			_queryResult = queryResult;
		}
	}

	private final IFriendsEventBus _eventBus;

	private final IHttpClient _httpClient;

	private FriendsRecipeQuery _lastQuery;

	private boolean _initialized;

	public FriendsRecipesSearchClient(IFriendsEventBus eventBus, IHttpClient httpClient) {
		_eventBus = eventBus;
		_httpClient = httpClient;
	}

	@Override
	public void init() {
		_initialized = true;
	}

	@Override
	public void setFirstResult(FriendsRecipeQueryResult result) {
		// A default query stands for the first page the init data brought, so a later relaunch
		// repeats the default criteria.
		_lastQuery = new FriendsRecipeQuery();
		_eventBus.post(new OnSearchResultReceivedEvent(_lastQuery, result));
	}

	@Override
	public void relaunchLastQuery() {
		FriendsRecipeQuery last = _lastQuery == null ? new FriendsRecipeQuery() : _lastQuery;
		// The criteria are kept but the search starts again at index 0; with no query yet, the
		// default one is sent.
		search(new FriendsRecipeQuery(0, last.getKeywords(), last.getSort(), last.getSelectedFriend(), last.getFolderPath()));
	}

	@Override
	public void search(FriendsRecipeQuery query) {
		// A search before init is ignored and does not become the last query.
		if (!_initialized)
			return;
		_lastQuery = query;
		FriendsModuleWebClient.call(_httpClient, WebAPI.SearchRelationsRecipes, Map.of("query", JSon.toJson(query)), FriendsRecipeQueryResult.class,
				result -> {
					// The check is by identity: if another search started while this one was
					// pending, _lastQuery points to that one and this stale answer is dropped.
					// Failures only go to the log.
					if (query == _lastQuery)
						_eventBus.post(new OnSearchResultReceivedEvent(query, result));
				},
				Logger::error);
	}
}
