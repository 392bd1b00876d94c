/*
 * Read-only view of the calendar over a date range, built from the meal recipes and notes loaded
 * for it. The constructor sorts a copy of the recipes into calendar order once. getDayContent and
 * getMealContent filter that list and the notes into per-day, per-meal and per-course groups. The
 * index methods step through the same order for previous and next navigation.
 */
package com.teltevio.clientcore.calendar;

import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * What the calendar holds over a range of days: the recipes placed on meals and the meals' notes.
 */
public class CalendarContent {

	/**
	 * Calendar order: day, meal, course, then index in the course.
	 */
	static final Comparator<MealRecipe> RECIPE_ORDER = Comparator.comparing(MealRecipe::getDay)
			.thenComparing(MealRecipe::getMealVal)
			.thenComparing(MealRecipe::getMealServiceVal)
			.thenComparing(MealRecipe::getNdx);

	/**
	 * The range the recipes and notes were loaded for.
	 */
	private final DateRange _dateRange;

	private final List<MealRecipe> _mealRecipes;

	private final List<CalendarNote> _notes;

	public CalendarContent(DateRange dateRange, List<MealRecipe> mealRecipes, List<CalendarNote> notes) {
		_dateRange = dateRange;
		// The sort runs on a copy, so the caller's list keeps its order; every index used below
		// refers to this sorted copy.
		_mealRecipes = new ArrayList<>(mealRecipes);
		_mealRecipes.sort(RECIPE_ORDER);
		// Notes are kept as passed, unsorted and uncopied.
		_notes = notes;
	}

	public DateRange getDateRange() {
		return _dateRange;
	}

	public MealContent getMealContent(LocalDate day, Meal meal) {
		// Filtering the sorted list keeps the meal's recipes in calendar order, which MealContent
		// requires.
		List<MealRecipe> recipes = new ArrayList<>();
		for (MealRecipe mr : _mealRecipes) {
			if (mr.getDay().equals(day) && mr.getMeal() == meal) {
				recipes.add(mr);
			}
		}
		CalendarNote note = null;
		CalendarNote guests = null;
		// When several notes of one kind match the meal, the last one in the list is used.
		for (CalendarNote n : _notes) {
			if (n.getDay().equals(day) && n.getMeal() == meal) {
				if (n.getNoteType() == CalendarNote.NoteType.GUESTS) {
					guests = n;
				} else {
					note = n;
				}
			}
		}
		return new MealContent(day, meal, recipes, note, guests);
	}

	public DayContent getDayContent(LocalDate day) {
		// One MealContent for each Meal value, in Meal._values order, empty meals included.
		List<MealContent> mealContents = new ArrayList<>(Meal._values.length);
		for (Meal meal : Meal._values) {
			mealContents.add(getMealContent(day, meal));
		}
		return new DayContent(day, mealContents);
	}

	/**
	 * Position of the recipe (by entity id) among all recipes of the range, or -1.
	 */
	public int getIndexOfRecipe(MealRecipe mealRecipe) {
		if (mealRecipe == null) {
			return -1;
		}
		// A linear search by entity id, so another object with the same id is found too.
		for (int ndx = 0; ndx < _mealRecipes.size(); ndx++) {
			if (_mealRecipes.get(ndx).getEntityId().equals(mealRecipe.getEntityId())) {
				return ndx;
			}
		}
		return -1;
	}

	public int getRecipeCount() {
		return _mealRecipes.size();
	}

	/**
	 * The recipe after this one in calendar order, or null at the end.
	 */
	public MealRecipe getNextRecipeOf(MealRecipe mealRecipe) {
		int ndx = getIndexOfRecipe(mealRecipe);
		// Example: with 3 recipes, index 2 gives null and index 0 gives the one at 1; an unknown
		// recipe (-1) also gives null.
		return ndx == -1 || ndx + 1 >= _mealRecipes.size() ? null : _mealRecipes.get(ndx + 1);
	}

	/**
	 * The recipe before this one in calendar order, or null at the start.
	 */
	public MealRecipe getPreviousRecipeOf(MealRecipe mealRecipe) {
		int ndx = getIndexOfRecipe(mealRecipe);
		// ndx <= 0 covers both the first recipe and a recipe that is not found.
		return ndx <= 0 ? null : _mealRecipes.get(ndx - 1);
	}

