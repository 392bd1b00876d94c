package com.teltevio.desktop.grocery;

import com.teltevio.commons.items.GroceryListItem;
import com.teltevio.desktop.controls.CDRScrollPane;
import com.teltevio.desktop.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Scrollable grocery list made of one LineEditor per row in a GridPane. The order of _lineEditors
 * must match each editor's item index and GridPane row; every insert, removal and drop renumbers
 * them to keep the three in step.
 */
public class GroceryListEditor extends CDRScrollPane implements LineEditor.ILineEditorListener {
    private final List<LineEditor> _lineEditors = new ArrayList<>();
    // Lines removed since the last save, handed on with ndx -1 so their rows are deleted.
    private final List<GroceryListItem> _removedItems = new ArrayList<>();
    private final GridPane _linesPane;
    private LineEditor _draggedLine;
    /**
     * Slot where the dragged line would land if dropped now. It is recomputed on every drag event
     * and read when the mouse is released; -1 until a drag happens.
     */
    private int _draggedPositionNdx = -1;
    /**
     * True while loadGroceryListItems rebuilds the rows, until the deferred configure pass ends.
     * Change notifications are dropped during that time.
     */
    private boolean _loading = false;
    private IGroceryListContentChangedListener _groceryListContentChangedListener;

    GroceryListEditor() {
        getStyleClass().add("grocerylist");
        setFitToWidth(true);
        setMaxWidth(Double.MAX_VALUE);
        setPadding(Insets.EMPTY);

        _linesPane = new GridPane();
        _linesPane.setMaxWidth(Double.MAX_VALUE);
        _linesPane.getStyleClass().add("gridpane");
        _linesPane.setVgap(0.0);

        _linesPane.setMaxHeight(Double.MAX_VALUE);
        setContent(_linesPane);
    }

    public void setGroceryListContentChangedListener(IGroceryListContentChangedListener groceryListContentChangedListener) {
        _groceryListContentChangedListener = groceryListContentChangedListener;
    }

    void loadGroceryListItems(List<GroceryListItem> items) {
        if (items.size() > 0 && hasSameContent(items)) {
            // In practice, the FIRST synch event introduces new content on this device
            // then our push to cloud and synch back event is picked up by this method
            // but at that point, this device content is identical. So no need to reload
            // the widgets...
            return;
        }

        // An empty list still gets one row so the user has a line to type in. The placeholder is
        // added to the caller's own list, and its text is blanked once the editor is built.
        boolean emptyList = items.size() == 0;
        if (emptyList) {
            items.add(new GroceryListItem(".", false, 0));
        }

        _loading = true;
        _linesPane.getChildren().clear();
        _lineEditors.clear();
        for (int i = 0; i < items.size(); i++) {
            GroceryListItem item = items.get(i);
            LineEditor editor = new LineEditor(item, this);
            _lineEditors.add(editor);
            _linesPane.addRow(i, editor);
        }
        if (emptyList)
            _lineEditors.get(0).setText("");

        // Configuring and restyling wait for a later FX pulse. _loading is cleared only after
        // that, so edits fired while lines configure never reach the listener.
        Platform.runLater(() -> {
            for (LineEditor editor : _lineEditors)
                editor.configure();
            restyle();
            _loading = false;
        });
    }

