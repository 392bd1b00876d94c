/*
 * Text field that completes the typed text with the first matching entry of a fixed array. After
 * each letter, digit or whitespace key, it fills in the match and selects the added suffix, so the
 * next key either replaces the suggestion or continues it.
 */
package com.teltevio.desktop.controls;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * Field with auto complete feature.
 */
public class AutoCompleteTextField extends TextField {
    /**
     * Searched in array order, so the earliest entry with the typed prefix wins.
     */
    private String[] _autoCompleteValues;
    private boolean _autoCompleteInProgress = false;

    // __________________________________________________________________________
    public AutoCompleteTextField(String[] autoCompleteValues) {
        _autoCompleteValues = autoCompleteValues;
        setOnKeyPressed(event ->onKeyPressed(event));
    }

    // __________________________________________________________________________
    private void onKeyPressed(KeyEvent event) {
        KeyCode keyCode = event.getCode();

        // Runs later because KEY_PRESSED fires before the typed character is inserted; the
        // deferred code sees the updated text.
        Platform.runLater(() -> {
            boolean input = (keyCode.isLetterKey() || keyCode.isDigitKey() || keyCode.isWhitespaceKey());
            // Other keys, such as backspace or arrows, never trigger completion, so deleting text
            // does not refill it.
            if (!input) {
                // On ne traite pas l'autocompletion après certaines saisies.
                cancelAutoCompleteInProgress();
                return;
            }

            String firstMatch = findFirstMatch();

            if (firstMatch != null) {
                int caretPos = getCaretPosition();
                setText(firstMatch);
                positionCaret(caretPos);
                // Keeps the caret after the typed prefix and selects the rest, e.g. "ap" with
                // {"apple"} shows "apple" with "ple" selected.
                selectEnd();
            } else {
                cancelAutoCompleteInProgress();
                // With no match, any selected suggestion left from before is removed.
                replaceSelection("");
            }
        });
    }

    // __________________________________________________________________________
    private void cancelAutoCompleteInProgress() {
        if (!_autoCompleteInProgress)
            return;

        _autoCompleteInProgress = false;
    }

    private String findFirstMatch() {
        String text = getText();
        // Empty or whitespace-only text yields no match. The prefix check is case sensitive.
        if (StringUtils.trim(text).length() == 0)
            return null;

        for (String val : _autoCompleteValues) {
            if (val.startsWith(text))
                return val;
        }

        return null;

    }
}
