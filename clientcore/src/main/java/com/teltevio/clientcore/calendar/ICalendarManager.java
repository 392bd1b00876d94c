package com.teltevio.clientcore.calendar;

import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.utils.ICallback;

import java.time.LocalDate;
import java.util.UUID;

/**
 * The meal calendar: recipes placed on meals and the meals' notes. Every call runs in the
 * background and calls back on the UI thread.
 */
public interface ICalendarManager {

	void loadCalendarContent(DateRange dateRange, ICallback<CalendarContent> callback);

	/**
	 * Adds the recipe to its day, meal and course at its index; an index past the end appends it.
	 */
	void addMealRecipe(MealRecipe mealRecipe, ICallback<MealRecipe> callback);

	/**
	 * Sets the text of the meal's note of that type; an empty text removes the note.
	 */
	void saveCalendarNote(LocalDate day, Meal meal, CalendarNote.NoteType noteType, String noteText, ICallback<CalendarNote> callback);

	/**
	 * Moves the recipe to the given course of a meal, at the given index (past the end: appended).
	 */
	void updateMealRecipe(UUID mealRecipeId, int toNdx, LocalDate toDay, Meal toMeal, MealService toMealService, ICallback<Void> callback);

	/**
	 * Moves the recipe to another meal, keeping its course; it goes last in that course.
	 */
	void updateMealRecipe(UUID mealRecipeId, LocalDate toDay, Meal toMeal, ICallback<Void> callback);

	void deleteMealService(LocalDate day, Meal meal, MealService mealService, ICallback<Void> callback);

	void changeMealService(LocalDate day, Meal meal, MealService mealService, MealService newService, ICallback<Void> callback);

	void moveMealService(MealService mealService, LocalDate fromDate, Meal fromMeal, LocalDate toDate, Meal toMeal, ICallback<Void> callback);

	/**
	 * Removes the meal's recipes, note and guests.
	 */
	void deleteMeal(LocalDate day, Meal meal, ICallback<Void> callback);

	/**
	 * Moves a note or a guests note to another meal, replacing the one of the same type there.
	 */
	void moveNote(UUID noteId, LocalDate toDate, Meal toMeal, ICallback<Void> callback);

	void deleteMealRecipe(UUID mealRecipeId, ICallback<Void> callback);

	/**
	 * Appends the menu's recipes to the meal, each in its course.
	 */
	void addMenuToCalendar(MealMenu menu, LocalDate day, Meal meal, ICallback<Void> callback);
}
