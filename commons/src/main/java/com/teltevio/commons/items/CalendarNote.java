/*
 * A note tied to one day and one meal, typed by NoteType, and synced through ClientSyncedEntity.
 * Meal and NoteType also travel as ints through setMealVal/getMealVal and
 * setNoteTypeVal/getNoteTypeVal, which convert with fromValue and getVal.
 */
package com.teltevio.commons.items;

import java.time.LocalDate;

import org.apache.commons.lang3.StringUtils;

public class CalendarNote extends ClientSyncedEntity
{
    public enum NoteType
    {
        GENERIC_NOTE(0), GUESTS(1);

        private int _val;
        private NoteType(int val)
        {
            _val = val;
        }

        /**
         * Maps 0 and 1 back to their constants; any other int yields null, and setNoteTypeVal then
         * stores that null as the type.
         */
        public static NoteType fromValue(int val)
        {
            switch(val)
            {
                case 0: return NoteType.GENERIC_NOTE;
                case 1: return NoteType.GUESTS;
            }
            return null;
        }
        public int getVal()
        {
            return _val;
        }
    }

    private Meal _meal;
    private LocalDate _day;
    private String _note;
    private NoteType _noteType;

    public CalendarNote() {}

    public CalendarNote(LocalDate day, Meal meal, NoteType noteType, String note)
    {
        _day = day;
        _note = note;
        _noteType = noteType;
        _meal = meal;
    }

    public LocalDate getDay()
    {
        return _day;
    }

    public void setDay(LocalDate day)
    {
        this._day = day;
    }

    public String getNote()
    {
        return _note;
    }

    public void setNote(String note)
    {
        this._note = note;
    }

    public Meal getMeal()
    {
        return _meal;
    }

    public void setMeal(Meal meal)
    {
        _meal = meal;
    }

    public void setMealVal(int val)
    {
        _meal = Meal.fromValue(val);
    }
    /**
     * Throws NullPointerException when no meal is set, for example after the no-argument
     * constructor.
     */
    public int getMealVal()
    {
        return _meal.getVal();
    }

    public void setNoteTypeVal(int val)
    {
        _noteType = NoteType.fromValue(val);
    }
    /**
     * Same rule as getMealVal: a null note type, from an unknown int or the no-argument
     * constructor, throws here.
     */
    public int getNoteTypeVal()
    {
        return _noteType.getVal();
    }

    /**
     * True only when the note text is non-null and non-empty; whitespace-only text still counts as
     * content.
     */
    public boolean getHasContent()
    {
        return StringUtils.isNotEmpty(_note);
    }

    public NoteType getNoteType()
    {
        return _noteType;
    }

    public void setNoteType(NoteType noteType)
    {
        this._noteType = noteType;
    }
}
