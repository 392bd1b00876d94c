package com.teltevio.clientcore.friends;

import com.teltevio.commons.friends.FriendsRecipeQueryResult;

/**
 * Searches the friends' recipes on the server; results arrive as
 * FriendsRecipesSearchClient.OnSearchResultReceivedEvent on the friends bus.
 */
public interface IFriendsRecipesSearchClient {

	void init();

	/** The first page the init data of the module brought. */
	void setFirstResult(FriendsRecipeQueryResult result);

	void relaunchLastQuery();

	void search(FriendsRecipeQuery query);
}
