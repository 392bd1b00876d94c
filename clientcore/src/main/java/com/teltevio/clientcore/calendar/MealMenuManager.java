/*
 * Stores meal menus as JSON items through SqlExecutor, so each body runs on the database worker in
 * its own session and each callback runs on the UI thread. Saving turns each meal recipe's row id
 * into its recipe entity id. Loading looks each entity id back up as a meal recipe, drops the ones
 * no longer found, and orders the rest by course and then by their place in the menu.
 */
package com.teltevio.clientcore.calendar;

import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.ibatis.JsonItems;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.JsonItem;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.utils.ICallback;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the saved menus as JSON items (MEAL_MENU) in JSON_ITEMS. A menu names its recipes by their
 * entity id.
 */
public class MealMenuManager implements IMealMenuManager {

	/**
	 * Used only inside task bodies, where the worker thread's session is open, to map a recipe row
	 * id to its entity id.
	 */
	private final IRecipeDAO _recipeDAO;

	public MealMenuManager(IRecipeDAO recipeDAO) {
		_recipeDAO = recipeDAO;
	}

	@Override
	public void addMenu(String name, CalendarContent.MealContent mealContent, ICallback<MealMenu> callback) {
		SqlExecutor.run(() -> {
			MealMenu menu = new MealMenu();
			menu.setEntityId(UUID.randomUUID());
			menu.setName(name);
			for (MealRecipe mr : mealContent.getMealRecipes()) {
				// The menu keeps the course with the entity id, not the row id, so the saved JSON
				// names the recipe by its entity id.
				menu.getContent().add(new MealMenu.MealMenuRecipe(mr.getMealService(), _recipeDAO.getEntityIdFromId(mr.getIdRecipe())));
			}
			// updateMealMenu uses this same statement, and the MEAL_MENU item type is what
			// getMenus selects by.
			MyBatis.getSession().update("JsonItems.save", new JsonItem(menu, JsonItem.ItemType.MEAL_MENU));
			return menu;
		}, callback);
	}

	@Override
	public void getMenus(ICallback<List<MealMenu>> callback) {
		SqlExecutor.run(() -> JsonItems.load(JsonItem.ItemType.MEAL_MENU, MealMenu.class), callback);
	}

	/**
	 * The content is dated today and has no meal: a menu belongs to no day.
	 */
	@Override
	public void loadMealContentFromMenu(MealMenu menu, ICallback<CalendarContent.MealContent> callback) {
		SqlExecutor.run(() -> {
			LocalDate today = LocalDate.now();
			List<MealRecipe> mealRecipes = new ArrayList<>();
			for (MealMenu.MealMenuRecipe menuRecipe : menu.getContent()) {
				MealRecipe mr = MyBatis.getSession().selectOne("Calendar.selectRecipeOfEntity", menuRecipe.getRcpId());
				// A recipe deleted since the menu was saved is left out.
				if (mr != null) {
					mr.setDay(today);
					mr.setMealService(menuRecipe.getService());
					// ndx counts only the kept recipes, so with the second of three deleted the
					// two kept ones get ndx 0 and 1; it is the tie-break in the sort below.
					mr.setNdx(mealRecipes.size());
					mealRecipes.add(mr);
				}
			}
			// Example: service values 2, 1, 2 at ndx 0, 1, 2 sort to ndx 1, 0, 2, which puts the
			// lower course value first and keeps menu order within a course.
			mealRecipes.sort((mr1, mr2) -> mr1.getMealServiceVal() != mr2.getMealServiceVal()
					? mr1.getMealServiceVal() - mr2.getMealServiceVal() : mr1.getNdx() - mr2.getNdx());
			return new CalendarContent.MealContent(today, null, mealRecipes, null, null);
		}, callback);
	}

	@Override
	public void updateMealMenu(MealMenu menu, Runnable onDone) {
		SqlExecutor.run(() -> {
			MyBatis.getSession().update("JsonItems.save", new JsonItem(menu, JsonItem.ItemType.MEAL_MENU));
			return null;
		}, result -> onDone.run());
	}

	@Override
	public void deleteMenu(UUID menuId, Runnable onDone) {
		SqlExecutor.run(() -> {
			MyBatis.getSession().delete("JsonItems.deleteByEntityId", menuId);
			return null;
		}, result -> onDone.run());
	}
}
