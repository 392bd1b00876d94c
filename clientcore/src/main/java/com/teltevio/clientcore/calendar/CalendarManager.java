/*
 * Implements the meal calendar over MyBatis. Each public method runs its statements through
 * SqlExecutor.run, which hands the result to the callback. Every placement, move or insertion goes
 * through insertIntoService, which reloads the target course, puts the recipe in the list and
 * rewrites NDX for every recipe there, so the target course always ends numbered 0..n-1. The
 * course a recipe leaves is not renumbered; its remaining NDX values keep their relative order.
 */
package com.teltevio.clientcore.calendar;

import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.utils.ICallback;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;

/**
 * Keeps the meal calendar in MEALS_RECIPES and CALENDAR_NOTES (statements of CalendarMapper.xml).
 * Within a course the recipes are ordered by NDX.
 */
public class CalendarManager implements ICalendarManager {

	@Override
	public void loadCalendarContent(DateRange dateRange, ICallback<CalendarContent> callback) {
		SqlExecutor.run(() -> {
			// Both queries take the same from and to bounds; CalendarContent does the sorting and
			// grouping.
			Map<String, Object> range = Map.of("from", dateRange.getFrom(), "to", dateRange.getTo());
			List<MealRecipe> mealRecipes = db().selectList("Calendar.selectMealRecipes", range);
			List<CalendarNote> notes = db().selectList("Calendar.selectNotes", range);
			return new CalendarContent(dateRange, mealRecipes, notes);
		}, callback);
	}

	@Override
	public void addMealRecipe(MealRecipe mealRecipe, ICallback<MealRecipe> callback) {
		SqlExecutor.run(() -> {
			// The new recipe's own NDX is the wanted position, and isNew makes insertIntoService
			// insert its row rather than update it.
			insertIntoService(mealRecipe, mealRecipe.getNdx(), true);
			return mealRecipe;
		}, callback);
	}

	@Override
	public void saveCalendarNote(LocalDate day, Meal meal, CalendarNote.NoteType noteType, String noteText, ICallback<CalendarNote> callback) {
		SqlExecutor.run(() -> {
			CalendarNote note = db().selectOne("Calendar.selectMealNote",
					Map.of("day", day, "meal", meal.getVal(), "noteType", noteType.getVal()));
			// A null or empty text deletes any stored note and passes null to the callback; text
			// made only of spaces is kept.
			if (StringUtils.isEmpty(noteText)) {
				if (note != null) {
					db().delete("Calendar.deleteNote", note.getEntityId());
				}
				return null;
			}
			if (note == null) {
				note = new CalendarNote(day, meal, noteType, noteText);
				// A new note gets a random UUID before it is inserted.
				note.setEntityId(UUID.randomUUID());
				db().insert("Calendar.insertNote", note);
			} else {
				note.setNote(noteText);
				db().update("Calendar.updateNote", note);
			}
			return note;
		}, callback);
	}

