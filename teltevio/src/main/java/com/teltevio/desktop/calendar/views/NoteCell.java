/*
 * Note cell for generic calendar notes: it supplies the generic type, the style class and the
 * header text to the base cell, and its constructor throws if given a note of any other type.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.commons.items.CalendarNote;

public class NoteCell extends BaseNoteCell
{
    public NoteCell(boolean addMode, CalendarNote calendarNote)
    {
        super(addMode, calendarNote);
        if ( calendarNote.getNoteType()!=CalendarNote.NoteType.GENERIC_NOTE)
            throw new RuntimeException("Note is not the expected type. " + calendarNote.getNoteType().name());
    }

    @Override
    CalendarNote.NoteType getExpectedNoteType()
    {
        return CalendarNote.NoteType.GENERIC_NOTE;
    }

    @Override
    String getNoteStyle()
    {
        return "meal-note-cell";
    }

    @Override
    String getNoteHeader()
    {
        return "Note";
    }
}
