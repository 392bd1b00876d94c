/*
 * Shows a popover for one meal service on one calendar day, where the user can switch it to
 * another service, add a recipe to it, or delete it. A combo filled from MealService._values and
 * two buttons are each wired to a handler that hides the popover and then calls the controller
 * with the stored day, meal and service.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.ICalendarController;
import com.teltevio.desktop.controls.CDRCombo;
import com.teltevio.desktop.utils.UIUtils;

import java.time.LocalDate;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public class MealServicePopOver extends PopOver
{
    /**
     * Day, meal and service are captured once from the content item and never updated, so the
     * controller always receives the service the popover was opened for as the old value.
     */
    private LocalDate _day;
    private Meal _meal;
    private MealService _mealService;
    private ICalendarController _controller;

    public MealServicePopOver(CalendarContent.MealServiceContent mealServiceContent, ICalendarController controller)
    {
        _controller = controller;
        _day = mealServiceContent.getDate();
        _meal = mealServiceContent.getParentMeal();
        _mealService = mealServiceContent.getMealService();

        getStyleClass().add("calendar-popover");

        setAutoFix(true);
        setHeaderAlwaysVisible(true);
        setDetachable(true);
        setHideOnEscape(true);

        // Earlier meals of the day point the arrow down from above, later ones from below
        if (mealServiceContent.getParentMeal().getVal()<2)
        {
            // A meal value of 0 or 1 takes the top arrow; 2 and above take the bottom one.
            setArrowLocation(ArrowLocation.TOP_CENTER);
        }
        else
        {
            setArrowLocation(ArrowLocation.BOTTOM_CENTER);
        }

        VBox layout = new VBox(UIUtils.DEFAULT_PADDING);
        layout.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
        layout.setFillWidth(true);
        layout.setPrefWidth(260);

        setTitle("Service");

        Label changeServiceLabel = new Label("Service:");
        CDRCombo<MealService> servicesListView = new CDRCombo<>();
        servicesListView.setMaxWidth(Double.MAX_VALUE);
        servicesListView.getItems().addAll(MealService._values);
        // The current service is selected before the listener below is attached, so this initial
        // selection does not trigger a service change.
        servicesListView.getSelectionModel().select(mealServiceContent.getMealService());

        servicesListView.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newService) -> onServiceChanged(newService));

        HBox serviceRow = new HBox( UIUtils.DEFAULT_PADDING,
                changeServiceLabel, servicesListView);

        HBox.setHgrow(servicesListView, Priority.ALWAYS);
        serviceRow.setAlignment(Pos.CENTER_LEFT);

        Button btAddRcp = new Button(R.text("calendar.addrcp2"));
        Button btDelete = new Button(R.text("calendar.delservice"));
        btAddRcp.setMaxWidth(Double.MAX_VALUE);
        btDelete.setMaxWidth(Double.MAX_VALUE);
        // Only the first button gets a top margin, which separates the buttons from the service
        // row.
        VBox.setMargin(btAddRcp, new Insets(UIUtils.DEFAULT_PADDING, 0.0, 0.0, 0.0));

        layout.getChildren().addAll(serviceRow, btAddRcp, btDelete);

        setContentNode(layout);

        btAddRcp.setOnAction(event -> onAddRecipeClicked());
        btDelete.setOnAction(event -> onDeleteServiceClicked());
    }

    private void onServiceChanged(MealService newService)
    {
        hide();
        // The controller call is queued to run after this listener returns, by which time the
        // popover is already hidden; the old service comes from the field, the new one from the
        // combo.
        Platform.runLater(()-> _controller.changeMealService(_day, _meal, _mealService, newService));
    }

    private void onDeleteServiceClicked()
    {
        hide();
        Platform.runLater( ()-> _controller.deleteMealService(_day, _meal, _mealService));
    }

    private void onAddRecipeClicked()
    {
        hide();
        // Unlike the other two handlers, this call runs immediately, still inside the button's
        // action event.
        _controller.addRecipeToCalendar(_day, _meal, _mealService);
    }
}
