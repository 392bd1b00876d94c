/*
 * Shows the recipe selected in the calendar module in a pager with its own toolbar, navigation
 * pane and optional grocery-list editor. displayRecipe loads the state's selected recipe, and
 * updateNavPane places the navigation pane at that recipe's index among the calendar's recipes.
 * The pane is hidden when there is no content or the recipe is not found. The viewer registers
 * with the application event bus in its constructor. It responds to module switches by stopping or
 * restarting the grocery editor's autosave, and to recipe saves by reloading the displayed recipe.
 * Grocery mode and viewer visibility are read from and written to the shared calendar module
 * state.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.desktop.DesktopAppEvents;
import com.teltevio.desktop.calendar.CalendarModuleController;
import com.teltevio.desktop.calendar.CalendarModuleState;
import com.teltevio.desktop.calendar.CalendarState;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.grocery.GroceryListEditorController;
import com.teltevio.desktop.grocery.GroceryListEditorPane;
import com.teltevio.desktop.rcpbrowser.viewer.AbstractRecipeViewPager;
import com.teltevio.desktop.rcpbrowser.viewer.DefaultRecipeLayout;
import com.teltevio.desktop.rcpbrowser.viewer.RecipeToolbar;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.Action;

/**
 * Implementor of the {@link AbstractRecipeViewPager} for the Calendar module
 *
 */
public class CalendarRecipeViewer extends AbstractRecipeViewPager
{

    // --------------------------------------------------------
    /**
     * Ctor.
     */
    public CalendarRecipeViewer(CalendarModuleState calendarModuleState, CalendarModuleController.CalendarModuleActions moduleActions)
    {
        _calendarModuleState = calendarModuleState;
        _moduleActions = moduleActions;
        _calendarRecipeNavPane = new NavigationPane();
        // State, actions and the navigation pane are all assigned before initLayout runs. Any
        // overridden method the layout calls therefore sees them non-null.
        this.initLayout(true);

        // Registration routes the module-change and recipe-saved events to the @Subscribe methods
        // below.
        AppComponents.getAppEventBus().register(this);
    }

    @Override
    protected DefaultRecipeLayout createRecipeLayout()
    {
        return new DefaultRecipeLayout();
    }

    @Override
    protected RecipeToolbar getRecipeToolbar()
    {
        // Built on first request and then cached, so every caller gets the same toolbar and the
        // same grocery toggle. CalendarModuleView binds to that toggle.
        if (_recipeToolbar == null)
        {
            _recipeToolbar = new RecipeToolbar(new RecipeToolbar.RecipeToolbarActionProvider()
            {
                @Override
                public boolean showAddToCalendarAction()
                {
                    // The calendar view hides add-to-calendar, so its action below is null, and
                    // shows add-to-grocery.
                    return false;
                }

                @Override
                public boolean showAddToGroceryAction()
                {
                    return true;
                }

                @Override
                public Action getEditAction()
                {
                    // Looked up from the module actions on each call rather than captured once.
                    return _moduleActions._recipeActions.getEditRecipeAction();
                }

                @Override
                public Action getAddToCalendarAction()
                {
                    return null;
                }

                @Override
                public List<MenuItem> getOtherActions()
                {
                    return _moduleActions._recipeActions.createSecondaryActionsMenu();
                }

                @Override
                public NavigationPane getNavigationPane()
                {
                    return _calendarRecipeNavPane;
                }
            });
        }

        return _recipeToolbar;
    }

    public NavigationPane getCalendarRecipeNavPane()
    {
        return _calendarRecipeNavPane;
    }

    public void displayRecipe(CalendarState calendarState)
    {
        MealRecipe selectedRecipe = calendarState.getSelectedRecipe();
        // With no selection, the recipe shown earlier stays loaded and only the navigation pane is
        // updated.
        if (selectedRecipe != null)
        {
            this._recipeLoader.loadRecipe(selectedRecipe.getIdRecipe());
        }

        updateNavPane(calendarState);
    }

    public void updateNavPane(CalendarState calendarState)
    {
        if (!calendarState.hasContent())
        {
            _calendarRecipeNavPane.setVisible(false);
            return;
        }

        MealRecipe selectedRecipe = calendarState.getSelectedRecipe();
        int ndx = calendarState.getCalendarContent().getIndexOfRecipe(selectedRecipe);
        // An index of -1 means the selected recipe is not in the content and hides the pane.
        // Otherwise the pane shows that position out of the recipe count, for example index 2 of 5
        // recipes.
        _calendarRecipeNavPane.setVisible(ndx != -1);
        if (_calendarRecipeNavPane.isVisible())
        {
            _calendarRecipeNavPane.setCurrentPageNdx(ndx, calendarState.getCalendarContent().getRecipeCount());
        }
    }

    @Override
    protected boolean isGroceryModeEnabled()
    {
        return _calendarModuleState.getGroceryListShowing();
    }

    @Override
    protected GroceryListEditorPane createGroceryEditorPane()
    {
        // Closing the editor clears the grocery flag in the module state. Through the binding in
        // CalendarModuleView, that also deselects the toolbar toggle.
        Runnable closeEditorHandler = () -> _calendarModuleState.setGroceryListShowing(false);
        // Kept in a field so the module-change handlers can reach its autosave. Until this pane is
        // created, those handlers return early.
        _groceryListEditorController = new GroceryListEditorController(closeEditorHandler);
        return new GroceryListEditorPane(_groceryListEditorController, true, true, true);
    }

    @Override
    protected void onCloseViewerButtonClicked()
    {
        _calendarModuleState.setRecipeViewerShowing(false);
    }

    @Subscribe
    public void onAppModuleChanged(DesktopAppEvents.BeforeModuleChangeEvent event)
    {
        if (_groceryListEditorController == null)
        {
            return;
        }
        // Autosave stops only when the module being closed is the calendar module.
        if (event.getClosingModule() instanceof CalendarModuleController)
        {
            _groceryListEditorController.stopAutoSave();
        }
    }

    @Subscribe
    public void onAppModuleChanged(DesktopAppEvents.AfterModuleOpenedEvent event)
    {
        if (_groceryListEditorController == null)
        {
            return;
        }
        if (event.getOpeningModule() instanceof CalendarModuleController)
        {
            // The list is reloaded before autosave restarts, so autosave resumes on freshly loaded
            // data.
            _groceryListEditorController.loadGroceryList();
            _groceryListEditorController.startAutoSaveIfNeeded();
        }
    }

    @Subscribe
    public void onRecipeSavedEvent(RecipeManager.RecipeSavedEvent event)
    {
        // Only a save of the recipe currently displayed triggers a reload, and only while a recipe
        // is shown.
        if ((this._recipe != null) && (event._recipe.getId() == this._recipe.getId()))
        {
            this._recipeLoader.loadRecipe(event._recipe.getId());
        }
    }

    private final NavigationPane   _calendarRecipeNavPane;
    private       RecipeToolbar    _recipeToolbar;
    private GroceryListEditorController _groceryListEditorController;
    private final CalendarModuleState _calendarModuleState;
    private final CalendarModuleController.CalendarModuleActions _moduleActions;
}
