/*
 * Runs the planning module: it owns the module view, a calendar controller obtained from a daily
 * calendar view, and a small state object whose flags drive the side recipe viewer. Setup waits
 * until the module is first shown. Listeners then link recipe selection to the viewer and the
 * actions, link loaded content to re-enabling the view, and link closing the viewer back to
 * clearing the selection. Application events reach this object through the event bus only after
 * setup has registered it. These are collection opened or closed, calendar synced from the server
 * and recipe deleted, and each one leads to a reload, a reset or a call into the calendar
 * controller.
 */
package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.ClientCoreRes;
import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.rcpbrowser.RecipeManager;
import com.teltevio.clientcore.synch.SyncEvents;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.IAppModule;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.views.CalendarModuleView;
import com.teltevio.desktop.calendar.views.CalendarView;
import com.teltevio.desktop.calendar.views.DailyCalendarView;
import com.teltevio.desktop.rcpbrowser.actions.RecipeActions;
import com.teltevio.desktop.rcpbrowser.viewer.RecipeViewerMode;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.layout.Pane;

/**
 * Contrôleur du module de Planification
 */
public class CalendarModuleController implements IAppModule
{
    /**
     * Contrôleur du calendrier.
     */
    private ICalendarController _calendarController;

    /**
     * Vue du module
     */
    private CalendarModuleView _moduleView;

    /**
     * Actions du module
     */
    private CalendarModuleActions _moduleActions;

    /**
     * Etat courant
     */
    private final CalendarModuleState _calendarModuleState;

    /**
     * Flag indiquant si on est sur la première ouverture de pane
     */
    private boolean _firstRecipeViewerOpening = true;

    /**
     * Only the view and the module state are built here, so getModulePanel can return the pane
     * before the module is ever shown; the calendar controller and the actions stay null until
     * initialize runs.
     */
    public CalendarModuleController()
    {
        _moduleView = new CalendarModuleView();
        _calendarModuleState = new CalendarModuleState();
    }


    /**
     * @see IAppModule#getModulePanel()
     */
    @Override
    public Pane getModulePanel()
    {
        return _moduleView;
    }

    /**
     * @see IAppModule#onShowModule()
     */
    @Override
    public void onShowModule()
    {
        // Every show posts initialize to the JavaFX thread; the first call does the full setup and
        // later calls only reload the content.
        Platform.runLater(this::initialize);
    }

    private void initialize()
    {
        // Once the view reports itself initialized, setup has already run, so the listeners and
        // the event bus registration below are not added a second time.
        if (_moduleView.isInitialized())
        {
            // re-show
            _calendarController.loadCalendarContent();
            return;
        }

        // The actions and the calendar controller are assigned before this object registers on the
        // event bus a few steps below, because every subscriber method uses them.
        _moduleActions = new CalendarModuleActions();
        CalendarView calendarView = DailyCalendarView.create();
        _calendarController = calendarView.getCalendarController();

        CalendarState calendarState = _calendarController.getCalendarState();
        // The listener ignores the old and new values; onRecipeSelectionChanged reads the
        // selection back from the calendar state.
        calendarState.selectedRecipeProperty().addListener((observable, oldValue, newValue) -> onRecipeSelectionChanged());

        // Register on events
        AppComponents.getAppEventBus().register(this);

        // Création vue
        _moduleView.initView(calendarView, _calendarModuleState, _moduleActions);
        // The bidirectional binding keeps the right pane visibility and the recipeViewerShowing
        // flag in step, so closing the pane in the view clears the flag, and the listener below
        // then clears the selected recipe.
        _moduleView.rightPaneVisibleProperty().bindBidirectional(_calendarModuleState.recipeViewerShowingProperty());

        // Désactiver le module par défaut
        _moduleView.setDisable(true);

        // Affichage volet recette
        _calendarModuleState.recipeViewerShowingProperty().addListener((observable, oldValue, showing) ->
        {
            // Clearing the selection runs onRecipeSelectionChanged, which calls hideRecipeViewer;
            // the flag is already false, so setting it again raises no further change and the
            // exchange stops.
            if (!showing)
            {
                calendarState.setSelectedRecipe(null);
            }
        });

        // Affichage volet Liste d'épicerie
        _calendarModuleState.groceryListShowingProperty().addListener((observable, oldValue, showing) ->
        {
            if (showing)
            {
                // The viewer mode follows this flag alone, so any change of the flag back to false
                // returns the viewer to RECIPE mode.
                _moduleView.getRecipeViewer().setCurrentViewMode(RecipeViewerMode.GROCERY_LIST);
            }
            else
            {
                _moduleView.getRecipeViewer().setCurrentViewMode(RecipeViewerMode.RECIPE);
            }
        });


        // Quand le contenu du calendrier est chargé...
        calendarState.calendarContentProperty().addListener((observable, oldValue, newValue) ->
        {
            // This fires on any change of the content, including a reset to null. Each time new
            // content arrives, it re-enables the module and refreshes the nav pane.
            if (newValue != null)
            {
                onCalendarContentLoaded();
            }
        });

        // Gestion navigation entre recettes
        _moduleView.getRecipeViewer().getCalendarRecipeNavPane().setOnPreviousAction(event ->
        {
            // The previous and next buttons only move the selection; the selection listener then
            // redisplays the recipe and updates the actions.
            gotoPreviousRecipe();
        });
        _moduleView.getRecipeViewer().getCalendarRecipeNavPane().setOnNextAction(event ->
        {
            gotoNextRecipe();
        });

        // Chargement du calendrier
        _calendarController.loadCalendarContent();
    }

