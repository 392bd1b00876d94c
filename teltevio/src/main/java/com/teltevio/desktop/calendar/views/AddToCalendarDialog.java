/*
 * Builds a dialog for adding one preselected recipe to the calendar. It shows a daily calendar in
 * add mode, topped by a toolbar with the calendar's date navigator and a month-and-year label. The
 * label follows the calendar's first visible date. The content pane stays disabled until the
 * calendar controller's state reports non-null content, and the constructor starts that load as
 * its last step. The dialog offers only a close button, and on closing it unregisters itself from
 * the application event bus after the base close handling.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.ICalendarController;
import com.teltevio.desktop.controls.CDRToolbar;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import java.time.format.DateTimeFormatter;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

public class AddToCalendarDialog extends StandardDialog
{

    // --------------------------------------------------------
    /**
     * Ctor.
     * @param parent
     */
    public AddToCalendarDialog(Window parent, RecipeForList preselectedRecipe)
    {
        super(parent, null);

        setResizable(true);
        setMainHeader(R.text("addtocalendardlg.header"));
        // A null preselected recipe throws here, before any calendar is built.
        setSubHeader(preselectedRecipe.getTitle());
        setBigHeader();

        // The size follows the main window, clamped to 1000-1400 wide and 600-800 high. For
        // example, a 1920x1080 window gives 1880x1080, clamped to 1400x800. A 900x500 window gives
        // 860x500, raised to 1000x600.
        double w = JfxAppComponents.getMainWindow().getWidth() - 40.0;
        double h = JfxAppComponents.getMainWindow().getHeight();
        w = Math.max(1000.0d, w);
        h = Math.max(600.0d, h);
        w = Math.min(1400.0d, w);
        h = Math.min(800.0d, h);
        setWidth(w);
        setHeight(h);

        CalendarView calendarView = DailyCalendarView.createInAddMode(preselectedRecipe);

        final DateTimeFormatter monthAndYearForamtter = DateTimeFormatter.ofPattern("MMMM yyyy");
        // The lambda reads the label field when it fires, so it updates the label created further
        // down. The label stays empty until the first visible date first changes.
        calendarView.firstVisibleDateProperty().addListener(
                (observable, oldValue, newValue) -> _monthAndYear.setText(monthAndYearForamtter.format(newValue)));

        CDRToolbar calendarToolbar = new CDRToolbar();
        calendarToolbar.getStyleClass().add("bottomBorder");
        double padding = UIUtils.SP(7.0d);
        calendarToolbar.setPadding(new Insets(padding));
        calendarToolbar.getChildren().add(calendarView.getDateNavigator());
        calendarToolbar.addSpacer();
        _monthAndYear = new Label();
        _monthAndYear.setId("header-month-year");
        calendarToolbar.getChildren().add(_monthAndYear);

        BorderPane root = new BorderPane();
        root.getStyleClass().add("contentPaneNoPad");
        root.setTop(calendarToolbar);
        root.setCenter(calendarView.getView());

        setContent(root);

        setCancelButtonText(R.text("global.close"));

        // Disabled before the listener is attached and the load is started, so nothing can be
        // clicked until content arrives. If the content later becomes null again, the pane is
        // disabled again.
        root.setDisable(true);
        ICalendarController calendarController = calendarView.getCalendarController();
        calendarController.getCalendarState().calendarContentProperty().addListener(
                (observable, oldValue, newValue) ->
                {
                    root.setDisable (newValue == null);
                }
        );
        // This must come after the listener is registered, or a content change made during the
        // load would be missed and the pane would stay disabled.
        calendarController.loadCalendarContent();
    }

    @Override
    public void onDialogShown()
    {

    }

    @Override
    protected boolean hasAcceptButton()
    {
        // Returning false leaves only the cancel button, which is relabelled as close above.
        return false;
    }

    @Override
    public void onDialogClosed()
    {
        super.onDialogClosed();
        AppComponents.getAppEventBus().unregister(this);
    }

    private Label _monthAndYear;
}
