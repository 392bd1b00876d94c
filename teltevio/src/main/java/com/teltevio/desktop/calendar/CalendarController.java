package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.ICalendarManager;
import com.teltevio.clientcore.data.SqlExecutor;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.commons.items.CalendarNote;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.calendar.views.CalendarView;
import com.teltevio.desktop.calendar.views.RecipeSelectorForCalendarDialog;
import com.teltevio.desktop.calendar.views.SaveMealAsMenuDialog;
import com.teltevio.desktop.calendar.views.SelectMenuDialog;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.rcpbrowser.viewer.WindowRecipeView;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.util.concurrent.AtomicDouble;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javafx.application.Platform;

/**
 * Class controlling the calendar.
 */
public class CalendarController implements ICalendarController {
    private CalendarView _calendarView;
    private CalendarState _calendarState;
    private ICalendarManager _calendarManager;

    public CalendarController(CalendarView calendarView) {
        _calendarView = calendarView;
        _calendarState = new CalendarState();
        // The initial range is set before the listener is attached, so building the controller
        // does not load any content.
        _calendarState.setDateRange(calendarView.createDateRange(LocalDate.now()));
        _calendarManager = AppComponents.getCalendarManager();
        // Reloads only when a collection is open and the range really changed; an equal range set
        // again does not trigger a second load.
        _calendarState.dateRangeProperty().addListener((observable, oldDateRange, newDateRange) -> {
            if (!AppComponents.getCollectionManager().isCollectionOpen())
                return;
            if (newDateRange.isSameRange(oldDateRange))
                return;
            _calendarManager.loadCalendarContent(newDateRange, _calendarState::setCalendarContent);
        });
    }

    @Override
    public CalendarState getCalendarState() {
        return _calendarState;
    }

    /**
     * Load calendar content.<br/>
     * Loads the current calendar state dates range
     */
    @Override
    public void loadCalendarContent() {
        // Does nothing when no collection is open, so every change callback below is a no-op in
        // that state.
        if (AppComponents.getCollectionManager().isCollectionOpen())
            _calendarManager.loadCalendarContent(_calendarState.getDateRange(), _calendarState::setCalendarContent);
    }

