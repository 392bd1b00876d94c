/*
 * Holds the calendar view state as observable properties: the selected recipe, the displayed date
 * range and the content loaded for it. Controllers and views react to changes by adding listeners
 * to these properties. reset clears the selection and the content but keeps the date range.
 */
package com.teltevio.desktop.calendar;

import com.teltevio.clientcore.calendar.CalendarContent;
import com.teltevio.clientcore.calendar.DateRange;
import com.teltevio.commons.items.MealRecipe;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Etat du calendrier
 */
public class CalendarState
{
    /**
     * Recette sélectionnée
     */
    private SimpleObjectProperty<MealRecipe> _selectedRecipe;

    /**
     * Période de dates en cours
     */
    private SimpleObjectProperty<DateRange> _dateRange;

    /**
     * Contenu du calendrier pour la période courante
     */
    private SimpleObjectProperty<CalendarContent> _calendarContent;


    public CalendarState()
    {
        super();
        _selectedRecipe = new SimpleObjectProperty<>();
        _dateRange = new SimpleObjectProperty<>();
        _calendarContent = new SimpleObjectProperty<>();
    }


    public MealRecipe getSelectedRecipe()
    {
        return _selectedRecipe.get();
    }

    public SimpleObjectProperty<MealRecipe> selectedRecipeProperty()
    {
        return _selectedRecipe;
    }

    public void setSelectedRecipe(MealRecipe selectedRecipe)
    {
        this._selectedRecipe.set(selectedRecipe);
    }

    public DateRange getDateRange()
    {
        return _dateRange.get();
    }

    public SimpleObjectProperty<DateRange> dateRangeProperty()
    {
        return _dateRange;
    }

    public void setDateRange(DateRange dateRange)
    {
        this._dateRange.set(dateRange);
    }

    public CalendarContent getCalendarContent()
    {
        return _calendarContent.get();
    }

    public SimpleObjectProperty<CalendarContent> calendarContentProperty()
    {
        return _calendarContent;
    }

    public void setCalendarContent(CalendarContent calendarContent)
    {
        this._calendarContent.set(calendarContent);
    }

    public boolean hasContent()
    {
        // True from the moment content is set until reset runs or null content is set.
        return _calendarContent.get() != null;
    }

    /**
     * Réinitialisation de l'état.
     */
    public void reset()
    {
        // The selection is cleared first, so listeners that react to it still see the old content;
        // the content listeners are then notified with null.
        _selectedRecipe.set(null);
        _calendarContent.set(null);
    }
}
