/*
 * Shows a popover listing the MealService._values entries so the user can pick the service that a
 * recipe should be added to for a given day and meal. Selecting a row only records the choice in a
 * field. The list control is given a callback that hides the popover, and the recorded choice is
 * read back through getSelectedService.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.desktop.calendar.ICalendarController;
import com.teltevio.desktop.controls.ListViewMenu;
import com.teltevio.desktop.utils.UIUtils;

import java.time.LocalDate;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.controlsfx.control.PopOver;

public class MealServiceSelectionPopOver extends PopOver
{
    private final ICalendarController _controller;
    private final LocalDate _day;
    private final Meal _meal;
    /**
     * Null until the list reports a selection; afterwards it holds whatever the list's selection
     * last reported.
     */
    private MealService _selectedService;

    public MealServiceSelectionPopOver( LocalDate day, Meal meal, ICalendarController controller)
    {
        _controller = controller;
        _day = day;
        _meal = meal;

        getStyleClass().add("calendar-popover");

        setAutoFix(true);
        setHeaderAlwaysVisible(false);
        setDetachable(true);
        setHideOnEscape(true);

        // Earlier meals of the day point the arrow down from above, later ones from below
        if (_meal.getVal()<2)
        {
            setArrowLocation(ArrowLocation.TOP_CENTER);
        }
        else
        {
            setArrowLocation(ArrowLocation.BOTTOM_CENTER);
        }

        VBox layout = new VBox(UIUtils.DEFAULT_PADDING);
        layout.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
        layout.setFillWidth(true);

        setTitle("Service");

        Label changeServiceLabel = new Label("Ajouter la recette au service :");
        changeServiceLabel.setWrapText(true);
        changeServiceLabel.setTextAlignment(TextAlignment.CENTER);
        changeServiceLabel.setAlignment(Pos.CENTER);
        changeServiceLabel.setMaxWidth(Double.MAX_VALUE);

        // The list is handed onHideRequest so it can close the popover itself.
        ListViewMenu<MealService> servicesListView = new ListViewMenu<>(this::onHideRequest);
        servicesListView.setMaxWidth(Double.MAX_VALUE);
        servicesListView.getItems().addAll(MealService._values);

        servicesListView.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newService) -> _selectedService = newService);

        servicesListView.setPrefWidth(160);
        layout.getChildren().addAll(changeServiceLabel, servicesListView);

        setContentNode(layout);

        // Preferred height is computed once now and again from the FX queue after the constructor
        // returns, by which point the content node has been attached to the popover.
        servicesListView.computeListViewPrefHeight();
        Platform.runLater(servicesListView::computeListViewPrefHeight);
    }

    private void onHideRequest()
    {
        hide();
    }

    public MealService getSelectedService()
    {
        return _selectedService;
    }
}