	@Override
	public void updateMealRecipe(UUID mealRecipeId, int toNdx, LocalDate toDay, Meal toMeal, MealService toMealService, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			// Loads the stored row, changes its placement, then puts it in the target course at
			// toNdx as an update.
			MealRecipe mealRecipe = db().selectOne("Calendar.selectMealRecipe", mealRecipeId);
			mealRecipe.setDay(toDay);
			mealRecipe.setMeal(toMeal);
			mealRecipe.setMealService(toMealService);
			insertIntoService(mealRecipe, toNdx, false);
			return null;
		}, callback);
	}

	@Override
	public void updateMealRecipe(UUID mealRecipeId, LocalDate toDay, Meal toMeal, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			MealRecipe mealRecipe = db().selectOne("Calendar.selectMealRecipe", mealRecipeId);
			mealRecipe.setDay(toDay);
			mealRecipe.setMeal(toMeal);
			// Integer.MAX_VALUE is clamped to the list size in insertIntoService, so the recipe
			// goes last in its unchanged course.
			insertIntoService(mealRecipe, Integer.MAX_VALUE, false);
			return null;
		}, callback);
	}

	@Override
	public void deleteMealService(LocalDate day, Meal meal, MealService mealService, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			// One statement removes the whole course; other courses of the meal keep their NDX
			// values.
			db().delete("Calendar.deleteMealServiceRecipes", Map.of("day", day, "meal", meal.getVal(), "mealService", mealService.getVal()));
			return null;
		}, callback);
	}

	@Override
	public void changeMealService(LocalDate day, Meal meal, MealService mealService, MealService newService, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			// Same day and meal with a new course: the recipes are appended after those already in
			// newService, one by one, in the order the select returns them.
			moveServiceRecipes(day, meal, mealService, day, meal, newService);
			return null;
		}, callback);
	}

	@Override
	public void moveMealService(MealService mealService, LocalDate fromDate, Meal fromMeal, LocalDate toDate, Meal toMeal, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			moveServiceRecipes(fromDate, fromMeal, mealService, toDate, toMeal, mealService);
			return null;
		}, callback);
	}

	@Override
	public void deleteMeal(LocalDate day, Meal meal, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			Map<String, Object> params = Map.of("day", day, "meal", meal.getVal());
			db().delete("Calendar.deleteMealRecipesOfMeal", params);
			db().delete("Calendar.deleteNotesOfMeal", params);
			return null;
		}, callback);
	}

	@Override
	public void moveNote(UUID noteId, LocalDate toDate, Meal toMeal, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			CalendarNote note = db().selectOne("Calendar.selectNote", noteId);
			CalendarNote target = db().selectOne("Calendar.selectMealNote",
					Map.of("day", toDate, "meal", toMeal.getVal(), "noteType", note.getNoteTypeVal()));
			// The id check handles a note moved onto its own meal, where the target is the note
			// itself and is just rewritten. Otherwise the texts are joined with a newline; for
			// example "Salad" plus "Soup" gives "Salad\nSoup", and the moved note's row is
			// deleted.
			if (target != null && !target.getEntityId().equals(noteId)) {
				// The meal already has a note of this type: the moved text is added to it.
				target.setNote(target.getNote() + "\n" + note.getNote());
				db().update("Calendar.updateNote", target);
				db().delete("Calendar.deleteNote", noteId);
			} else {
				note.setDay(toDate);
				note.setMeal(toMeal);
				db().update("Calendar.updateNote", note);
			}
			return null;
		}, callback);
	}

	@Override
	public void deleteMealRecipe(UUID mealRecipeId, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			db().delete("Calendar.deleteMealRecipe", mealRecipeId);
			return null;
		}, callback);
	}

	@Override
	public void addMenuToCalendar(MealMenu menu, LocalDate day, Meal meal, ICallback<Void> callback) {
		SqlExecutor.run(() -> {
			for (MealMenu.MealMenuRecipe menuRecipe : menu.getContent()) {
				// The recipe id of each menu entry is looked up, and a null result skips that
				// entry.
				MealRecipe mealRecipe = db().selectOne("Calendar.selectRecipeOfEntity", menuRecipe.getRcpId());
				// A recipe deleted since the menu was saved is left out.
				if (mealRecipe != null) {
					mealRecipe.setDay(day);
					mealRecipe.setMeal(meal);
					mealRecipe.setMealService(menuRecipe.getService());
					// Each recipe goes last in its own course and is inserted as a new row.
					insertIntoService(mealRecipe, Integer.MAX_VALUE, true);
				}
			}
			return null;
		}, callback);
	}

	/**
	 * Puts the recipe at toNdx (past the end: last) among the recipes of its day, meal and course,
	 * and renumbers that course.
	 */
	private static void insertIntoService(MealRecipe mealRecipe, int toNdx, boolean isNew) {
		// Loads the current recipes of the target day, meal and course.
		List<MealRecipe> serviceRecipes = db().selectList("Calendar.selectMealServiceRecipes", Map.of("day", mealRecipe.getDay(),
				"meal", mealRecipe.getMealVal(), "mealService", mealRecipe.getMealServiceVal()));
		// Drops the recipe's own row if it is already in this course, so a move within a course
		// does not count it twice.
		serviceRecipes.removeIf(mr -> mr.getEntityId().equals(mealRecipe.getEntityId()));
		// toNdx is clamped to 0..size. Example: course [A, B, C], moving C to 0: removal gives [A,
		// B], insertion gives [C, A, B], renumbered 0, 1, 2; a toNdx of 99 would give index 2, the
		// end.
		serviceRecipes.add(Math.min(Math.max(toNdx, 0), serviceRecipes.size()), mealRecipe);
		for (int ndx = 0; ndx < serviceRecipes.size(); ndx++) {
			MealRecipe mr = serviceRecipes.get(ndx);
			mr.setNdx(ndx);
			// Identity comparison picks out the passed object, so only a new recipe is inserted;
			// every other row, a moved one included, is updated with its new NDX.
			if (isNew && mr == mealRecipe) {
				db().insert("Calendar.insertMealRecipe", mr);
			} else {
				db().update("Calendar.updateMealRecipe", mr);
			}
		}
	}

	/**
	 * Moves the recipes of a course to a course of another (or the same) meal, after the recipes
	 * already there.
	 */
	private static void moveServiceRecipes(LocalDate fromDay, Meal fromMeal, MealService fromService, LocalDate toDay, Meal toMeal, MealService toService) {
		// The source list is read once before the loop, and each recipe is appended after those
		// already in the target, including the ones moved before it.
		List<MealRecipe> moved = db().selectList("Calendar.selectMealServiceRecipes",
				Map.of("day", fromDay, "meal", fromMeal.getVal(), "mealService", fromService.getVal()));
		for (MealRecipe mr : moved) {
			mr.setDay(toDay);
			mr.setMeal(toMeal);
			mr.setMealService(toService);
			insertIntoService(mr, Integer.MAX_VALUE, false);
		}
	}

	/**
	 * Every statement in this class goes through the session MyBatis.getSession() returns.
	 */
	private static SqlSession db() {
		return MyBatis.getSession();
	}
}
