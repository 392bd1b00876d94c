package com.teltevio.clientcore.calendar;

import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.utils.ICallback;

import java.util.List;
import java.util.UUID;

/**
 * Saved menus (a named list of recipes by course). Every call runs in the background and calls
 * back on the UI thread.
 */
public interface IMealMenuManager {

	/**
	 * Saves the meal's recipes, by course, as a new menu.
	 */
	void addMenu(String name, CalendarContent.MealContent mealContent, ICallback<MealMenu> callback);

	void getMenus(ICallback<List<MealMenu>> callback);

	/**
	 * The menu's recipes as the content of a meal (no day, no meal), for a preview.
	 */
	void loadMealContentFromMenu(MealMenu menu, ICallback<CalendarContent.MealContent> callback);

	void updateMealMenu(MealMenu menu, Runnable onDone);

	void deleteMenu(UUID menuId, Runnable onDone);
}
