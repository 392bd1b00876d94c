/*
 * Holds the friends' recipe search criteria, and every setter turns all of them into a new
 * FriendsRecipeQuery and hands it to the search client, so each change sends a full search.
 */
package com.teltevio.clientcore.friends;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.RecipeSortFields;

import java.util.List;

/**
 * What the friends module searches. Each change launches the search through the search client.
 */
public class FriendsRecipeSearchModel {

	private final IFriendsRecipesSearchClient _searchClient;

	private int _fromNdx;

	private String _keywords;

	private RecipeSortFields _sortField = RecipeSortFields.Relevance;

	private int _selectedFriendId = -1;

	private List<Folder> _folderPath;

	public FriendsRecipeSearchModel(IFriendsRecipesSearchClient searchClient) {
		_searchClient = searchClient;
	}

	public void setFromNdx(int fromNdx) {
		_fromNdx = fromNdx;
		search();
	}

	public void setKeywords(String keywords) {
		_keywords = keywords;
		// A changed criterion starts again from the first result; only setFromNdx moves the page
		// and keeps the rest.
		_fromNdx = 0;
		search();
	}

	public void setSortField(RecipeSortFields sortField) {
		_sortField = sortField;
		_fromNdx = 0;
		search();
	}

	public void setSelectedFriendId(int friendId) {
		_selectedFriendId = friendId;
		// A folder path belongs to one friend, so choosing a friend drops it.
		_folderPath = null;
		_fromNdx = 0;
		search();
	}

	/** (-1, null) clears the folder and the friend. */
	public void setFolderPath(int friendId, List<Folder> path) {
		_selectedFriendId = friendId;
		_folderPath = path;
		_fromNdx = 0;
		search();
	}

	public boolean hasFolderPath() {
		// An empty list counts as no folder, the same as null.
		return _folderPath != null && !_folderPath.isEmpty();
	}

	public FriendsRecipeQuery createQuery() {
		return new FriendsRecipeQuery(_fromNdx, _keywords, _sortField, _selectedFriendId, _folderPath);
	}

	private void search() {
		_searchClient.search(createQuery());
	}
}
