/*
 * Shows a selected recipe inside the recipe browser and switches between the recipe view and a
 * grocery-list editor. The switch follows the grocery-list "showing" flag in the recipe browser
 * controller's state. It supplies the base pager with a recipe layout, a lazily built toolbar and
 * a grocery editor pane. It listens on both event buses to reload the recipe when the selection
 * changes or the shown recipe is saved. It also pauses the grocery editor's autosave while the
 * recipe browser module is closed and resumes it when the module reopens.
 */
package com.teltevio.desktop.rcpbrowser.viewer;

import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.DesktopAppEvents;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.NavigationPane;
import com.teltevio.desktop.grocery.GroceryListEditorController;
import com.teltevio.desktop.grocery.GroceryListEditorPane;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserAppModule;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserEvents;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;

public class BrowserRecipeViewPager extends AbstractRecipeViewPager {

    /**
     * Both toolbar fields stay null until the first getRecipeToolbar call creates them together.
     */
    private RecipeToolbar _recipeToolbar;
    private RecipeActions _recipeActions;

    public BrowserRecipeViewPager(IAppEventBus appEventBus, IRcpBrowserEventBus rcpBrowserEventBus) {
        initLayout(true);
        appEventBus.register(this);
        rcpBrowserEventBus.register(this);

        // The view mode is driven by the shared state flag: true shows the grocery list and false
        // shows the recipe. The listener runs only on changes, so the flag's value at construction
        // time does not switch the mode here.
        JfxAppComponents.getRecipeBrowserController().getState().groceryListShowingProperty().addListener((observable, oldValue, showing) -> {
            if (showing) {
                setCurrentViewMode(RecipeViewerMode.GROCERY_LIST);
            } else {
                setCurrentViewMode(RecipeViewerMode.RECIPE);
            }
        });

    }

    @Override
    protected DefaultRecipeLayout createRecipeLayout() {
        return new DefaultRecipeLayout();
    }

    @Override
    protected CDRToolbar getRecipeToolbar() {
        // The toolbar and its RecipeActions are built once and then reused, so the binding below
        // is set up a single time.
        if (_recipeToolbar == null) {

            _recipeActions = new RecipeActions();

            // The provider turns on both the calendar and the grocery actions and hands every
            // action over to the shared _recipeActions instance.
            _recipeToolbar = new RecipeToolbar(new RecipeToolbar.RecipeToolbarActionProvider() {
                @Override
                public boolean showAddToCalendarAction() {
                    return true;
                }

                @Override
                public boolean showAddToGroceryAction() {
                    return true;
                }

                @Override
                public BaseAction getEditAction() {
                    return _recipeActions.getEditRecipeAction();
                }

                @Override
                public BaseAction getAddToCalendarAction() {
                    return _recipeActions.getAddRecipeToCalendarAction();
                }

                @Override
                public List<MenuItem> getOtherActions() {
                    return _recipeActions.createSecondaryActionsMenu();
                }

                @Override
                public NavigationPane getNavigationPane() {
                    // A new navigation pane is created on each call.
                    return new RecipeNavigationPane();
                }
            });

            // init the bi-directional binding between the grocery list "showing" property (in the controller state) and the grocery list button
            SimpleBooleanProperty groceryShowingProperty = JfxAppComponents.getRecipeBrowserController().getState().groceryListShowingProperty();
            ToggleButton showGroceryListButton = _recipeToolbar.getShowGroceryListButton();
            // With a two-way binding, clicking the toggle writes the state flag and so fires the
            // mode listener from the constructor. Changing the flag in code, for example from the
            // grocery editor's close callback, updates the toggle's selection.
            showGroceryListButton.selectedProperty().bindBidirectional(groceryShowingProperty);

        }
        return _recipeToolbar;
    }

    @Override
    protected boolean isGroceryModeEnabled() {
        // Reads the same state flag that drives the toggle and the mode listener.
        return JfxAppComponents.getRecipeBrowserController().getState().getGroceryListShowing();
    }


    private GroceryListEditorController _groceryListEditorController;

    @Override
    protected GroceryListEditorPane createGroceryEditorPane() {
        // The close callback clears the showing flag, which unselects the toggle and switches back
        // to recipe mode through the listener.
        _groceryListEditorController = new GroceryListEditorController(
                () -> JfxAppComponents.getRecipeBrowserController().getState().setGroceryListShowing(false)
        );
        return new GroceryListEditorPane(_groceryListEditorController, true, true, true);
    }

    @Override
    protected void onCloseViewerButtonClicked() {
        // Closing only sets the controller state. Any hiding of the viewer is left to whatever
        // observes that state.
        JfxAppComponents.getRecipeBrowserController().getState().setRecipeViewerShowing(false);
    }

    //
    // EventBus event listeners
    //

    @Subscribe
    public void onAppModuleChanged(DesktopAppEvents.BeforeModuleChangeEvent event) {
        // The controller exists only after createGroceryEditorPane has run, so earlier module
        // events are ignored.
        if(_groceryListEditorController==null) return; // grocery editor not created yet
        // Autosave stops only when the recipe browser module is the one closing.
        if (event.getClosingModule() instanceof RecipeBrowserAppModule) {
            _groceryListEditorController.stopAutoSave();
        }
    }

    @Subscribe
    public void onAppModuleChanged(DesktopAppEvents.AfterModuleOpenedEvent event) {
        if(_groceryListEditorController==null) return; // grocery editor not created yet
        if (event.getOpeningModule() instanceof RecipeBrowserAppModule) {
            // The grocery list is reloaded before autosave restarts, so autosave resumes on the
            // freshly loaded list.
            _groceryListEditorController.loadGroceryList();
            _groceryListEditorController.startAutoSaveIfNeeded();
        }
    }


    @Subscribe
    public void onRecipeSelectionChanged(RecipeBrowserEvents.RecipeSelectedEvent event) {
        // A reload happens when nothing is shown yet or the selected id differs from the shown
        // recipe, so reselecting the same recipe does nothing. _recipeActions is created in
        // getRecipeToolbar, so this handler expects the toolbar to have been requested already.
        if (_recipe == null || event.getSelectedRecipeId() != _recipe.getId()) {
            _recipeActions.setTargetRecipeId(event.getSelectedRecipeId());
            _recipeLoader.loadRecipe(event.getSelectedRecipeId());
        }
    }

    @Subscribe
    public void onRecipeSavedEvent(RecipeManager.RecipeSavedEvent event) {
        // Reload only when the displayed recipe was saved
        if (_recipe != null && event._recipe.getId() == _recipe.getId()) {
            _recipeLoader.loadRecipe(event._recipe.getId());
        }
    }
}
