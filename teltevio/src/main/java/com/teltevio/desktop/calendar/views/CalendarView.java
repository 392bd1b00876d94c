/*
 * Serves as the common base for calendar views. It keeps track of at most one open PopOver and
 * holds an add-mode flag for package classes. Subclasses supply the controller, the scrollable
 * view, the date navigator, the first-visible-date property, the preselected recipe and date-range
 * creation. When the view enters a scene, the window's close request is set to hide any open
 * PopOver. When the view leaves all scenes, that handler is cleared.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.desktop.calendar.ICalendarController;

import java.time.LocalDate;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

/**
 * Base class for the calendar views.
 */
public abstract class CalendarView extends Pane
{

    // --------------------------------------------------------
    /**
     * Ctor.
     */
    CalendarView()
    {
        // This calls an abstract method before subclass field initialisers have run. A subclass
        // must not return one of its own fields here, or _controller is set to null.
        _controller = getCalendarController();

        sceneProperty().addListener((
                ChangeListener<Scene>)
                                                (observable, oldScene, scene) ->
                                               {
                                                   if (scene != null)
                                                   {
                                                       // setOnCloseRequest replaces any close handler
                                                       // already set on that window.
                                                       scene.getWindow().setOnCloseRequest(event ->
                                                                                           {
                                                                                               closeAnyPopup();
                                                                                           });
                                                   }
                                                   else if (oldScene != null)
                                                   {
                                                       // Reached only when the view leaves a scene without
                                                       // entering another. A move straight to a new scene
                                                       // takes the first branch instead.
                                                       oldScene.getWindow().setOnCloseRequest(null);
                                                   }
                                               });
    }

    public abstract ICalendarController getCalendarController();

    public abstract ScrollPane getView();

    public abstract Node getDateNavigator();

    public abstract IRecipeForList getPreselectedRecipeToAdd();

    public abstract SimpleObjectProperty<LocalDate> firstVisibleDateProperty();

    public abstract DateRange createDateRange(LocalDate startDate);

    /**
     * Keeps at most one PopOver open. A different PopOver that is already open is hidden at once,
     * while reopening the same one leaves it showing.
     */
    void onPopOverOpen(PopOver popOveredOpened)
    {
        if (_openedPopOver != null)
        {
            if (popOveredOpened != _openedPopOver)
            {
                _openedPopOver.hide(Duration.ZERO);
            }
        }
        _openedPopOver = popOveredOpened;
        // The handler clears the field only if it still refers to the PopOver being hidden. An
        // older PopOver that hides after a newer one was recorded therefore does not erase the
        // newer reference.
        _openedPopOver.setOnHiding(event -> {
            if (_openedPopOver == event.getSource())
            {
                _openedPopOver = null;
            }
        });
    }

    void closeAnyPopup()
    {
        if (_openedPopOver != null)
        {
            // The field is reset by the hiding handler set in onPopOverOpen, not here.
            _openedPopOver.hide(Duration.ZERO);
        }
    }

    boolean isAddModeEnabled()
    {
        return _addModeEnabled.get();
    }

    SimpleBooleanProperty addModeEnabledProperty()
    {
        return _addModeEnabled;
    }

    void setAddModeEnabled(boolean addModeEnabled)
    {
        _addModeEnabled.set(addModeEnabled);
    }

    /**
     * Package-visible pseudo-classes that calendar views can switch on nodes so stylesheets can
     * style these states.
     */
    static final PseudoClass TODAY_PSEUDO_CLASS        = PseudoClass.getPseudoClass("today");
    static final PseudoClass WEEKEND_PSEUDO_CLASS      = PseudoClass.getPseudoClass("weekend");
    static final PseudoClass FIRST_DAY_PSEUDO_CLASS    = PseudoClass.getPseudoClass("first-day");
    static final PseudoClass LAST_MEAL_PSEUDO_CLASS    = PseudoClass.getPseudoClass("last-meal");
    static final PseudoClass POPOVER_OPENED_PSEUDO_CLASS    = PseudoClass.getPseudoClass("popover-open");
    static final PseudoClass ADD_MODE_FEEDBACK    = PseudoClass.getPseudoClass("add-mode");
    ICalendarController _controller;
    private PopOver _openedPopOver;
    /**
     * Starts false. The property is exposed so package classes can listen to or bind add mode.
     */
    private SimpleBooleanProperty _addModeEnabled = new SimpleBooleanProperty();

}