    private void hideRecipeViewer()
    {
        _calendarModuleState.setRecipeViewerShowing(false);
    }

    private void showRecipeViewer()
    {
        // La première ouverture est différée depuis un thread dédié
        if (_firstRecipeViewerOpening)
        {
            // The first opening goes through a separate thread that sleeps 30 ms before posting to
            // the JavaFX thread, so the pane appears a moment after the selection update; the flag
            // is cleared only inside that posted task, on the JavaFX thread.
            new Thread(() ->
            {
                // An interrupt just ends the wait early; the pane is still shown.
                try { Thread.sleep(30); } catch (InterruptedException e) { }
                Platform.runLater(() -> { _calendarModuleState.setRecipeViewerShowing(true); _firstRecipeViewerOpening = false; });
            }).start();
        }
        else
        {
            // Later openings are also posted with runLater rather than set directly, so they run
            // after the current event handling finishes.
            Platform.runLater(() -> { _calendarModuleState.setRecipeViewerShowing(true); });
        }
    }

    private void gotoNextRecipe()
    {
        CalendarState calendarState = _calendarController.getCalendarState();
        CalendarContent calendarContent = calendarState.getCalendarContent();

        // The content decides which recipe follows the current selection; a null result leaves the
        // selection unchanged.
        MealRecipe nextRecipe = calendarContent.getNextRecipeOf(calendarState.getSelectedRecipe());
        if (nextRecipe != null)
        {
            calendarState.setSelectedRecipe(nextRecipe);
        }
    }

    private void gotoPreviousRecipe()
    {
        CalendarState calendarState = _calendarController.getCalendarState();
        CalendarContent calendarContent = calendarState.getCalendarContent();

        // Works like gotoNextRecipe: a null previous recipe leaves the selection unchanged.
        MealRecipe previousRecipe = calendarContent.getPreviousRecipeOf(calendarState.getSelectedRecipe());
        if (previousRecipe != null)
        {
            calendarState.setSelectedRecipe(previousRecipe);
        }
    }

    private void onRecipeSelectionChanged()
    {
        CalendarState calendarState = _calendarController.getCalendarState();

        // The viewer content and the action targets are updated before the pane is shown or
        // hidden, so the pane opens on the newly selected recipe.
        _moduleView.getRecipeViewer().displayRecipe(calendarState);
        _moduleActions.updateActionsStates();

        if (_calendarController.getCalendarState().getSelectedRecipe() != null)
        {
            showRecipeViewer();
        }
        else
        {
            // close
            hideRecipeViewer();
        }
    }

    private void onCalendarContentLoaded()
    {
        // New content re-enables the view, which starts disabled and is disabled again when a
        // collection closes, and refreshes the previous and next navigation from the current
        // state.
        _moduleView.setDisable(false);
        _moduleView.getRecipeViewer().updateNavPane(_calendarController.getCalendarState());
    }

    /**
     * @see IAppModule#onHideModule()
     */
    @Override
    public void onHideModule()
    {
    }


    @Subscribe
    public void onCollectionOpenedEvent(AppEvents.CollectionOpenedEvent event)
    {
        // Reloading happens here only while this module is the active one; otherwise the next show
        // reaches the re-show branch of initialize and reloads then.
        if (event._success && JfxAppComponents.getMainWindow().getActiveModule() == this)
        {
            _calendarController.loadCalendarContent();
            _moduleActions.updateActionsStates();
        }
    }

    @Subscribe
    public void onCollectionClosedEvent(AppEvents.CollectionClosedEvent event)
    {
        // Tous les controles désactivés / vidés
        _moduleView.setDisable(true);
        // Resetting the module state hides the viewer and the grocery list. Resetting the calendar
        // state clears the selection, which runs onRecipeSelectionChanged, and sets the content to
        // null, which the content listener ignores. The view therefore stays disabled until
        // content loads again.
        _calendarModuleState.reset();
        _calendarController.getCalendarState().reset();
        _moduleActions.updateActionsStates();
    }

    @Subscribe
    public void onCalendarSynchedFromServerEvent(SyncEvents.CalendarSynchedFromServerEvent event)
    {
        // Changes that the server sync brings in are picked up by reloading the calendar content
        // through the controller.
        _calendarController.loadCalendarContent();
    }