    private boolean hasSameContent(List<GroceryListItem> list2) {
        if (_lineEditors.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list2.size(); i++) {
            if (!_lineEditors.get(i).hasSameValue(list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null, not an empty list, when no line is dirty.
     */
    List<GroceryListItem> getModifiedItems() {
        List<GroceryListItem> itemsToSave = null;
        for (LineEditor lineEditor : _lineEditors) {
            if (lineEditor.isDirty()) {
                if (itemsToSave == null) {
                    itemsToSave = new ArrayList<>();
                }
                itemsToSave.add(lineEditor.getCopyToSave());
            }
        }
        for (GroceryListItem removed : _removedItems) {
            removed.setNdx(-1);
            if (itemsToSave == null) {
                itemsToSave = new ArrayList<>();
            }
            itemsToSave.add(removed);
        }
        _removedItems.clear();

        return itemsToSave;
    }

    /**
     * Compares by identity, so two lines with equal text are still told apart. Returns -1 when the
     * editor is not in the list.
     */
    private int getLineEditorNdx(LineEditor editor) {
        for (int ndx = 0; ndx < _lineEditors.size(); ndx++)
            if (_lineEditors.get(ndx) == editor)
                return ndx;

        return -1;
    }

    private void insertNewLineAt(int ndxNewLine, boolean giveFocus) {
        insertNewLineAt(ndxNewLine, "", giveFocus);
    }

    /**
     * ndxNewLine may equal size() to append. Rows at and below it are shifted first so no two
     * nodes share a GridPane row.
     */
    private void insertNewLineAt(int ndxNewLine, String text, boolean giveFocus) {
        GroceryListItem newItem = new GroceryListItem(".", false, ndxNewLine);
        LineEditor editor = new LineEditor(newItem, this);

        // Push the rows down below this point:
        pushRowsDown(ndxNewLine);

        // Insert the new line last
        _lineEditors.add(ndxNewLine, editor);
        _linesPane.addRow(ndxNewLine, editor);

        editor.configure();
        editor.setText(text);

        // The index is read again when this runs, so the line focused is whatever sits at
        // ndxNewLine at that time.
        Platform.runLater(() -> {
            if (giveFocus)
                _lineEditors.get(ndxNewLine).giveFocusToLine();

            onGroceryListChanged();
        });
    }

    void appendNewLine(String text) {
        if (_lineEditors == null || text == null)
            return;

        text = text.trim();

        // Reuse the empty lines at the end of the list
        // if there are any; otherwise append a new line
        // and scroll to the bottom.
        LineEditor firstEmptyLineFromTheEnd = getFirstEmptyLineFromTheEnd();
        // Trailing blank lines are reused, so repeated appends do not pile up empty rows.
        if (firstEmptyLineFromTheEnd != null) {
            firstEmptyLineFromTheEnd.setText(text);
            onGroceryListChanged();
        } else {
            insertNewLineAt(_lineEditors.size(), text, false);
            // Scrolls on the fourth frame so the new row has been laid out and the content height
            // includes it; scrolling at once could stop short of the new row.
            new AnimationTimer() {
                private int _frameCount = 0;

                @Override
                public void handle(long now) {
                    _frameCount++;
                    if (_frameCount > 3) {
                        setVvalue(1.0);
                        stop();
                    }
                }
            }.start();
        }
    }

    private void removeLine(LineEditor editor) {
        if (editor == null)
            return;

        int ndx = getLineEditorNdx(editor);
        if (ndx == 0 && _lineEditors.size() == 1) {
            // Never delete the very last line
            // of the grocery; blank it instead
            editor.setText("");
        } else {
            _removedItems.add(editor.getCopyToSave());
            _lineEditors.remove(editor);
            _linesPane.getChildren().remove(editor);
            reassignRowsIndex();
        }

        onGroceryListChanged();
    }

    void removeLinesWithText(String text) {
        if (_lineEditors == null || text == null)
            return;

        ArrayList<LineEditor> toRemove = null;

        text = text.trim();

        // Matches are collected first because removeLine changes _lineEditors during the loop.
        // Text is trimmed and case is ignored, so " Milk" matches "milk".
        for (LineEditor editor : _lineEditors) {
            if (StringUtils.equalsIgnoreCase(editor.getItemText().trim(), text)) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(editor);
            }
        }

        if (toRemove != null) {
            toRemove.forEach(this::removeLine);
        }
    }

    private void pushRowsDown(int fromLine) {
        // Walks from the bottom so each row moves into a slot already freed. With 3 lines and
        // fromLine 1, row 2 goes to 3, then row 1 goes to 2, leaving row 1 free.
        for (int ndx = _lineEditors.size() - 1; ndx >= fromLine; ndx--) {
            _lineEditors.get(ndx).setItemNdx(ndx + 1);
            GridPane.setRowIndex(_lineEditors.get(ndx), ndx + 1);
        }
    }

    /**
     * Renumbers rows 0..size-1 with no gaps after a removal or reorder.
     */
    private void reassignRowsIndex() {
        for (int ndx = 0; ndx < _lineEditors.size(); ndx++) {
            _lineEditors.get(ndx).setItemNdx(ndx);
            GridPane.setRowIndex(_lineEditors.get(ndx), ndx);
        }
    }

    /**
     * For lines [Category, "a", "", "b"], "a" and the empty line are marked as in the category and
     * "b" is not. The empty line itself still belongs; only the lines after it are cut off.
     */
    private void restyle() {
        boolean inCateg = false;
        int emptyLineCount = 0;
        System.out.println("restyle");
        // A category line starts a group; the lines
        // following it belong to that category until
        // an empty line is met:
        for (int ndx = 0; ndx < _lineEditors.size(); ndx++) {
            LineEditor line = _lineEditors.get(ndx);
            if (line.isCategory()) {
                inCateg = true;
                emptyLineCount = 0;
            } else {
                // If the line is empty, we increase
                // the counter:
                if (line.getItemText().length() == 0)
                    emptyLineCount++;
                else
                    emptyLineCount = 0;

                // Mark whether this line belongs
                // to the current category:
                line.setIsInCategory(inCateg);

                // An empty line closes the
                // current category:
                if (emptyLineCount > 0)
                    inCateg = false;
            }
        }
    }

    /**
     * Returns the topmost line of the trailing run of blank lines. For ["milk", "", ""] that is
     * index 1. Returns null when the last line has text or the list is empty. Whitespace-only text
     * counts as blank.
     */
    private LineEditor getFirstEmptyLineFromTheEnd() {
        if (_lineEditors == null) {
            return null;
        }

        int i = _lineEditors.size() - 1;
        LineEditor emptyEditor = null;
        for (; i >= 0; i--) {
            if (StringUtils.isNotBlank(_lineEditors.get(i).getItemText())) {
                return emptyEditor;
            } else {
                emptyEditor = _lineEditors.get(i);
            }
        }

        return emptyEditor;
    }

    @Override
    public void onDeleteClicked(LineEditor editor) {
        // A first click on a line with text only blanks it; a second click on the now blank line
        // removes it.
        if (StringUtils.isNotBlank(editor.getItemText())) {
            editor.setText("");
            onGroceryListChanged();
        } else {
            removeLine(editor);
        }
    }

    @Override
    public void onLineEdited(LineEditor editor) {
        ArrayList<String> splitLines = null;
        int startLinePos = 0;
        int editorNdx = getLineEditorNdx(editor);

        // Look for any Line Change character
        String itemText = editor.getItemText();
        // Splits on '\n' with no empty segment after a final newline. "a\nb" gives ["a", "b"],
        // "a\n\nb" gives ["a", "", "b"], and "a\nb\n" gives ["a", "b"].
        for (int i = 0; i < itemText.length(); i++) {
            if (itemText.charAt(i) == '\n') {
                if (i == itemText.length() - 1 && splitLines == null) {
                    // Special case where user simply pressed enter:
                    // We do nothing but create a blank line
                    // at this position
                    editor.setText(itemText.substring(0, i));
                    insertNewLineAt(editorNdx + 1, true);
                    return;
                }

                if (splitLines == null)
                    splitLines = new ArrayList<>();

                String lineText = itemText
                        .subSequence(startLinePos, i)
                        .toString();
                splitLines.add(lineText);
                startLinePos = i + 1;
            } else if (i == itemText.length() - 1 && splitLines != null) {
                String text = itemText.subSequence(startLinePos, i + 1).toString();
                splitLines.add(text);
            }
        }

        handleSplitLines(editor, editorNdx, splitLines);
        onGroceryListChanged();
    }

    private void handleSplitLines(LineEditor editor, int editorNdx, ArrayList<String> splitLines) {
        if (splitLines == null || splitLines.size() == 0)
            return;

        // Runs on a later pulse, not inside the current edit event. Segments 1..n are inserted at
        // editorNdx+1, +2, ..., so pasted lines keep their order.
        Platform.runLater(() -> {
            for (int i = 0; i < splitLines.size(); i++) {
                if (i == 0) {
                    editor.setText(splitLines.get(0));
                } else {
                    insertNewLineAt(editorNdx + i, splitLines.get(i), true);
                }
            }

            // Request a new layout pass on every line
            Platform.runLater(() -> _lineEditors.forEach(LineEditor::requestLayout));
        });
    }

    private void onGroceryListChanged() {
        if (_loading) {
            // This LineEditor gets changed messages
            // like crazy when its grocery editor gets
            // loaded
            return;
        }

        if (_groceryListContentChangedListener != null)
            _groceryListContentChangedListener.onGroceryListContentChanged();

        restyle();
    }

    /**
     * A set drops order and duplicates, so all blank lines collapse into one "".
     */
    public Set<String> getGroceryListContent() {
        HashSet<String> items = new HashSet<>(_lineEditors.size());
        for (LineEditor editor : _lineEditors) {
            items.add(editor.getItemText());
        }

        return items;
    }

    @Override
    public void onKeyPressed(LineEditor lineEditor, KeyEvent event) {
        switch (event.getCode()) {
            case UP:
                moveCursorUpOneLine(lineEditor);
                break;

            case DOWN:
                moveCursorDownOneLine(lineEditor);
                break;

            case HOME:
                if (event.isControlDown())
                    moveCursorToFirstLine();
                break;

            case END:
                if (event.isControlDown())
                    moveCursorToLastLine();
                break;

            case DELETE:
                if (lineEditor.getItemText().length() == 0) {
                    int ndx = getLineEditorNdx(lineEditor);
                    // Only when a line follows. After removal, that next line has moved into ndx,
                    // so its caret goes to its start.
                    if (ndx >= 0 && ndx < _lineEditors.size() - 1) {
                        removeLine(lineEditor);
                        _lineEditors.get(ndx).positionCaretToBeginningOfLine();
                    }
                }
                break;

            case BACK_SPACE:
                if (lineEditor.getItemText().length() == 0) {
                    int ndx = getLineEditorNdx(lineEditor);
                    // The previous line keeps index ndx-1 after removal, so the caret is placed
                    // there before the current line goes.
                    if (ndx > 0) {
                        _lineEditors.get(--ndx).positionCaretToEndOfLine();
                        removeLine(lineEditor);
                    }
                }
                break;
        }
    }

    @Override
    public void onLineReceivedFocus(LineEditor focusedLine) {
        ensureVisible(focusedLine.getBoundsInParent());
    }

    @Override
    public void onLineDragged(LineEditor lineEditor, double dragAnchorSceneY, MouseEvent event) {
        // The first drag event picks the line; later events keep moving it whatever line they
        // report. toFront draws it over its neighbours.
        if (_draggedLine == null) {
            _draggedLine = lineEditor;
            _draggedLine.toFront();
            _draggedLine.setDraggedStatePseudoClass(true);
        }

        double translateY = event.getSceneY() - dragAnchorSceneY;
        _draggedLine.setTranslateY(translateY);

        handleLineEditorSwitch(event.getSceneY());
    }

    private void handleLineEditorSwitch(double mouseSceneY) {
        // _draggedPositionNdx counts the other lines whose shifted midpoint is above the mouse.
        // That is the index the dragged line takes once taken out of its slot. For example,
        // dragging line 0 past the midpoints of lines 1 and 2 gives 2.
        int draggedLineOriginalNdx = getLineEditorNdx(_draggedLine);
        _draggedPositionNdx = 0;
        for (int i = 0; i < _lineEditors.size(); i++) {

            // Skip if current node is the node we are dragging
            if (i != draggedLineOriginalNdx) {
                LineEditor line = _lineEditors.get(i);

                // Get bound of center after translation
                // to compare to mouse
                double middleYPos = line.localToScene(line.getLayoutBounds()).getMinY() + line.getHeight() / 2;
                // We decrease the position of the
                // comparison point to escape from
                // that flickering caused by have
                // line moving automatically
                // when the mouse is hovering in the
                // middle of a line:
                middleYPos -= UIUtils.SP(3.0);

                // Default is does not move:
                double translationY = 0;

                // Initially, we assume the drop
                // position is before this line
                // that will be translated BELOW.
                // If comparative position is
                // after the middle of the line,
                // then the line is translated up
                // and we assume that will become
                // the drop position:
                if (mouseSceneY > middleYPos)
                    _draggedPositionNdx++;

                // Translate the item: if the item is above the dragged one
                // and the center of the dragged is above its center, we go
                // down.
                if (i < draggedLineOriginalNdx) {
                    if (mouseSceneY < middleYPos)
                        translationY = _draggedLine.getHeight();
                } else {
                    if (mouseSceneY > middleYPos)
                        translationY = _draggedLine.getHeight() * -1;
                }

                // Animate to their new position
                line.setTargetTranslationY(translationY);
            }
        }// end of for loop
    }

    @Override
    public void onMouseButtonReleased(LineEditor lineEditor, MouseEvent event) {
        if (_draggedLine == null)
            return;

        int originalNdx = getLineEditorNdx(_draggedLine);
        // A negative offset means moving up. The final translation sums the heights of the lines
        // passed over, so lines of unequal height still land exactly. Moving from 1 to 3 adds the
        // heights of lines 2 and 3.
        int ndxDestinationOffset = _draggedPositionNdx - originalNdx;

        double translateYfinal = 0;
        if (ndxDestinationOffset < 0) {
            for (int ndx = _draggedPositionNdx; ndx < originalNdx; ndx++)
                translateYfinal -= _lineEditors.get(ndx).getHeight();
        } else if (ndxDestinationOffset > 0) {
            for (int ndx = originalNdx + 1; ndx <= _draggedPositionNdx; ndx++)
                translateYfinal += _lineEditors.get(ndx).getHeight();
        }

        // animate back to translateY=0
        // or to final position if dropped
        _draggedLine.animateBackToFinalPlace(translateYfinal, ignored -> {
            // Animation finished, reset properties
            _draggedLine.setDraggedStatePseudoClass(false);
            for (LineEditor l : _lineEditors) {
                l.setTranslateY(0);
                l.cancelAnimation();
            }

            if (originalNdx != _draggedPositionNdx) {
                // Special management to place dragged line in position
                _lineEditors.remove(_draggedLine);
                _lineEditors.add(_draggedPositionNdx, _draggedLine);
                reassignRowsIndex();
            }

            _draggedLine = null;
            onGroceryListChanged();
        });
    }

    private void moveCursorToFirstLine() {
        giveFocusToLine(0);
    }

    private void moveCursorToLastLine() {
        int lastLineNdx = _lineEditors.size() - 1;
        giveFocusToLine(lastLineNdx);
    }

    private void moveCursorUpOneLine(LineEditor fromLine) {
        int ndxLine = getLineEditorNdx(fromLine);
        if (ndxLine == 0)
            return;

        // The caret leaves the line only from its first wrapped text line; otherwise it moves
        // within the line.
        if (fromLine.getCursorLine() == 0) {
            ndxLine--;
            giveFocusToLine(ndxLine);
        }
    }

    private void moveCursorDownOneLine(LineEditor fromLine) {
        int ndxLine = getLineEditorNdx(fromLine);
        if (ndxLine >= _lineEditors.size() - 1)
            return;

        int nbrTextLines = fromLine.getTextLineCount();
        // The caret leaves the line only from its last wrapped text line.
        if (fromLine.getCursorLine() == nbrTextLines - 1) {
            ndxLine++;
            giveFocusToLine(ndxLine);
        }
    }

    private void giveFocusToLine(int ndxLine) {
        LineEditor editor = _lineEditors.get(ndxLine);
        editor.positionCaretToEndOfLine();
    }

    @FunctionalInterface
    public interface IGroceryListContentChangedListener {
        void onGroceryListContentChanged();
    }
}
