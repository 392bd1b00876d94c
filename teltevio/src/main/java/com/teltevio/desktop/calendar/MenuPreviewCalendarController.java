/*
 * Implements the calendar controller contract for a read-only menu preview. It creates one
 * CalendarState in the constructor and hands back that same instance on every request. Every
 * loading, adding, moving, deleting, note, selection and menu operation has an empty body, so a
 * view can call any of them with no effect. Nothing in this class ever fills or changes the
 * state's calendar content.
 */
package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.desktop.calendar.views.MenuPreviewCalendarView;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

/**
 * The controller for the 'GhostView'. It get referenced but does nothing since the calendar is not interactive.
 */
public class MenuPreviewCalendarController implements ICalendarController
{
    /**
     * Created once in the constructor and never replaced, so every caller of getCalendarState sees
     * the same instance and its listeners stay attached.
     */
    private CalendarState _calendarState;

    // --------------------------------------------------------
    /**
     * Ctor.
     */
    public MenuPreviewCalendarController(MenuPreviewCalendarView calendarView)
    {
        _view = calendarView;
        // The state is built after the view reference is stored. The constructor does not touch
        // the view.
        _calendarState = new CalendarState();
    }

    @Override
    public CalendarState getCalendarState()
    {
        // Returns the instance created in the constructor, never a copy or a fresh state.
        return _calendarState;
    }

    @Override
    public void onRecipeDeleted(int idRecipe)
    {

    }

    /**
     * Empty on purpose: the state's calendar content is never set here, so a listener waiting for
     * it to change is not fired by this call.
     */
    @Override
    public void loadCalendarContent()
    {

    }

    /**
     * This overload and the other mutators below ignore all their arguments. Null dates, meals or
     * ids therefore pass without error or effect.
     */
    @Override
    public void addRecipeToCalendar(LocalDate dateToAdd, Meal meal)
    {

    }

    @Override
    public void addRecipeToCalendar(LocalDate dateToAdd, Meal meal, MealService mealService)
    {

    }

    @Override
    public void addRecipeToCalendar(LocalDate dateToAdd, Meal meal, MealService mealService, IRecipeForList recipe)
    {

    }

    @Override
    public void saveCalendarNote(LocalDate date, Meal meal, CalendarNote.NoteType noteType, String note)
    {

    }

    @Override
    public void selectRecipe(MealRecipe mealRecipe)
    {

    }

    /**
     * Both move overloads do nothing, so a drag ending on this preview changes no data.
     */
    @Override
    public void moveRecipe(UUID movedMealRecipeId, int toNdx, LocalDate toDate, Meal toMeal, MealService mealService)
    {

    }

    @Override
    public void moveRecipe(UUID movedMealRecipeId, LocalDate toDate, Meal toMeal)
    {

    }

    @Override
    public void deleteMealService(LocalDate day, Meal meal, MealService mealService)
    {

    }

    @Override
    public void changeMealService(LocalDate day, Meal meal, MealService originalMealService, MealService newMealService)
    {

    }

    @Override
    public void moveMealService(MealService movedService, LocalDate fromDate, Meal fromMeal, LocalDate toDate, Meal toMeal)
    {

    }

    @Override
    public void deleteMeal(LocalDate day, Meal meal)
    {

    }

    @Override
    public void moveNote(UUID draggedNoteId, LocalDate toDate, Meal toMeal)
    {

    }

    @Override
    public void deleteMealRecipe(MealRecipe mealRecipe)
    {

    }

    @Override
    public void openRecipesInWindows(List<MealRecipe> mealRecipe)
    {

    }


    /**
     * Saving a meal as a menu and adding a menu are also no-ops here.
     */
    @Override
    public void saveMealAsMenu(CalendarContent.MealContent mealToSave)
    {

    }

    @Override
    public void addMenuToCalendar(LocalDate date, Meal meal)
    {

    }



    /**
     * Assigned once in the constructor from its argument.
     */
    private MenuPreviewCalendarView _view;
}