    /**
     * This methods shows a dialog for selection of a recipe to add to the specified date
     * @param day The day to which to add the recipe to
     * @param meal The meal to which to add the recipe to
     */
    @Override
    public void addRecipeToCalendar(LocalDate day, Meal meal) {
        // This overload always puts the chosen recipe into the main course service.
        RecipeSelectorForCalendarDialog dlg = new RecipeSelectorForCalendarDialog(MainApp.get().getPrimaryStage(), null);
        if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
            RecipeForList selectedRecipe = dlg.getSelectedRecipe();
            addRecipeToCalendar(day, meal, MealService.MAIN_COURSE, selectedRecipe);
        }
    }

    /**
     * Adds a recipe to the meal service specified
     * @param day The day to which to add the recipe to
     * @param meal The meal to which to add the recipe to
     * @param mealService The parent meal service
     */
    @Override
    public void addRecipeToCalendar(LocalDate day, Meal meal, MealService mealService) {
        RecipeSelectorForCalendarDialog dlg = new RecipeSelectorForCalendarDialog(MainApp.get().getPrimaryStage(), null);
        if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
            RecipeForList selectedRecipe = dlg.getSelectedRecipe();
            addRecipeToCalendar(day, meal, mealService, selectedRecipe);
        }
    }

    /**
     * Adds a recipe to the MealService specified
     * @param day The day to which to add the recipe to
     * @param meal The meal to which to add the recipe to
     * @param mealService The parent meal service
     * @param recipeForList The recipe to add
     */
    @Override
    public void addRecipeToCalendar(LocalDate day, Meal meal, MealService mealService, IRecipeForList recipeForList) {
        MealRecipe mealRecipe = new MealRecipe(recipeForList, day, meal, mealService, Integer.MAX_VALUE);
        // After each change the whole visible range is reloaded rather than patching the state in
        // place; the other edit methods follow the same pattern.
        _calendarManager.addMealRecipe(mealRecipe, value -> loadCalendarContent());
    }

    /**
     * Saves a note to the calendar
     * @param date The date to which to save the note
     * @param meal The meal
     * @param noteType The note type
     * @param noteText The note
     */
    @Override
    public void saveCalendarNote(LocalDate date, Meal meal, CalendarNote.NoteType noteType, String noteText) {
        _calendarManager.saveCalendarNote(date, meal, noteType, noteText, note -> loadCalendarContent());
    }

    /**
     * Sets the currently selected recipe
     * @param mealRecipe The recipe to select
     */
    @Override
    public void selectRecipe(MealRecipe mealRecipe) {
        _calendarState.setSelectedRecipe(mealRecipe);
    }

    /**
     * Moves a MealRecipe
     * @param movedMealRecipeId The MealRecipe to move
     * @param toNdx The index to insert the MealRecipe at
     * @param toDay The date the MealRecipe was moved to
     * @param toMeal The meal the MealRecipe was moved to
     * @param toMealService The mealService the MealRecipe was moved to
     */
    @Override
    public void moveRecipe(UUID movedMealRecipeId, int toNdx, LocalDate toDay, Meal toMeal, MealService toMealService) {
        _calendarManager.updateMealRecipe(movedMealRecipeId, toNdx, toDay, toMeal, toMealService, value -> loadCalendarContent());
    }

    /**
     * Moves a MealRecipe
     * @param movedMealRecipeId The MealRecipe to move
     * @param toDay The date the MealRecipe was moved to
     * @param toMeal The meal the MealRecipe was moved to
     */
    @Override
    public void moveRecipe(UUID movedMealRecipeId, LocalDate toDay, Meal toMeal) {
        _calendarManager.updateMealRecipe(movedMealRecipeId, toDay, toMeal, value -> loadCalendarContent());
    }

    /**
     * Deletes the meal service at the specified coordinates.
     * @param day Day of the meal service
     * @param meal Meal of the meal service
     * @param mealService The meal service to delete
     */
    @Override
    public void deleteMealService(LocalDate day, Meal meal, MealService mealService) {
        _calendarManager.deleteMealService(day, meal, mealService, value -> loadCalendarContent());
    }

    /**
     * Changes the specified mealService
     * @param day Day of the meal service to change
     * @param meal The meal service meal
     * @param mealService The meal service to change
     * @param newService The service to rename to
     */
    @Override
    public void changeMealService(LocalDate day, Meal meal, MealService mealService, MealService newService) {
        _calendarManager.changeMealService(day, meal, mealService, newService, value -> loadCalendarContent());
    }

    /**
     * Moves a mealservice.
     * @param movedService The service to move
     * @param fromDate The date the meal service was moved from
     * @param fromMeal The meal the meal service was moved from
     * @param toDate The date the meal service was moved to
     * @param toMeal The meal the meal service was moved to
     */
    @Override
    public void moveMealService(MealService movedService, LocalDate fromDate, Meal fromMeal, LocalDate toDate, Meal toMeal) {
        _calendarManager.moveMealService(movedService, fromDate, fromMeal, toDate, toMeal, value -> loadCalendarContent());
    }

    /**
     * Deletes entire meal.
     * @param day The day of the meal
     * @param meal The meal
     */
    @Override
    public void deleteMeal(LocalDate day, Meal meal) {
        _calendarManager.deleteMeal(day, meal, value -> loadCalendarContent());
    }

    /**
     * Moves a CalendarNote
     * @param movedNoteId The moved note to move
     * @param toDate The date the note was moved to
     * @param toMeal The meal the note was moved to
     */
    @Override
    public void moveNote(UUID movedNoteId, LocalDate toDate, Meal toMeal) {
        _calendarManager.moveNote(movedNoteId, toDate, toMeal, value -> loadCalendarContent());
    }

    @Override
    public void deleteMealRecipe(MealRecipe recipe) {
        _calendarManager.deleteMealRecipe(recipe.getEntityId(), value -> loadCalendarContent());
    }

    @Override
    public void openRecipesInWindows(List<MealRecipe> mealRecipes) {
        // Recipes are loaded on the background executor, while each window is created on the FX
        // thread through runLater. An empty list opens no window.
        SqlExecutor.run(() -> {
            IRecipeManager rcpManager = AppComponents.getRecipeManager();
            // These are atomic holders because the runLater lambdas cannot reassign captured
            // locals, and the first lambda's result must carry over to the later ones.
            AtomicDouble previousWindowX = new AtomicDouble(-1.0);
            AtomicDouble windowXOffset = new AtomicDouble(0.0);
            // The screen width is read once, before any window exists.
            double screenWidth = UIUtils.getAppScreenResolution().getWidth();
            for (MealRecipe mr : mealRecipes) {
                Recipe r = rcpManager.loadRecipe(mr.getIdRecipe());
                Platform.runLater(() -> {
                    WindowRecipeView w = new WindowRecipeView(r);
                    w.display();
                    double winWidth = w.getWidth();
                    double winX;
                    // -1.0 marks that no window is placed yet; a placed window never gets -1.0,
                    // since its X is either positive or forced to 0.
                    if (previousWindowX.get() == -1.0) {
                        // first window: center the row of windows, or overlap them if they don't fit on screen
                        double sumOfWindowsWidth = winWidth * mealRecipes.size();
                        // If the windows fit, the row is centred. Example: screen 1920, windows
                        // 600 wide, 3 recipes: sum 1800, first X 60, step 600, so X is 60, 660,
                        // 1260.
                        winX = (screenWidth - sumOfWindowsWidth) / 2.0;
                        if (winX > 0.0) {
                            // The step comes from the first window's width, so every later window
                            // is spaced as if it had that same width.
                            windowXOffset.set(winWidth);
                        } else {
                            // If they don't fit, the row is spread from 0 to the screen's right
                            // edge. Example: screen 1920, windows 800 wide, 3 recipes: excess 480,
                            // step 800 - 240 = 560, so X is 0, 560, 1120 and the last one ends at
                            // 1920.
                            double excessWidth = sumOfWindowsWidth - screenWidth;
                            windowXOffset.set(winWidth - (excessWidth / (mealRecipes.size() - 1)));
                            winX = 0.0;
                        }
                        previousWindowX.set(winX);
                    } else {
                        // Each later window is placed one step to the right of the previous one;
                        // this relies on runLater running tasks in the order they were posted.
                        winX = previousWindowX.addAndGet(windowXOffset.get());
                    }
                    w.setX(winX);
                });
                Thread.sleep(100);
            }
            return null;
        }, result -> {

        });
    }

    @Override
    public void saveMealAsMenu(CalendarContent.MealContent mealContent) {
        SaveMealAsMenuDialog dlg = new SaveMealAsMenuDialog(_calendarView);
        if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
            String menuName = dlg.getMenuName();
            AppComponents.getMealMenuManager().addMenu(menuName, mealContent, menu -> {

            });
        }
    }

    @Override
    public void addMenuToCalendar(LocalDate date, Meal meal) {
        // This dialog is owned by the calendar view's window, whereas the recipe selector is owned
        // by the primary stage.
        SelectMenuDialog dlg = new SelectMenuDialog(_calendarView.getScene().getWindow());
        if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
            MealMenu menu = dlg.getSelectedMenu();
            _calendarManager.addMenuToCalendar(menu, date, meal, value -> loadCalendarContent());
        }
    }

    /**
     * Called when a recipe is deleted from the collection
     * @param recipeId The id of the deleted recipe
     */
    @Override
    public void onRecipeDeleted(int recipeId) {
        MealRecipe mealRecipe = getCalendarState().getSelectedRecipe();
        // Clears the selection only when it points to the deleted recipe. The reload runs in
        // either case, because calendar entries may reference that recipe.
        if (mealRecipe != null && recipeId == mealRecipe.getIdRecipe())
            getCalendarState().setSelectedRecipe(null);
        loadCalendarContent();
    }
}
