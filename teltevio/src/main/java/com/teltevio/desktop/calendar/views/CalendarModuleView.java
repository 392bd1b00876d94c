/*
 * Lays out the calendar module as a dock pane: an invisible left slot, the calendar with its
 * toolbar in the centre, and a recipe viewer on the right. initView must run once with the
 * calendar view, module state and actions before the getters return anything. Later calls return
 * at once. The centre toolbar holds the calendar's date navigator, an actions menu for printing
 * and copying the calendar, and a label that tracks the month and year of the first visible date.
 * The recipe viewer's grocery-list toggle is bound both ways to the module state.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.CalendarModuleController;
import com.teltevio.desktop.calendar.CalendarModuleState;
import com.teltevio.desktop.controls.CDRMenuButton;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.DockPane;
import com.teltevio.desktop.utils.ActionUtils;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class CalendarModuleView extends DockPane
{


    // --------------------------------------------------------
    /**
     * Ctor.
     */
    public CalendarModuleView()
    {
        super(false, false, false);
    }

    public CalendarView getCalendarView()
    {
        return _calendarView;
    }

    public void initView(CalendarView calendarView,
                         CalendarModuleState appModuleState,
                         CalendarModuleController.CalendarModuleActions moduleActions)
    {
        // Guards against building the layout twice, which would add a second listener to the
        // calendar's date property and replace the recipe viewer.
        if (isInitialized())
        {
            return;
        }

        // Must be set before createMainCalendarPane, which reads this field rather than a
        // parameter.
        _calendarView = calendarView;

        Pane mainCalendarPane = createMainCalendarPane(moduleActions);

        _recipeViewer = new CalendarRecipeViewer(appModuleState, moduleActions);
        // Preferred and minimum width are the same scaled value, so the dock cannot squeeze the
        // viewer below it.
        _recipeViewer.setPrefWidth(UIUtils.SP(460.0));
        _recipeViewer.setMinWidth(UIUtils.SP(460.0));

        // keep the toolbar's grocery toggle in sync with the module state
        SimpleBooleanProperty groceryShowingProperty = appModuleState.groceryListShowingProperty();
        ToggleButton showGroceryListButton = _recipeViewer.getRecipeToolbar().getShowGroceryListButton();
        // The binding works both ways. Clicking the button updates the module state, and a state
        // change, such as the grocery editor's close handler clearing the flag, updates the
        // button.
        showGroceryListButton.selectedProperty().bindBidirectional(groceryShowingProperty);

        // An invisible zero-size pane fills the left dock slot, so nothing shows there.
        Pane noLeftPane = new Pane();
        noLeftPane.setVisible(false);
        noLeftPane.setPrefWidth(0.0d);
        noLeftPane.setPrefHeight(0.0d);
        this.setChilds(noLeftPane, mainCalendarPane, _recipeViewer, null);

        // Set only at the end, so if anything above throws, the view stays uninitialised and a
        // later call builds it again.
        _isInitialized = true;
    }

    public CalendarRecipeViewer getRecipeViewer()
    {
        return _recipeViewer;
    }

    public boolean isInitialized()
    {
        return _isInitialized;
    }

    private Pane createMainCalendarPane(CalendarModuleController.CalendarModuleActions moduleActions)
    {
        final DateTimeFormatter monthAndYearForamtter = DateTimeFormatter.ofPattern("MMMM yyyy");
        // The label is only written when the first visible date changes, so it stays empty until
        // that first change.
        _calendarView.firstVisibleDateProperty().addListener(
                (observable, oldValue, newValue) -> _monthAndYear.setText(monthAndYearForamtter.format(newValue)));

        CDRToolbar calendarToolbar = new CDRToolbar();
        calendarToolbar.getStyleClass().add("bottomBorder");
        double padding = UIUtils.SP(7.0d);
        calendarToolbar.setPadding(new Insets(padding));

        calendarToolbar.getChildren().add(_calendarView.getDateNavigator());
        CDRMenuButton calendarActionButton = new CDRMenuButton();
        calendarActionButton.setText(R.text("actions"));
        calendarActionButton.setContentDisplay(ContentDisplay.RIGHT);
        calendarActionButton.setGraphic(MaterialDesignIconFactory
                .get()
                .createIcon(MaterialDesignIcon.CHEVRON_DOWN, "16px"));
        calendarActionButton.setMaxHeight(Double.MAX_VALUE);
        MenuItem printCalendarItem = ActionUtils.createMenuItem(moduleActions._printCalendarAction);
        MenuItem copyCalendarItem = ActionUtils.createMenuItem(moduleActions._copyCalendarToClipboadAction);
        // setAll replaces any existing items, so the menu holds exactly the print and copy
        // entries.
        calendarActionButton.getDropDownMenu().getItems().setAll(printCalendarItem, copyCalendarItem);

        // A fixed 12-pixel left margin, not scaled through UIUtils.SP like the toolbar padding,
        // separates the menu button from the date navigator.
        HBox.setMargin(calendarActionButton, new Insets(0.0, 0.0, 0.0, 12.0));
        calendarToolbar.getChildren().add(calendarActionButton);

        calendarToolbar.addSpacer();

        _monthAndYear = new Label();
        _monthAndYear.setId("header-month-year");
        calendarToolbar.getChildren().add(_monthAndYear);

        BorderPane root = new BorderPane();
        root.getStyleClass().add("basebgcolor");
        root.setTop(calendarToolbar);
        root.setCenter(_calendarView.getView());

        return root;
    }

    private Label _monthAndYear;
    private boolean _isInitialized = false;
    private CalendarView _calendarView;

    private CalendarRecipeViewer _recipeViewer;

}
