/*
 * Toolbar row of previous, today, calendar and next buttons for moving through calendar dates. The
 * previous, next and today buttons only run handlers passed in through the setters, while the
 * calendar button opens the popup of a hidden DatePicker. That popup is placed under the calendar
 * button, and any change of the picker's value, whether from the popup or from setSelectedDate,
 * goes to the one registered date listener.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.desktop.controls.QButton;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;

import java.lang.reflect.Method;
import java.time.LocalDate;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.ComboBoxPopupControl;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.scene.layout.HBox;

public class DateNavigator extends HBox 
{
    public interface IDateSelectedListener
    {
        void onDateSelected(LocalDate d);
    }

    private Button _prevButton;
    private Button _nextButton;
    private Button _todayButton;
    private Button _calendarButton;

    /**
     * The picker and its skin are created together: _skin is assigned only when JavaFX asks the
     * picker for its default skin, not directly in buildUi.
     */
    private DatePicker _datePicker;
    private CDRDatePickerSkin _skin;

    private IDateSelectedListener _dateSelectedListener;

    public DateNavigator()
    {
        buildUi();
        // The popup is made fully transparent before it appears and is shown again only after
        // onShown has moved it, so it is never seen at its default position first.
        _datePicker.setOnShowing( ae-> _skin.getPopup().setOpacity( 0) );
        _datePicker.setOnShown( ae-> 
        { 
            // The button's own bounds are converted through this HBox's transform and its layoutX
            // is then added; for example, an HBox at screen x 100 with the button at layoutX 60
            // gives an anchor x of 160, with y at the bottom edge of the converted box.
            Bounds screenBounds = localToScreen( _calendarButton.getLayoutBounds() );
            _skin.getPopup().setAnchorX( screenBounds.getMinX() + _calendarButton.getLayoutX() );
            _skin.getPopup().setAnchorY( screenBounds.getMaxY() );
            _skin.getPopup().setOpacity( 1.0);
        });
        // This runs for changes made by the user and by code alike; a value equal to the current
        // one sends no notification, and newDate can be null if the value is cleared.
        _datePicker.valueProperty().addListener( (obs, oldDate, newDate) ->
        { 
            if( _dateSelectedListener != null )
            {
                _dateSelectedListener.onDateSelected(newDate);
            }
        });
        _calendarButton.setOnAction( ae-> _datePicker.show() );
    }

    public void setSelectedDate( LocalDate selectedDate )
    {
        // Goes through the same value property, so the date listener is also called for dates set
        // from code.
        _datePicker.setValue(selectedDate);
    }

    private void buildUi()
    {
        this.setSpacing( UIUtils.SP(4));
        setFillHeight(true);
        setMaxHeight(Double.MAX_VALUE);
        setAlignment( Pos.CENTER_LEFT );

        _prevButton = QButton.createImageButton(MaterialDesignIcon.CHEVRON_LEFT);
        _nextButton = QButton.createImageButton(MaterialDesignIcon.CHEVRON_RIGHT);
        _todayButton = QButton.withLabel("today");
        _todayButton.setMaxHeight(Double.MAX_VALUE);
        _calendarButton = QButton.createImageButton(MaterialDesignIcon.CALENDAR);

        _datePicker = new DatePicker()
        {
            @Override
            protected Skin<?> createDefaultSkin()
            {
                _skin = new CDRDatePickerSkin( this );
                return _skin;
            }
        };
        // The date picker itself stays hidden and out of the layout; only its popup is shown,
        // anchored under the calendar button.
        _datePicker.setManaged(false);
        _datePicker.setVisible(false);
        // The picker is added before the buttons, so the visible order stays previous, today,
        // calendar, next; being unmanaged, it takes no space and adds no spacing.
        getChildren().add(_datePicker);

        getChildren().addAll(_prevButton, _todayButton, _calendarButton, _nextButton);
    }
    
    /**
     * @param eventHandler
     *   Click handler
     */
    public void setOnNextAction(EventHandler<ActionEvent> eventHandler)
    {
        _nextButton.setOnAction(eventHandler);
    }

    /**
     * @param eventHandler
     *   Click handler
     */
    public void setOnPreviousAction(EventHandler<ActionEvent> eventHandler)
    {
        _prevButton.setOnAction(eventHandler);
    }

    /**
     * @param eventHandler
     *   Click handler
     */
    public void setOnTodayClick(EventHandler<ActionEvent> eventHandler)
    {
        _todayButton.setOnAction(eventHandler);
    }

    public void setDateChangedListener( IDateSelectedListener listener )
    {
        // Only one listener is kept: each call replaces the previous one, and passing null stops
        // notifications.
        _dateSelectedListener = listener;
    }

    /**
     * Reaches the base skin's package-private getPopup so DateNavigator can call it on the skin.
     */
    static class CDRDatePickerSkin extends DatePickerSkin
    {
        public CDRDatePickerSkin(DatePicker datePicker) 
        {
            super(datePicker);
        }

        /**
         * The method is looked up on ComboBoxPopupControl, where it is declared, because
         * getDeclaredMethod does not search superclasses; checked reflection failures are rethrown
         * as IllegalStateException.
         */
        protected PopupControl getPopup()
        {
            try
            {
                Method getPopup = ComboBoxPopupControl.class.getDeclaredMethod("getPopup");
                getPopup.setAccessible(true);
                return (PopupControl) getPopup.invoke(this);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
}
