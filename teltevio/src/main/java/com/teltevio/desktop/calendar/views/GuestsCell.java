/*
 * Note cell for a meal's guest list, giving BaseNoteCell the GUESTS note type, the
 * meal-guests-cell style class and its header text.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.commons.items.CalendarNote;

public class GuestsCell extends BaseNoteCell
{
    public GuestsCell(boolean addMode, CalendarNote calendarNote)
    {
        super(addMode, calendarNote);
    }

    @Override
    CalendarNote.NoteType getExpectedNoteType()
    {
        return CalendarNote.NoteType.GUESTS;
    }

    @Override
    String getNoteStyle()
    {
        return "meal-guests-cell";
    }

    @Override
    String getNoteHeader()
    {
        return "Invités";
    }
}
