/*
 * Keyboard behavior for CDRCombo that replaces every default key mapping with five keys. Escape
 * closes the popup, space and enter open it, and up and down move the selection. Each key is
 * routed through callAction by its action name.
 */
package com.teltevio.desktop.controls;

import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;
import com.sun.javafx.scene.control.inputmap.InputMap;
import com.sun.javafx.scene.control.inputmap.KeyBinding;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.SingleSelectionModel;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Behavior d'un combo dérivé de ComboBoxBaseBehavior.
 */
public class CDRComboBehavior<T> extends ComboBoxBaseBehavior<T> {
    /**
     * *********************************************************************
     * Key event mappings
     * *
     **********************************************************************
     */
    protected static final String OPEN_ACTION = "Open";
    protected static final String CLOSE_ACTION = "Close";
    protected static final String SELECT_PREVIOUS = "SELECT_PREVIOUS";
    protected static final String SELECT_NEXT = "SELECT_NEXT";

    /**
     * LinkedHashMap keeps the insertion order, so mappings are added to the input map in the order
     * below.
     */
    protected static final Map<KeyBinding, String> FOLDER_COMBO_BINDINGS = new LinkedHashMap<KeyBinding, String>();

    static {
        FOLDER_COMBO_BINDINGS.put(new KeyBinding(KeyCode.ESCAPE, KeyEvent.KEY_PRESSED), CLOSE_ACTION);
        FOLDER_COMBO_BINDINGS.put(new KeyBinding(KeyCode.SPACE, KeyEvent.KEY_PRESSED), OPEN_ACTION);
        FOLDER_COMBO_BINDINGS.put(new KeyBinding(KeyCode.ENTER, KeyEvent.KEY_PRESSED), OPEN_ACTION);
        FOLDER_COMBO_BINDINGS.put(new KeyBinding(KeyCode.UP, KeyEvent.KEY_PRESSED), SELECT_PREVIOUS);
        FOLDER_COMBO_BINDINGS.put(new KeyBinding(KeyCode.DOWN, KeyEvent.KEY_PRESSED), SELECT_NEXT);
    }

    //______________________________________________________________________________
    public CDRComboBehavior(CDRCombo<T> comboBox) {
        super(comboBox);
        // These bindings take the place of the default key mappings.
        getInputMap().getMappings().removeIf(mapping -> mapping instanceof InputMap.KeyMapping);
        FOLDER_COMBO_BINDINGS.forEach((binding, action) -> getInputMap().getMappings().add(new InputMap.KeyMapping(binding, event -> callAction(action))));
    }

    //______________________________________________________________________________
    @SuppressWarnings("unused")
    protected void callAction(String name) {
        // Open and close are checked apart from the selection moves; an unknown name does nothing.
        if (OPEN_ACTION.equals(name)) {
            show();
        } else if (CLOSE_ACTION.equals(name)) {
            hide();
        }
        if (SELECT_PREVIOUS.equals(name)) {
            selectPrevious();
        } else if (SELECT_NEXT.equals(name)) {
            selectNext();
        }
    }

    private CDRCombo<T> getComboBox() {
        // The node is always the CDRCombo given to the constructor, so the cast holds.
        return (CDRCombo<T>) getNode();
    }

    private void selectPrevious() {
        SingleSelectionModel<T> s = getComboBox().getSelectionModel();
        // A combo whose selection model was set to null ignores up and down instead of failing.
        if (s == null) {
            return;
        }
        s.selectPrevious();
    }

    private void selectNext() {
        SingleSelectionModel<T> s = getComboBox().getSelectionModel();
        // Same null guard as for selectPrevious.
        if (s == null) {
            return;
        }
        s.selectNext();
    }

}
