package com.teltevio.clientcore.grocery;

import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.utils.ICallback;

import java.util.List;

/**
 * Grocery list lines and category names. Every call runs in the background and calls back on the
 * UI thread.
 */
public interface IGroceryListManager {

	/**
	 * All lines, in their order.
	 */
	void loadGroceryListItems(ICallback<List<GroceryListItem>> callback);

	/**
	 * Inserts or updates the given lines.
	 */
	void saveGroceryListItems(List<GroceryListItem> modifiedItems, ICallback<Boolean> callback);

	/**
	 * Removes every line, then posts GroceryListEvents.GroceryListClearedEvent on the app bus.
	 */
	void clearGroceryList();

	/**
	 * The saved category names, or the default ones when none were saved.
	 */
	void loadCategories(ICallback<GroceriesCategories> callback);

	/**
	 * Saves the category names, one per line.
	 */
	void saveCategories(String categories, ICallback<Boolean> callback);
}
