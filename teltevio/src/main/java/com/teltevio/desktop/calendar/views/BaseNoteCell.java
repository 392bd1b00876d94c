/*
 * Lays out a calendar note cell as a fixed header label above a wrapping, height-capped preview of
 * the note text. Subclasses supply the note type they accept, a CSS style class and the header
 * text. The constructor rejects a note of any other type before building anything.
 */
package com.teltevio.desktop.calendar.views;

import com.teltevio.commons.items.CalendarNote;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public abstract class BaseNoteCell extends VBox
{

    // --------------------------------------------------------
    /**
     * Ctor.
     */
    public BaseNoteCell(boolean ghostMode, CalendarNote calendarNote)
    {
        // This calls an abstract method from the constructor, before subclass field initialisers
        // have run. Subclass implementations must therefore return values that do not depend on
        // their own fields.
        if (calendarNote.getNoteType() !=getExpectedNoteType())
        {
            throw new RuntimeException("Note is not the expected type. " + calendarNote.getNoteType().name());
        }
        _calendarNote = calendarNote;
        this.getStyleClass().addAll("meal-content-cell", getNoteStyle());
        this.setFillWidth(true);

        // Note Header
        Label noteLabel = new Label(getNoteHeader());
        noteLabel.getStyleClass().add("cell-title");
        noteLabel.setMaxWidth(Double.MAX_VALUE);

        // Note
        _notePreview = new Label(calendarNote.getNote());
        _notePreview.getStyleClass().add("notetext");
        _notePreview.setAlignment(Pos.TOP_LEFT);
        _notePreview.setMaxWidth(Double.MAX_VALUE);
        _notePreview.setWrapText(true);
        _notePreview.setTextOverrun(OverrunStyle.WORD_ELLIPSIS);

        // Caps the preview at 180 pixels. Together with wrapping and word ellipsis, a long note is
        // cut at a word boundary instead of growing the cell.
        _notePreview.setMaxHeight(180.0d);

        VBox.setVgrow(noteLabel, Priority.NEVER);
        // Only the preview grows vertically; the header keeps its preferred height.
        VBox.setVgrow(_notePreview, Priority.ALWAYS);

        this.getChildren().addAll(noteLabel, _notePreview);

        // In ghost mode the whole cell, including both labels, is disabled.
        this.setDisable(ghostMode);
    }

    abstract CalendarNote.NoteType getExpectedNoteType();
    abstract String getNoteStyle();
    abstract String getNoteHeader();

    public CalendarNote getCalendarNote()
    {
        return _calendarNote;
    }

    private final CalendarNote _calendarNote;
    private final Label _notePreview;
}