    @Subscribe
    public void onRecipeDeletedEvent(RecipeManager.RecipeDeletedEvent event)
    {
        // Handling of the deleted recipe is passed to the calendar controller with only the recipe
        // id.
        _calendarController.onRecipeDeleted(event._recipeId);
    }

    /**
     * @see IAppModule#getOrderOfAppearance()
     */
    @Override
    public int getOrderOfAppearance()
    {
        // This fixed rank is the only value compareTo looks at, so another module that returns 2
        // compares as equal to this one.
        return 2;
    }

    /**
     * @see IAppModule#getTabLabel()
     */
    @Override
    public String getTabLabel()
    {
        return R.text("masterheader.tab.planif");
    }

    /**
     * @see IAppModule#compareTo(IAppModule)
     */
    @Override
    public int compareTo(IAppModule o)
    {
        // A lower order of appearance sorts first.
        return Integer.compare(getOrderOfAppearance(), o.getOrderOfAppearance());
    }

    /**
     * @see IAppModule#getTabCssId()
     */
    @Override
    public String getTabCssId()
    {
        return "maintab-planif";
    }


    /**
     * Actions du module Calendrier
     */
    public class CalendarModuleActions
    {
        /**
         * Actions sur les recettes
         */
        public RecipeActions _recipeActions = new RecipeActions();

        /**
         * Imprimer le calendrier
         */
        public PrintCalendarAction _printCalendarAction;

        /**
         * Copier le calendrier dans le presse-papier
         */
        public CopyCalendarToClipboadAction _copyCalendarToClipboadAction;


        public CalendarModuleActions()
        {
            _printCalendarAction = new PrintCalendarAction();
            _copyCalendarToClipboadAction = new CopyCalendarToClipboadAction();
        }

        void updateActionsStates()
        {
            // Recipe actions target the selected recipe's id, or -1 when nothing is selected;
            // print and copy depend only on whether a collection is open, not on the selection.
            MealRecipe selectedRecipe = _calendarController.getCalendarState().getSelectedRecipe();
            boolean collectionClosed = !AppComponents.getCollectionManager().isCollectionOpen();
            if (selectedRecipe == null)
            {
                _recipeActions.setTargetRecipeId(-1);
            }
            else
            {
                _recipeActions.setTargetRecipeId(selectedRecipe.getIdRecipe());
            }

            _printCalendarAction.setDisabled(collectionClosed);
            _copyCalendarToClipboadAction.setDisabled(collectionClosed);
        }


        /**
         * Action d'impression du calendrier
         */
        class PrintCalendarAction extends BaseAction
        {
            PrintCalendarAction()
            {
                super(ClientCoreRes.text("calendar.print"), MaterialDesignIcon.PRINTER);
            }

            /**
             * @see com.teltevio.desktop.BaseAction#handleAction(javafx.event.ActionEvent)
             */
            @Override
            public void handleAction(ActionEvent ae)
            {
                try
                {
                    // The whole loaded content is printed over its own date range, with both the
                    // from day and the to day included by the print manager's day loop.
                    CalendarContent content = _calendarController.getCalendarState().getCalendarContent();
                    JfxAppComponents.getCalendarPrintManager().printCalendar(content,
                                                                             content.getDateRange().getFrom(),
                                                                             content.getDateRange().getTo());
                }
                catch (Exception e)
                {
                    // Any exception, including one from content being null, is shown in the
                    // generic error dialog instead of leaving the action handler.
                    ErrorHandler.get().showGenericErrorMessage(e);
                }
            }
        }

        /**
         * Action de copie du calendrier dans le presse-papier
         */
        class CopyCalendarToClipboadAction extends BaseAction
        {
            private CopyCalendarToClipboadAction()
            {
                super(ClientCoreRes.text("calendar.copy"), MaterialDesignIcon.CONTENT_COPY);
            }

            /**
             * @see com.teltevio.desktop.BaseAction#handleAction(javafx.event.ActionEvent)
             */
            @Override
            public void handleAction(ActionEvent ae)
            {
                try
                {
                    CalendarContent content = _calendarController.getCalendarState().getCalendarContent();
                    // Uses the same range as printing; the clipboard receives both an HTML and a
                    // plain text version of the loaded content.
                    JfxAppComponents.getCalendarPrintManager().copyCalendarToClipboard(content,
                                                                                       content.getDateRange().getFrom(),
                                                                                       content.getDateRange().getTo());
                }
                catch (Exception e)
                {
                    ErrorHandler.get().showGenericErrorMessage(e);
                }
            }
        }


        /**
         * Action d'ajout du calendrier à l'épicerie
         */
        class AddCalendarToGroceriesAction extends BaseAction
        {
            private AddCalendarToGroceriesAction()
            {
                super(ClientCoreRes.text("calendar.addtogroceries"), MaterialDesignIcon.CART_PLUS);
            }
        }
    }

}
