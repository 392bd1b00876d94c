/*
 * Renders a preview of one saved meal menu as a single meal cell inside a scroll pane. Selecting a
 * menu asks the meal menu manager to load its content; in the callback, the content is handed to
 * the cell and a new layout is requested. A null menu clears the cell. The view wraps itself in
 * its own scroll pane, which callers obtain through getView.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.MealMenu;
import com.teltevio.desktop.calendar.ICalendarController;
import com.teltevio.desktop.calendar.MenuPreviewCalendarController;

import java.time.LocalDate;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;

public class MenuPreviewCalendarView extends CalendarView
{
    private final ScrollPane _scrollPane;

    private final MealCell _mealCell;
    private final StackPane _readOnlyLayer;

    public MenuPreviewCalendarView()
    {
        getStyleClass().add("daily-calendar-view");
        getStylesheets().add("css/calendar.css");

        // The view places itself in the scroll pane. Fitting to width makes its width follow the
        // viewport, while its height comes from computePrefHeight.
        _scrollPane = new ScrollPane(this);
        _scrollPane.setFitToWidth(true);

        _mealCell = new MealCell( this );
        // Both children are unmanaged, so layoutChildren sizes them itself. The layer is added
        // second and is therefore drawn over the meal cell.
        _mealCell.setManaged(false);

        _readOnlyLayer = new StackPane();
        _readOnlyLayer.setManaged(false);

        getChildren().addAll(_mealCell, _readOnlyLayer);

        Platform.runLater(this::requestLayout);
    }

    @Override
    protected double computePrefHeight(double width)
    {
        // Height is the larger of the cell's preferred height and the viewport height, so the view
        // at least fills the visible area; for example, a 300 px cell in a 500 px viewport gives
        // 500.
        return Math.max( _mealCell.prefHeight(getWidth()), _scrollPane.getViewportBounds().getHeight());
    }

    public void setSelectedMenu( MealMenu menu )
    {
        if ( menu!=null )
        {
            AppComponents.getMealMenuManager()
                .loadMealContentFromMenu(menu, mealContent ->
            {
                _mealCell.setContent((CalendarContent.MealContent) mealContent);
                requestLayout();
            });
        }
        else
        {
            _mealCell.setContent(null);
            requestLayout();
        }
    }

    @Override
    public ICalendarController getCalendarController()
    {
        // The controller is created lazily on the first request and then reused.
        if ( _controller==null)
        {
            _controller = new MenuPreviewCalendarController(this);
        }

        return _controller;
    }

    @Override
    protected void layoutChildren()
    {
        final double w = getWidth();
        final double h = getHeight();

        _mealCell.resizeRelocate(0, 0, w, h);
        _readOnlyLayer.resizeRelocate(0, 0, w, h);
    }

    @Override
    public ScrollPane getView()
    {
        return _scrollPane;
    }

    @Override
    public Node getDateNavigator()
    {
        return null;
    }

    @Override
    public IRecipeForList getPreselectedRecipeToAdd()
    {
        return null;
    }

    @Override
    public SimpleObjectProperty<LocalDate> firstVisibleDateProperty()
    {
        return null;
    }

    @Override
    public DateRange createDateRange(LocalDate localDate)
    {
        return null;
    }
}
