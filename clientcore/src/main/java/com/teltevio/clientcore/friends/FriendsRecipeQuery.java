package com.teltevio.clientcore.friends;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.RecipeSortFields;

import java.util.List;
import java.util.Objects;

/**
 * One search over the friends' recipes: a page start, keywords, a sort, a friend (-1 = all) and
 * an optional folder path of that friend.
 */
public class FriendsRecipeQuery {

	private int _fromNdx;

	private String _keywords;

	private RecipeSortFields _sort = RecipeSortFields.Relevance;

	private int _selectedFriend = -1;

	private List<Folder> _folderPath;

	public FriendsRecipeQuery() {
	}

	public FriendsRecipeQuery(int fromNdx, String keywords, RecipeSortFields sort, int selectedFriend, List<Folder> folderPath) {
		_fromNdx = fromNdx;
		_keywords = keywords;
		_sort = sort;
		_selectedFriend = selectedFriend;
		_folderPath = folderPath;
	}

	/** Same search, whatever the page. */
	public static boolean areEquals(FriendsRecipeQuery a, FriendsRecipeQuery b) {
		if (a == null || b == null)
			return a == b;
		return Objects.equals(a._keywords, b._keywords) && a._sort == b._sort
				&& a._selectedFriend == b._selectedFriend && Objects.equals(a._folderPath, b._folderPath);
	}

	public int getFromNdx() {
		return _fromNdx;
	}

	public String getKeywords() {
		return _keywords;
	}

	public RecipeSortFields getSort() {
		return _sort;
	}

	public int getSelectedFriend() {
		return _selectedFriend;
	}

	/** null when no folder is selected. */
	public List<Folder> getFolderPath() {
		return _folderPath;
	}
}
