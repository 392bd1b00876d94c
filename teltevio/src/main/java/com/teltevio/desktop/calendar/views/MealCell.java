/*
 * Shows one meal of one day in the calendar as a vertical stack: setContent rebuilds the children
 * as one cell per meal service, then a guests cell and a note cell when those notes have content.
 * Clicks open pop-overs built with CalendarView's controller, and drops of services, notes, guests
 * notes or recipes become controller move calls aimed at this cell's date and meal. While
 * CalendarView is in add mode, hovering shows an overlay, and a click asks which service should
 * receive the preselected recipe. The three pop-over fields are shared state: each holds its
 * pop-over from creation until it is hidden or closed, and the open methods use them to toggle.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.commons.items.IRecipeForList;
import com.teltevio.commons.items.Meal;
import com.teltevio.commons.items.MealService;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.desktop.R;
import com.teltevio.desktop.calendar.CalendarDragUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

class MealCell extends VBox
{
    /**
     * Null until setContent receives content and reset by clearContent; the click and drop
     * handlers read the target date and meal from it.
     */
    private CalendarContent.MealContent _mealContent;
    private MealPopOver _mealPopOver;
    private MealServicePopOver _mealServicePopOver;
    private MealServiceSelectionPopOver _mealServiceSelectionPopOver;

    private final CalendarView _calendarView;
    /**
     * setContent replaces this list with a new one, so clearContent's clear only empties the
     * current list.
     */
    private List<MealServiceCell> _mealServiceCells = new ArrayList<>();
    private NoteCell _noteCell;
    private GuestsCell _guestsCell;
    /**
     * Built on the first hover in add mode; it is unmanaged, so the VBox layout ignores it and
     * layoutChildren stretches it over the whole cell.
     */
    private Label _addIcon;
    /**
     * Kept in a field so the listener can unregister itself from addModeEnabledProperty once add
     * mode ends.
     */
    private ChangeListener<Boolean> _addModeDoneListener;
    
    MealCell( CalendarView calendarView)
    {
        // 8 pixels of spacing between the stacked service, guests and note cells.
        super( 8.0 );

        _calendarView = calendarView;

        getStyleClass().add("meal-cell");
        setMaxHeight(Double.MAX_VALUE);
        setFocusTraversable(true);

        setOnMouseClicked( e-> onMealCellClicked(e) );
        setOnDragEntered( e-> showDropFeedback(e) );
        setOnDragExited( e-> onDragExit(e) );
        setOnDragOver( e-> onDragOver(e) );
        setOnDragDropped( e -> onItemDropped(e) );

        // The add-mode listeners are installed only if add mode is already on when the cell is
        // constructed; a cell built outside add mode never gets the overlay.
        if( _calendarView.isAddModeEnabled() )
        {
            ChangeListener<Boolean> hoverListener = (obs,oldV,hover) ->
            {
                // The overlay is built once, on the first hover; later hover changes only toggle
                // its visibility.
                if( hover && _addIcon == null )
                {
                    _addIcon = new Label( R.text("addtocalendardlg.addhere") );
                    _addIcon.getStyleClass().add("bold");
                    _addIcon.setWrapText(true);
                    _addIcon.setGraphic( MaterialDesignIconFactory.get().createIcon( MaterialDesignIcon.PLUS, "24px" ));
                    _addIcon.setManaged(false);
                    _addIcon.setAlignment( Pos.CENTER );
                    _addIcon.setBackground(new Background(new BackgroundFill(Color.rgb( 255, 255, 255, 0.6), CornerRadii.EMPTY, Insets.EMPTY)));
                    getChildren().add(_addIcon);
                }

                _addIcon.setVisible( hover );
            };
            _addModeDoneListener = (obs,wasEnabled,enabled) -> 
            {
                // Reacts only to the change from enabled to disabled; because both listeners are
                // removed, this cell shows no overlay even if add mode is turned on again later.
                if( wasEnabled == true && enabled == false )
                {
                    // Clean up this cell, when add mode is disabled again
                    getChildren().remove(_addIcon);
                    _addIcon = null;
                    hoverProperty().removeListener(hoverListener);
                    _calendarView.addModeEnabledProperty().removeListener(_addModeDoneListener);
                }
            };
            _calendarView.addModeEnabledProperty().addListener( _addModeDoneListener);

            hoverProperty().addListener(hoverListener  );
        }
    }

    private void clearContent()
    {
        _mealContent = null;
        _noteCell = null;
        _guestsCell = null;
        _mealServiceCells.clear();
        getChildren().clear();
    }

    void setContent( CalendarContent.MealContent mealContent )
    {
        if( mealContent == null )
        {
            // Removes every child, including the overlay, although _addIcon keeps its reference.
            clearContent();
            return;
        }

        LocalDate day = mealContent.getDate();
        _mealContent = mealContent;
        // Saturday and Sunday set the weekend pseudo-class, and the today pseudo-class compares
        // against the system date at the time setContent runs.
        boolean isWeekend = day.getDayOfWeek().equals( DayOfWeek.SATURDAY ) || day.getDayOfWeek().equals( DayOfWeek.SUNDAY );
        boolean addMode = _calendarView.isAddModeEnabled();

        pseudoClassStateChanged(CalendarView.TODAY_PSEUDO_CLASS, LocalDate.now().equals(day) );
        pseudoClassStateChanged(CalendarView.WEEKEND_PSEUDO_CLASS, isWeekend );
        pseudoClassStateChanged(CalendarView.ADD_MODE_FEEDBACK, addMode );

        List<CalendarContent.MealServiceContent> mealServiceContents = mealContent.getMealServiceContents();
        // setAll below replaces every child, so guests, note and overlay nodes from a previous
        // call are dropped and then added back only as this content requires.
        _mealServiceCells = new ArrayList<>( mealServiceContents.size() );
        for( CalendarContent.MealServiceContent mealServiceContent : mealServiceContents )
        {
            MealServiceCell serviceCell = new MealServiceCell( addMode, mealServiceContent, _calendarView.getCalendarController() );
            // The service cell's click handler consumes the event, so the meal cell's own click
            // handler, which would open the meal pop-over, does not also run.
            serviceCell.setOnMouseClicked( e -> onServiceCellClicked(e) );
            serviceCell.setOnDragDetected( e-> 
            {
                MealServiceCell draggedCell = (MealServiceCell) e.getSource();
                CalendarDragUtils.startDrag(draggedCell);
                // Consumed so that an enclosing node does not start a second drag for the same
                // gesture.
                e.consume();
            });
            _mealServiceCells.add(serviceCell);
        }
        getChildren().setAll(_mealServiceCells);

        // The guests cell is added only when that note has content; otherwise _guestsCell keeps
        // its old value, since clearContent is not called on this path.
        if( mealContent.getGuests().getHasContent() )
        {
            _guestsCell = new GuestsCell(addMode, mealContent.getGuests());
            _guestsCell.setOnMouseClicked( ev-> 
            { 
                openMealPopOver( ev.getScreenX(), ev.getScreenY(), MealPopOver.Mode.GuestsEdit );
                ev.consume();
            });
            _guestsCell.setOnDragDetected( ev-> 
            {
                GuestsCell draggedCell = (GuestsCell) ev.getSource();
                CalendarDragUtils.startDrag(draggedCell);
                ev.consume();
            });
            getChildren().add( _guestsCell);
        }

        if( mealContent.getCalendarNote().getHasContent() )
        {
            _noteCell = new NoteCell(addMode, mealContent.getCalendarNote());
            _noteCell.setOnMouseClicked( ev -> 
            {
                openMealPopOver( ev.getScreenX(), ev.getScreenY(), MealPopOver.Mode.NotesEdit );
                ev.consume();
            });
            _noteCell.setOnDragDetected( ev-> 
            {
                NoteCell draggedCell = (NoteCell) ev.getSource();
                CalendarDragUtils.startDrag(draggedCell);
                ev.consume();
            });
            getChildren().add(_noteCell);
        }

        // The overlay is appended again, last, so it is drawn above the rebuilt children; setAll
        // above had removed it.
        if( _calendarView.isAddModeEnabled() && _addIcon != null )
        {
            getChildren().add( _addIcon);
        }
    }

    @Override
    protected void layoutChildren()
    {
        // Managed children are laid out first; then the overlay is sized to cover the cell from
        // its top-left corner, so a 120 by 300 cell gets a 120 by 300 overlay.
        super.layoutChildren();
        
        if( _addIcon != null )
        {
            _addIcon.resizeRelocate(0, 0, getWidth(), getHeight());
        }
    }

    private void onMealCellClicked( MouseEvent ev )
    {
        // In add mode, add mode ends only after a service is chosen; a null selection, when the
        // pop-over closes without a choice, leaves add mode on.
        if( _calendarView.isAddModeEnabled() )
        {
            // User clicked while in add mode => add the pre-selected recipe at this location
            openMealServiceSelectionPopOver( ev.getScreenX(), ev.getScreenY(), selectedService-> 
            {
                if( selectedService != null )
                {
                    IRecipeForList recipe = _calendarView.getPreselectedRecipeToAdd();
                    LocalDate day = _mealContent.getDate();
                    Meal meal = _mealContent.getMeal();
                    // Turning add mode off first fires every cell's _addModeDoneListener, removing
                    // the overlays before the recipe is added.
                    _calendarView.setAddModeEnabled(false);
                    _calendarView.getCalendarController().addRecipeToCalendar(day, meal, selectedService, recipe);
                }
            });
        }
        else
        {
            openMealPopOver( ev.getScreenX(), ev.getScreenY(), MealPopOver.Mode.MainMenu );
        }
    }

    private void onServiceCellClicked( MouseEvent ev )
    {
        MealServiceCell mealServiceCell = (MealServiceCell)ev.getSource();
        openMealServicePopOver( mealServiceCell,  ev.getScreenX(), ev.getScreenY() );
        ev.consume();
    }

    private void showDropFeedback( DragEvent e )
    {
        CalendarDragUtils.DraggedElement draggedElement = CalendarDragUtils.getDraggedElement(e);
        // Only a dragged recipe has entering feedback; other kinds match no case and nothing
        // happens.
        switch( draggedElement )
        {
            case MealRecipe:
                showRecipeDropFeedback();    
                break;
        }
    }

    private void endDropFeedback( DragEvent e )
    {
        CalendarDragUtils.DraggedElement draggedElement = CalendarDragUtils.getDraggedElement(e);
        switch( draggedElement )
        {
            case MealRecipe:
                endRecipeDropFeedback();    
                break;
            case MealService:
                endMealServiceDropFeedback();
                break;
        }
    }

    private void onDragOver(DragEvent e) 
    {
        // Accepting a transfer mode here is what allows the drop to reach onItemDropped; an
        // element of none of these four kinds is not accepted, and the checks run in the same
        // order as in onItemDropped.
        if( CalendarDragUtils.isDraggedMealService(e) )
        {
            onMealServiceDraggedOver(e);
        }
        else if( CalendarDragUtils.isDraggedNote(e) )
        {
            onNoteDraggedOver(e);
        }
        else if( CalendarDragUtils.isDraggedGuests(e))
        {
            onGuestsNoteDraggedOver(e);
        }
        else if( CalendarDragUtils.isDraggedMealRecipe(e) )
        {
            onRecipeDraggedOver(e);
        }
    }

    private void onRecipeDraggedOver( DragEvent e )
    {
        e.acceptTransferModes( TransferMode.MOVE );
    }

    private void onMealServiceDraggedOver( DragEvent e )
    {
        e.acceptTransferModes( TransferMode.MOVE );
    }

    private void onNoteDraggedOver( DragEvent e )
    {
        e.acceptTransferModes( TransferMode.MOVE );
    }

    private void onGuestsNoteDraggedOver( DragEvent e )
    {
        e.acceptTransferModes( TransferMode.MOVE );
    }

    private void onDragExit( DragEvent e )
    {
        endDropFeedback(e);
    }

    private void showRecipeDropFeedback() 
    {
        // Nothing to do
    }

    private void endRecipeDropFeedback() 
    {
        // Nothing to do
    }

    private void endMealServiceDropFeedback()
    {
        // Nothing to do
    }

    private void onItemDropped(DragEvent e)
    {
        if( CalendarDragUtils.isDraggedMealService(e) )
        {
            onDroppedMealService(e);
        }
        else if( CalendarDragUtils.isDraggedNote(e))
        {
            onDroppedNote(e);
        }
        else if( CalendarDragUtils.isDraggedGuests(e) )
        {
            onDroppedGuestsNote(e);
        }
        else if( CalendarDragUtils.isDraggedMealRecipe(e) )
        {
            onDroppedRecipe(e);
        }
    }

    private void onDroppedRecipe( DragEvent e )
    {
        // The date, meal and id are captured when the drop happens, so the delayed callback still
        // targets this drop even if setContent runs before the user picks a service.
        final UUID mealRecipeId = CalendarDragUtils.getMealRecipeEntityId(e);
        final LocalDate toDate = _mealContent.getDate();
        final Meal toMeal = _mealContent.getMeal();

        // A recipe already in this meal needs a service choice, and the position-taking overload
        // of moveRecipe is used; otherwise only the date and meal are passed.
        if( _mealContent.contain( mealRecipeId ) )
        {
            // The recipe is already in this meal: let the user pick which service to move it to
            openMealServiceSelectionPopOver( e.getScreenX(), e.getScreenY(), selectedService-> 
            {
                if( selectedService != null )
                {
                        _calendarView.getCalendarController().moveRecipe( mealRecipeId, Integer.MAX_VALUE, toDate, toMeal, selectedService );
                }
            });
        }
        else
        {
            _calendarView.getCalendarController().moveRecipe( mealRecipeId, toDate, toMeal  );
        }

        // Consumed right away; in the first branch the move itself happens later, when the
        // selection pop-over is hidden.
        e.consume();
    }

    private void onDroppedNote( DragEvent e )
    {
        UUID movedNoteId = CalendarDragUtils.getNoteEntityId(e);
        LocalDate toDate = _mealContent.getDate();
        Meal toMeal = _mealContent.getMeal();
        _calendarView.getCalendarController().moveNote(movedNoteId, toDate, toMeal);
    }

    private void onDroppedGuestsNote( DragEvent e )
    {
        // Guests notes are moved with the same moveNote call as plain notes; only the way the id
        // is read from the drag differs.
        UUID movedNoteId = CalendarDragUtils.getGuestsNoteEntityId(e);
        LocalDate toDate = _mealContent.getDate();
        Meal toMeal = _mealContent.getMeal();
        _calendarView.getCalendarController().moveNote(movedNoteId, toDate, toMeal);
    }

    private void onDroppedMealService( DragEvent e )
    {
        // Someone dropped a MealService
        CalendarDragUtils.MealServiceData mealServiceData = CalendarDragUtils.getMealService(e);

        MealService movedService = mealServiceData._mealService;
        LocalDate fromDate = mealServiceData._date;
        Meal fromMeal = mealServiceData._meal;
        LocalDate toDate = _mealContent.getDate();
        Meal toMeal = _mealContent.getMeal();

        _calendarView.getCalendarController().moveMealService(movedService, fromDate, fromMeal, toDate, toMeal);
    }
    
    /**
     * expandedPane selects which part of the pop-over is open first: MainMenu for a click on the
     * cell, GuestsEdit or NotesEdit for a click on those sub-cells.
     */
    private void openMealPopOver( double screenX, double screenY, MealPopOver.Mode expandedPane )
    {
        // Open a single popup at a time
        closePopOverExcept(_mealPopOver);

        // Toggle behavior
        if( _mealPopOver != null )
        {
            _mealPopOver.hide(Duration.ZERO);
        }
        else
        {
            // The pseudo-class is set before showing and cleared in onHidden, so the cell is
            // styled as having an open pop-over for as long as it is up.
            pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, true);
            _mealPopOver = new MealPopOver( _mealContent, expandedPane, _calendarView.getCalendarController());
            _mealPopOver.setOnHidden( (ae) -> 
            {
                pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, false);
                _mealPopOver = null;
            });
            // Shown relative to the parent node at the screen position of the click, and then
            // handed to CalendarView.
            _mealPopOver.show(getParent(),screenX,screenY);
            _calendarView.onPopOverOpen(_mealPopOver);
        }
    }

    private void openMealServicePopOver( MealServiceCell mealServiceCell, double screenX, double screenY )
    {
        // Open a single popup at a time
        closePopOverExcept(_mealServicePopOver);

        // Toggle behavior
        if( _mealServicePopOver != null )
        {
            _mealServicePopOver.hide(Duration.ZERO);
        }
        else 
        {
            // Here the pseudo-class goes on the clicked service cell rather than the meal cell,
            // and onHidden clears it on that same cell.
            mealServiceCell.pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, true);
            _mealServicePopOver = new MealServicePopOver( mealServiceCell.getMealServiceContent(), _calendarView.getCalendarController() );
            _mealServicePopOver.setOnHidden( (ae) -> 
            {
                mealServiceCell.pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, false);
                _mealServicePopOver = null; 
            });
            _mealServicePopOver.show(getParent(), screenX, screenY);
            _calendarView.onPopOverOpen(_mealServicePopOver);
        }
    }

    private void openMealServiceSelectionPopOver( double screenX, double screenY, ICallback<MealService> callback )
    {
        // Open a single popup at a time
        closePopOverExcept(_mealServiceSelectionPopOver);

        // Toggle behavior
        if( _mealServiceSelectionPopOver != null )
        {
            _mealServiceSelectionPopOver.hide(Duration.ZERO);
        }
        else 
        {
            pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, true);
            LocalDate day = _mealContent.getDate();
            Meal meal = _mealContent.getMeal();
            _mealServiceSelectionPopOver = new MealServiceSelectionPopOver( day, meal, _calendarView.getCalendarController() );
            _mealServiceSelectionPopOver.setOnHidden( (ae) -> 
            {
                pseudoClassStateChanged(CalendarView.POPOVER_OPENED_PSEUDO_CLASS, false);
                // The selection is read before the field is cleared, and the callback runs last,
                // so it can open another pop-over; a null selection, meaning nothing was chosen,
                // is passed on and both callers ignore it.
                MealService selectedService = _mealServiceSelectionPopOver.getSelectedService();
                _mealServiceSelectionPopOver = null; 
                callback.call(selectedService);
            });
            _mealServiceSelectionPopOver.show(getParent(), screenX, screenY);
            _calendarView.onPopOverOpen(_mealServiceSelectionPopOver);
        }
    }

    /**
     * The fields are nulled right away, so the toggle checks that follow see no open pop-over;
     * when exceptThisOne is null, as when the caller's own pop-over is not open, every open
     * pop-over of these two kinds is closed.
     */
    private void closePopOverExcept( PopOver exceptThisOne )
    {
        if( _mealPopOver != null && _mealPopOver != exceptThisOne )
        {
            _mealPopOver.hide(Duration.ZERO);
            _mealPopOver = null;
        }

        if( _mealServicePopOver != null && _mealServicePopOver != exceptThisOne )
        {
            _mealServicePopOver.hide(Duration.ZERO);
            _mealServicePopOver = null;
        }
    }
}