	/**
	 * The meals of one day, one MealContent for each Meal value.
	 */
	public static class DayContent {

		private final LocalDate _day;

		private final List<MealContent> _mealContents;

		DayContent(LocalDate day, List<MealContent> mealContents) {
			_day = day;
			_mealContents = mealContents;
		}

		public LocalDate getDay() {
			return _day;
		}

		/**
		 * A day is empty when none of its meals holds a recipe, a note with content or guests with
		 * content.
		 */
		public boolean isEmpty() {
			return getNonEmptyMealContent().isEmpty();
		}

		public List<MealContent> getNonEmptyMealContent() {
			List<MealContent> nonEmpty = new ArrayList<>();
			for (MealContent mc : _mealContents) {
				if (!mc.isEmpty()) {
					nonEmpty.add(mc);
				}
			}
			return nonEmpty;
		}
	}

	/**
	 * One meal of one day: its recipes, grouped by course, with its note and its guests note.
	 */
	public static class MealContent {

		private final LocalDate _date;

		private final Meal _meal;

		private final List<MealRecipe> _mealRecipes;

		private final List<MealServiceContent> _mealServiceContents;

		private final CalendarNote _calendarNote;

		private final CalendarNote _guests;

		/**
		 * The recipes must be in calendar order. A missing note or guests note is replaced by an
		 * empty one.
		 */
		public MealContent(LocalDate date, Meal meal, List<MealRecipe> mealRecipes, CalendarNote calendarNote, CalendarNote guests) {
			_date = date;
			_meal = meal;
			_mealRecipes = mealRecipes;
			// Every meal thus has a note and a guests object even when none is stored; the
			// placeholders are built with null text.
			_calendarNote = calendarNote != null ? calendarNote : new CalendarNote(date, meal, CalendarNote.NoteType.GENERIC_NOTE, null);
			_guests = guests != null ? guests : new CalendarNote(date, meal, CalendarNote.NoteType.GUESTS, null);
			_mealServiceContents = new ArrayList<>();
			// Courses are scanned in MealService._values order, and only a course with recipes
			// gets a MealServiceContent; each keeps the recipes in the order given.
			for (MealService service : MealService._values) {
				List<MealRecipe> serviceRecipes = new ArrayList<>();
				for (MealRecipe mr : mealRecipes) {
					if (mr.getMealService() == service) {
						serviceRecipes.add(mr);
					}
				}
				if (!serviceRecipes.isEmpty()) {
					_mealServiceContents.add(new MealServiceContent(date, meal, service, serviceRecipes));
				}
			}
		}

		public LocalDate getDate() {
			return _date;
		}

		public Meal getMeal() {
			return _meal;
		}

		/**
		 * The courses that hold recipes, in course order.
		 */
		public List<MealServiceContent> getMealServiceContents() {
			return _mealServiceContents;
		}

		public List<MealRecipe> getMealRecipes() {
			return _mealRecipes;
		}

		public CalendarNote getCalendarNote() {
			return _calendarNote;
		}

		public CalendarNote getGuests() {
			return _guests;
		}

		public boolean isEmpty() {
			// Placeholder notes count as empty here only if getHasContent reports no content for
			// them.
			return _mealRecipes.isEmpty() && !_calendarNote.getHasContent() && !_guests.getHasContent();
		}

		/**
		 * Matches by entity id only.
		 */
		public boolean contain(UUID mealRecipeId) {
			for (MealRecipe mr : _mealRecipes) {
				if (mr.getEntityId().equals(mealRecipeId)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The recipes of one course of one meal, in the order MealContent passed them.
	 */
	public static class MealServiceContent {

		private final LocalDate _date;

		private final Meal _parentMeal;

		private final MealService _mealService;

		private final List<MealRecipe> _mealRecipes;

		MealServiceContent(LocalDate date, Meal parentMeal, MealService mealService, List<MealRecipe> mealRecipes) {
			_date = date;
			_parentMeal = parentMeal;
			_mealService = mealService;
			_mealRecipes = mealRecipes;
		}

		public LocalDate getDate() {
			return _date;
		}

		public Meal getParentMeal() {
			return _parentMeal;
		}

		public MealService getMealService() {
			return _mealService;
		}

		public List<MealRecipe> getMealRecipes() {
			return _mealRecipes;
		}
	}
}
