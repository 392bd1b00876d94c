/*
 * Lays out a scrollable day-by-meal grid for the calendar, with one header row of days and one row
 * per meal, with between two and eight day columns depending on viewport width. The constructor
 * builds every cell and grid line up front and wires date navigation, drag auto-scroll and
 * delete-key handling to the shared calendar state. When the state publishes new content,
 * setContent fills all eight columns and clears the cached grid. computeGridBounds then picks the
 * column count and sizes columns and rows, caching the result until the viewport or content
 * changes. layoutChildren places and shows only the columns that fit, using that grid.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealRecipe;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.CalendarController;
import com.teltevio.desktop.calendar.CalendarState;
import com.teltevio.desktop.calendar.ICalendarController;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

public class DailyCalendarView extends CalendarView {

    /**
     * One row per meal plus the day header row; with four meals this is 5.
     */
    private static final int NBR_ROWS = Meal._values.length + 1;
    private static final int MIN_COL_WIDTH = 232;
    private static final int MIN_DAYS_SHOWN = 2;
    private static final int MAX_DAYS_SHOWN = 8;
    private static final int MIN_ROW_HEIGHT = 80;

    private final ScrollPane _scrollPane;
    /**
     * All eight header and meal-cell columns exist at all times; layout hides those beyond
     * _nbrDaysShown, so widening the window only reveals cells that setContent has already filled.
     */
    private DayHeaderCell[] _dayHeaderCells = new DayHeaderCell[MAX_DAYS_SHOWN];
    private MealCell[][] _mealsCell = new MealCell[MAX_DAYS_SHOWN][4];
    private MealTimeCell[] _mealTimeCells;
    private DateNavigator _dateSelector;
    /**
     * Stays -1 until computeGridBounds first runs, so the layout loops bounded by it do nothing
     * before then.
     */
    private int _nbrDaysShown = -1;
    private SimpleObjectProperty<LocalDate> _firstVisibleDate = new SimpleObjectProperty<>();
    private Line[] _horizontalLines = new Line[NBR_ROWS - 1];
    private Line[] _verticalLines = new Line[MAX_DAYS_SHOWN - 1];
    /**
     * Cached base grid; null means the next computeGridBounds recomputes column count, widths and
     * even row heights from scratch.
     */
    private GridBounds _gridBounds;
    private IRecipeForList _preselectedRecipeToAdd;

    public static DailyCalendarView create() {
        return new DailyCalendarView(null);
    }

    public static DailyCalendarView createInAddMode(IRecipeForList preselectedRecipeToAdd) {
        return new DailyCalendarView(preselectedRecipeToAdd);
    }

    private DailyCalendarView(IRecipeForList preselectedRecipeToAdd) {
        _preselectedRecipeToAdd = preselectedRecipeToAdd;
        // A non-null preselected recipe is what switches the view into add mode.
        setAddModeEnabled(_preselectedRecipeToAdd != null);

        getStylesheets().add("css/calendar.css");
        getStyleClass().add("daily-calendar-view");

        CalendarState calendarState = _controller.getCalendarState();

        for (int i = 0; i < _horizontalLines.length; i++) {
            _horizontalLines[i] = new Line();
            _horizontalLines[i].getStyleClass().add("calendar-line");
        }

        for (int i = 0; i < _verticalLines.length; i++) {
            _verticalLines[i] = new Line();
            _verticalLines[i].getStyleClass().add("calendar-line");
        }

        getChildren().addAll(_horizontalLines);
        getChildren().addAll(_verticalLines);

        // The view wraps itself in its own scroll pane, and getView returns that pane rather than
        // this node.
        _scrollPane = new ScrollPane(this);
        _scrollPane.getStyleClass().add("no-border-scroll-pane");
        _scrollPane.setFitToHeight(true);
        _scrollPane.setFitToWidth(true);

        // Recomputes the grid when the viewport height changes at all or the width changes by more
        // than 11 pixels; smaller width jitter keeps the cached column layout, but a layout pass
        // is always requested.
        _scrollPane.viewportBoundsProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && oldValue != null) {
                if (newValue.getHeight() != oldValue.getHeight()) {
                    _gridBounds = null;
                }
                if (Math.abs(newValue.getWidth() - oldValue.getWidth()) > 11) {
                    _gridBounds = null;
                }
                requestLayout();
            }
        });

        calendarState.calendarContentProperty().addListener((observable, oldValue, newContent) -> {
            setContent(newContent);
        });

        _dateSelector = new DateNavigator();
        // Each navigator action rebuilds the full range around the new selected date instead of
        // shifting the current range.
        _dateSelector.setDateChangedListener(date -> calendarState.setDateRange(createDateRange(date)));
        _dateSelector.setOnTodayClick(event -> calendarState.setDateRange(createDateRange(LocalDate.now())));
        _dateSelector.setOnPreviousAction(event -> {
            LocalDate date = calendarState.getDateRange().getSelectedDate().minusDays(1);
            calendarState.setDateRange(createDateRange(date));
        });
        _dateSelector.setOnNextAction(event -> {
            LocalDate date = calendarState.getDateRange().getSelectedDate().plusDays(1);
            calendarState.setDateRange(createDateRange(date));
        });

        for (int i = 0; i < _dayHeaderCells.length; i++) {
            _dayHeaderCells[i] = new DayHeaderCell();
        }

        _mealTimeCells = MealTimeCell.createMealTimeCell();
        getChildren().addAll(_mealTimeCells);
        getChildren().addAll(_dayHeaderCells);

        // Cells are indexed [day column][meal row], with row order following Meal._values; the
        // pseudo classes mark the first day column and the last meal row for styling.
        Meal[] mealTimeOfDays = Meal._values;
        for (int col = 0; col < MAX_DAYS_SHOWN; col++) {
            for (int row = 0; row < mealTimeOfDays.length; row++) {
                MealCell mc = new MealCell(this);
                mc.getStyleClass().add("meal-cell");

                if (col == 0) {
                    mc.pseudoClassStateChanged(FIRST_DAY_PSEUDO_CLASS, true);
                }
                if (row == mealTimeOfDays.length - 1) {
                    mc.pseudoClassStateChanged(LAST_MEAL_PSEUDO_CLASS, true);
                }

                getChildren().add(mc);
                _mealsCell[col][row] = mc;
            }
        }

        // Any popup is closed as soon as a drag passes over the grid.
        setOnDragOver(event -> {
            closeAnyPopup();

            // Auto scroll
            double autoScrollToBottomBelowY = _scrollPane.localToScene(_scrollPane.getLayoutBounds()).getMaxY() - 100d;

            // A drag within 100 pixels of the scroll pane's bottom edge in scene coordinates jumps
            // straight to the end, and one within 100 pixels of the top jumps to the start; the
            // scroll is deferred to the FX thread queue, outside the event handler.
            if (event.getSceneY() > autoScrollToBottomBelowY) {
                Platform.runLater(() -> _scrollPane.setVvalue(_scrollPane.getVmax()));
            }

            double autoScrollToTopAboveY = _scrollPane.localToScene(_scrollPane.getLayoutBounds()).getMinY() + 100d;

            if (event.getSceneY() < autoScrollToTopAboveY) {
                Platform.runLater(() -> _scrollPane.setVvalue(0d));
            }
        });

        // Close popup on selected recipe change
        calendarState.selectedRecipeProperty().addListener((observable, oldValue, newValue) -> closeAnyPopup());

        // Delete selected node.
        setOnKeyPressed(event -> {
            // Only a focused recipe cell is deleted here, through the controller, which is
            // expected to update the calendar state and so refresh the cells.
            if (event.getCode() == KeyCode.DELETE) {
                Node focusedNode = getScene().getFocusOwner();

                if (focusedNode instanceof MealCell) {
                    // TODO
                } else if (focusedNode instanceof MealRecipeCell) {
                    MealRecipe focusedRecipe = ((MealRecipeCell) focusedNode).getMealRecipe();
                    _controller.deleteMealRecipe(focusedRecipe);
                } else if (focusedNode instanceof MealServiceCell || focusedNode instanceof NoteCell) {
                    // TODO
                }
            }
        });
    }

    /**
     * Creates the controller lazily on first request and reuses it afterwards.
     */
    @Override
    public ICalendarController getCalendarController() {
        if (_controller == null) {
            _controller = new CalendarController(this);
        }
        return _controller;
    }

    @Override
    public IRecipeForList getPreselectedRecipeToAdd() {
        return _preselectedRecipeToAdd;
    }

    /**
     * Adds half a pixel to the snapped position, which centers the one-pixel grid lines on a
     * device pixel so they are not blurred across two.
     */
    private double snap(double val) {
        return snapPosition(val) + 0.5d;
    }

    /**
     * Minimum height equals preferred height, so the scroll pane never squeezes the rows below
     * their content and scrolls instead.
     */
    @Override
    protected double computeMinHeight(double width) {
        return computePrefHeight(width);
    }

    @Override
    protected double computePrefHeight(double width) {
        GridBounds bounds = computeGridBounds();
        return bounds.getTotalHeight();
    }

    @Override
    public SimpleObjectProperty<LocalDate> firstVisibleDateProperty() {
        return _firstVisibleDate;
    }

    /**
     * Null content is replaced by an empty range around today, so the grid is always filled. All
     * eight columns are filled starting at the range's from date, one day per column, whatever the
     * visible count. The cached grid is cleared because new content can change cell preferred
     * heights.
     */
    private void setContent(CalendarContent content) {
        if (content == null) {
            content = new CalendarContent(createDateRange(LocalDate.now()), new ArrayList<>(0), new ArrayList<>(0));
        }

        _controller.getCalendarState().setDateRange(content.getDateRange());
        _dateSelector.setSelectedDate(content.getDateRange().getSelectedDate());

        LocalDate date = content.getDateRange().getFrom();
        _firstVisibleDate.set(date);

        for (int col = 0; col < MAX_DAYS_SHOWN; col++) {
            _dayHeaderCells[col].setDay(date);

            for (int row = 0; row < Meal._values.length; row++) {
                Meal meal = Meal._values[row];
                _mealsCell[col][row].setContent(content.getMealContent(date, meal));
            }

            date = date.plusDays(1);
        }

        _gridBounds = null;
    }

    /**
     * Builds a range from the given date with one day before and six days after, eight days in
     * all, which matches the eight columns setContent fills.
     */
    @Override
    public DateRange createDateRange(LocalDate date) {
        return new DateRange(date, date.minusDays(1), date.plusDays(6));
    }

    @Override
    public ScrollPane getView() {
        return _scrollPane;
    }

    @Override
    public Node getDateNavigator() {
        return _dateSelector;
    }

    @Override
    protected void layoutChildren() {
        // Hides every column first, then shows only the first _nbrDaysShown, so columns dropped
        // after a shrink do not stay visible.
        GridBounds gridBounds = computeGridBounds();

        for (int i = 0; i < _dayHeaderCells.length; i++) {
            _dayHeaderCells[i].setVisible(false);
        }

        for (int col = 0; col < MAX_DAYS_SHOWN; col++) {
            for (int row = 0; row < 4; row++) {
                _mealsCell[col][row].setVisible(false);
            }
        }

        for (int i = 0; i < _verticalLines.length; i++) {
            _verticalLines[i].setVisible(false);
        }

        // Header
        for (int i = 0; i < _nbrDaysShown; i++) {
            // Grid column 0 and row 0 belong to the meal labels and day headers, so day i sits in
            // grid column i + 1.
            double x = gridBounds.getColumnX(i + 1);
            double w = gridBounds.getColumnWidth(i + 1);
            double y = gridBounds.getRowY(0);
            double h = gridBounds.getRowHeight(0);
            _dayHeaderCells[i].setVisible(true);
            _dayHeaderCells[i].resizeRelocate(x, y, w, h);
        }

        // Meal time labels
        for (int i = 0; i < _mealTimeCells.length; i++) {
            double x = 0d;
            double h = _mealTimeCells[i].prefHeight(-1);
            double w = gridBounds.getColumnWidth(0);
            // The label is centered on the line at the top of its meal row, not on the row's
            // middle.
            double y = gridBounds.getRowY(i + 1) - h / 2d - 2d; // center with meal cell
            _mealTimeCells[i].resizeRelocate(x, y, w, h);
        }

        // Meals cell
        for (int col = 0; col < _nbrDaysShown; col++) {
            for (int row = 0; row < _mealTimeCells.length; row++) {
                int colNdx = col + 1; // + 1 is because 0 is the meal time labels
                int rowNdx = row + 1; // + 1 is because 0 is the day headers
                double x = Math.round(gridBounds.getColumnX(colNdx));
                // Coordinates are rounded to whole pixels and the width is reduced by one pixel,
                // leaving room for the vertical line at the right edge of each cell.
                double w = Math.round(gridBounds.getColumnWidth(colNdx)) - 1;
                double y = Math.round(gridBounds.getRowY(rowNdx));
                double h = Math.round(gridBounds.getRowHeight(rowNdx));
                _mealsCell[col][row].setVisible(true);
                _mealsCell[col][row].resizeRelocate(x, y, w, h);
            }
        }

        // Vertical lines
        for (int col = 0; col < _nbrDaysShown - 1; col++) {
            // Lines are placed at the left edge of the second and later day columns, so no line is
            // drawn between the label column and the first day.
            double x = gridBounds.getColumnX(col + 2);
            _verticalLines[col].setStartX(x);
            _verticalLines[col].setStartY(0d);
            _verticalLines[col].setEndX(x);
            _verticalLines[col].setEndY(getHeight());
            _verticalLines[col].setVisible(true);
        }

        // Horizontal lines
        for (int row = 0; row < _horizontalLines.length; row++) {
            // Each horizontal line runs from the first day column to the full view width, at the
            // top of a meal row, so none crosses the label column.
            double y = gridBounds.getRowY(row + 1); // + 1 is because 0 is the day headers
            double x = gridBounds.getColumnX(1);
            _horizontalLines[row].setStartX(x);
            _horizontalLines[row].setStartY(y);
            _horizontalLines[row].setEndX(getWidth());
            _horizontalLines[row].setEndY(y);
        }
    }

    /**
     * Works on a copy so the cached rows keep their base heights. Each meal row grows to the
     * tallest visible cell's preferred height at its column width, and rows never shrink below the
     * cached value. For example, a cached 139 px row whose tallest cell needs 180 px becomes 180
     * only in the returned copy.
     */
    private GridBounds adjustGridBoundsRowHeights() {
        if (_gridBounds == null) {
            return null;
        }

        GridBounds gridBounds = new GridBounds(_gridBounds);

        for (int row = 0; row < 4; row++) {
            double rowHeight = gridBounds.getRowHeight(row + 1);

            for (int col = 0; col < _nbrDaysShown; col++) {
                double colWidth = _gridBounds.getColumnWidth(col + 1);
                rowHeight = Math.max(_mealsCell[col][row].prefHeight(colWidth), rowHeight);
            }

            gridBounds.setRowHeight(row + 1, snapPosition(rowHeight));
        }

        return gridBounds;
    }

    /**
     * Worked example: a 1000 px wide viewport gives 1000 / 232 = 4 days (the cast binds to width,
     * then integer division), clamped to 2..8, so five grid columns. With a 90 px label column,
     * each day gets 910 / 4 = 227.5, stored as 228 by rounding. Later calls reuse the cache and
     * only adjust row heights.
     */
    private GridBounds computeGridBounds() {
        if (_gridBounds != null) {
            return adjustGridBoundsRowHeights();
        }

        Bounds viewportBounds = _scrollPane.getViewportBounds();
        double width = viewportBounds.getWidth();
        // One pixel per row is set aside for the horizontal lines.
        double height = viewportBounds.getHeight() - NBR_ROWS;

        int nbrColumns = (int) width / MIN_COL_WIDTH;
        nbrColumns = Math.min(nbrColumns, MAX_DAYS_SHOWN);
        nbrColumns = Math.max(nbrColumns, 2);

        // From here on, nbrColumns counts the label column too.
        _nbrDaysShown = nbrColumns;
        nbrColumns = _nbrDaysShown + 1;

        _gridBounds = new GridBounds(nbrColumns);

        // Width
        for (MealTimeCell mealNameCell : _mealTimeCells) {
            // Rounded up, as setColumnWidth keeps whole pixels and rounding down cuts the label.
            double cellW = Math.ceil(mealNameCell.prefWidth(-1));
            _gridBounds.setColumnWidth(0, Math.max(_gridBounds.getColumnWidth(0), cellW));
        }

        // Any rounding remainder is ignored, so the day columns may total a pixel more or less
        // than the viewport.
        double remainingWidth = width - _gridBounds.getColumnWidth(0);
        double dayColumnsWidth = remainingWidth / _nbrDaysShown;

        for (int i = 1; i < _gridBounds.getNbrColumns(); i++) {
            _gridBounds.setColumnWidth(i, dayColumnsWidth);
        }

        // Height
        double headerRowHeight = _dayHeaderCells[0].prefHeight(-1);
        _gridBounds.setRowHeight(0, headerRowHeight);

        // Even share of the space below the header, e.g. (595 - 40) / 4 = 138.75 for a 600 px
        // viewport with five rows and a 40 px header.
        double prefEvenHeight = (height - _gridBounds.getRowHeight(0)) / 4d;
        double usedHeight = 0;

        for (int row = 0; row < 4; row++) {
            double rowHeight = 0d;

            for (int col = 0; col < _nbrDaysShown; col++) {
                double colWidth = _gridBounds.getColumnWidth(col + 1);
                rowHeight = Math.max(_mealsCell[col][row].prefHeight(colWidth), rowHeight);
            }

            // Every meal row is at least 80 px, even when its cells are empty.
            rowHeight = Math.max(rowHeight, MIN_ROW_HEIGHT);

            usedHeight += rowHeight;
            _gridBounds.setRowHeight(row + 1, snapPosition(rowHeight));
        }

        double remainingHeight = height - usedHeight - headerRowHeight; // height already excludes NBR_ROWS for the horizontal lines

        // Leftover space is spread only when positive; otherwise rows keep their content heights
        // and the view scrolls.
        if (remainingHeight > 0) {
            boolean setEvenHeight = true;

            // If every row fits within the even share, all rows get exactly that share, e.g. four
            // 80 px rows all become 139 px after rounding.
            for (int row = 1; row < 5; row++) {
                if (_gridBounds.getRowHeight(row) > prefEvenHeight) {
                    setEvenHeight = false;
                }
            }

            if (setEvenHeight) {
                for (int row = 1; row < 5; row++) {
                    _gridBounds.setRowHeight(row, prefEvenHeight);
                }
            } else {
                // Otherwise only rows shorter than the even share grow, splitting the leftover
                // equally among them while taller rows keep their heights. If one row is 200 px
                // and three are 80 px, the leftover 595 - 440 - 40 = 115 is split into 38.33 per
                // short row, each stored as 118 after rounding.
                List<Integer> rowsToAdjust = new ArrayList<>(5);

                for (int row = 1; row < 5; row++) {
                    if (_gridBounds.getRowHeight(row) < prefEvenHeight) {
                        rowsToAdjust.add(row);
                    }
                }

                double spaceToAllocate = remainingHeight / rowsToAdjust.size();

                for (Integer rowNdx : rowsToAdjust) {
                    double oldHeight = _gridBounds.getRowHeight(rowNdx);
                    _gridBounds.setRowHeight(rowNdx, oldHeight + spaceToAllocate);
                }
            }
        }

        return _gridBounds;
    }

    /**
     * Right-aligned grey labels with the meal name and an icon drawn to the right of the text;
     * OTHER gets no icon because the switch has no case for it.
     */
    private static class MealTimeCell extends Label {
        public static MealTimeCell[] createMealTimeCell() {
            return new MealTimeCell[]{
                    new MealTimeCell(Meal.BREAKFAST),
                    new MealTimeCell(Meal.DINNER),
                    new MealTimeCell(Meal.SUPPER),
                    new MealTimeCell(Meal.OTHER),
            };
        }

        MealTimeCell(Meal mealTimeOfDay) {
            super(mealTimeOfDay.getLabel());

            setAlignment(Pos.CENTER_RIGHT);
            setPadding(new Insets(3d));
            setTextFill(Color.rgb(145, 145, 145));
            setContentDisplay(ContentDisplay.RIGHT);

            switch (mealTimeOfDay) {
                case BREAKFAST: {
                    Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.WEATHER_SUNSET_UP, "32px");
                    icon.getStyleClass().add("sunrise");
                    setGraphic(icon);
                } break;
                case DINNER: {
                    Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.WEATHER_SUNNY, "32px");
                    icon.getStyleClass().add("midday");
                    setGraphic(icon);
                } break;
                case SUPPER: {
                    Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.WEATHER_SUNSET_DOWN, "32px");
                    icon.getStyleClass().add("night");
                    setGraphic(icon);
                } break;
            }
        }
    }

    private static class DayHeaderCell extends Label {

        /**
         * Full localized day-of-week name followed by the two-digit day of month, using the
         * default locale at class load.
         */
        private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("eeee dd", Locale.getDefault());

        DayHeaderCell() {
            getStyleClass().add("day-header");

            setMaxWidth(Double.MAX_VALUE);
            setAlignment(Pos.CENTER);
        }

        /**
         * Today's date shows a translated word instead of the formatted date; the today and
         * weekend pseudo classes are recomputed on every call, so a reused cell drops stale
         * states.
         */
        void setDay(LocalDate day) {
            boolean isToday = LocalDate.now().equals(day);
            boolean isWeekend = day.getDayOfWeek().equals(DayOfWeek.SATURDAY) || day.getDayOfWeek().equals(DayOfWeek.SUNDAY);

            if (isToday) {
                setText(R.text("today"));
            } else {
                setText(formatter.format(day));
            }

            pseudoClassStateChanged(TODAY_PSEUDO_CLASS, isToday);
            pseudoClassStateChanged(WEEKEND_PSEUDO_CLASS, isWeekend);
        }
    }

    /**
     * Column widths and row heights for the grid, indexed with the label column and header row at
     * index 0. An inner class, so positions can use the view's snapping.
     */
    private class GridBounds {
        private double[] _columnsWidth;
        private double[] _rowsHeight;

        GridBounds(int nbrColumns) {
            _columnsWidth = new double[nbrColumns];
            _rowsHeight = new double[NBR_ROWS];
        }

        /**
         * Copies both arrays, so changes to the copy leave the source grid untouched.
         */
        GridBounds(GridBounds copyFrom) {
            _columnsWidth = Arrays.copyOf(copyFrom._columnsWidth, copyFrom._columnsWidth.length);
            _rowsHeight = Arrays.copyOf(copyFrom._rowsHeight, copyFrom._rowsHeight.length);
        }

        int getNbrColumns() {
            return _columnsWidth.length;
        }

        /**
         * Rounds to whole pixels, so fractional sizes such as 227.5 are stored as 228.
         */
        void setColumnWidth(int colNdx, double width) {
            _columnsWidth[colNdx] = Math.round(width);
        }

        void setRowHeight(int rowNdx, double height) {
            _rowsHeight[rowNdx] = Math.round(height);
        }

        double getColumnWidth(int colNdx) {
            return _columnsWidth[colNdx];
        }

        double getRowHeight(int rowNdx) {
            return _rowsHeight[rowNdx];
        }

        /**
         * The x of a column is the sum of all widths before it, offset by snap for crisp lines;
         * e.g. with widths 90 and 228, column 2 starts at 318 plus half a pixel.
         */
        double getColumnX(int colNdx) {
            double x = 0d;
            for (int i = 0; i < colNdx; i++) {
                x += _columnsWidth[i];
            }
            return snap(x);
        }

        /**
         * Same summation as getColumnX, over row heights.
         */
        double getRowY(int rowNdx) {
            double y = 0d;
            for (int i = 0; i < rowNdx; i++) {
                y += _rowsHeight[i];
            }
            return snap(y);
        }

        /**
         * Plain sum of all row heights without the half-pixel offset, used as the preferred
         * height.
         */
        double getTotalHeight() {
            double h = 0d;
            for (int i = 0; i < NBR_ROWS; i++) {
                h += _rowsHeight[i];
            }
            return h;
        }
    }

}
