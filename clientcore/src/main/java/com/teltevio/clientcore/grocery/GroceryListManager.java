/*
 * Stores grocery lines and category names through MyBatis. Each method runs its SQL work through
 * SqlExecutor.run with the callback it was given. Clearing takes no callback; once the delete is
 * done it posts GroceryListClearedEvent on the app bus.
 */
package com.teltevio.clientcore.grocery;

import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.ibatis.JsonItems;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.GroceriesCategories;
import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.utils.ICallback;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * Keeps the grocery list in GROCERY_LIST_ITEMS and the category names as a JSON item
 * (GROCERY_LIST_CATEG) in JSON_ITEMS.
 */
public class GroceryListManager implements IGroceryListManager {

	private final IAppEventBus _appEventBus;

	public GroceryListManager(IAppEventBus appEventBus) {
		_appEventBus = appEventBus;
	}

	@Override
	public void loadGroceryListItems(ICallback<List<GroceryListItem>> callback) {
		SqlExecutor.run(() -> MyBatis.getSession().<GroceryListItem>selectList("GroceryList.selectItems"), callback);
	}

	@Override
	public void saveGroceryListItems(List<GroceryListItem> modifiedItems, ICallback<Boolean> callback) {
		SqlExecutor.run(() -> {
			SqlSession session = MyBatis.getSession();
			for (GroceryListItem item : modifiedItems) {
				// A line removed in the editor comes with ndx -1.
				if (item.getNdx() < 0) {
					session.delete("GroceryList.deleteItem", item);
				} else if (session.update("GroceryList.updateItem", item) == 0) {
					session.insert("GroceryList.insertItem", item);
				}
			}
			return true;
		}, callback);
	}

	@Override
	public void clearGroceryList() {
		// The deleted row count is ignored; the event tells listeners that the list is now empty.
		SqlExecutor.run(() -> MyBatis.getSession().delete("GroceryList.deleteAllItems"),
				count -> _appEventBus.post(new GroceryListEvents.GroceryListClearedEvent()));
	}

	@Override
	public void loadCategories(ICallback<GroceriesCategories> callback) {
		SqlExecutor.run(() -> {
			List<GroceriesCategories> items = JsonItems.load(JsonItem.ItemType.GROCERY_LIST_CATEG, GroceriesCategories.class);
			// Only the first stored item is used; when none is stored, the defaults are returned
			// but not saved.
			return items.isEmpty() ? GroceriesCategories.createDefault() : items.get(0);
		}, callback);
	}

	@Override
	public void saveCategories(String categories, ICallback<Boolean> callback) {
		SqlExecutor.run(() -> {
			GroceriesCategories groceriesCategories = new GroceriesCategories(categories);
			// The names are wrapped as a GROCERY_LIST_CATEG JSON item and written with the
			// JsonItems.save statement.
			MyBatis.getSession().update("JsonItems.save", new JsonItem(groceriesCategories, JsonItem.ItemType.GROCERY_LIST_CATEG));
			return true;
		}, callback);
	}
}
