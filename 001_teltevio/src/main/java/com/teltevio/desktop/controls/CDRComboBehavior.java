package com.teltevio.desktop.controls;

import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;
import com.sun.javafx.scene.control.behavior.KeyBinding;

import java.util.ArrayList;
import java.util.List;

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

    protected static final List<KeyBinding> FOLDER_COMBO_BINDINGS = new ArrayList<KeyBinding>();

    static {
        FOLDER_COMBO_BINDINGS.add(new KeyBinding(KeyCode.ESCAPE, KeyEvent.KEY_PRESSED, CLOSE_ACTION));
        FOLDER_COMBO_BINDINGS.add(new KeyBinding(KeyCode.SPACE, KeyEvent.KEY_PRESSED, OPEN_ACTION));
        FOLDER_COMBO_BINDINGS.add(new KeyBinding(KeyCode.ENTER, KeyEvent.KEY_PRESSED, OPEN_ACTION));
        FOLDER_COMBO_BINDINGS.add(new KeyBinding(KeyCode.UP, KeyEvent.KEY_PRESSED, SELECT_PREVIOUS));
        FOLDER_COMBO_BINDINGS.add(new KeyBinding(KeyCode.DOWN, KeyEvent.KEY_PRESSED, SELECT_NEXT));
    }

    //______________________________________________________________________________
    public CDRComboBehavior(CDRCombo<T> comboBox) {
        super(comboBox, FOLDER_COMBO_BINDINGS);
    }

    //______________________________________________________________________________
    @SuppressWarnings("unused")
    @Override
    protected void callAction(String name) {
        if (OPEN_ACTION.equals(name)) {
            show();
        } else if (CLOSE_ACTION.equals(name)) {
            hide();
        }
        if (SELECT_PREVIOUS.equals(name)) {
            selectPrevious();
        } else if (SELECT_NEXT.equals(name)) {
            selectNext();
        } else {
            super.callAction(name);
        }
    }

    private CDRCombo<T> getComboBox() {
        return (CDRCombo<T>) getControl();
    }

    private void selectPrevious() {
        SingleSelectionModel<T> s = getComboBox().getSelectionModel();
        if (s == null) {
            return;
        }
        s.selectPrevious();
    }

    private void selectNext() {
        SingleSelectionModel<T> s = getComboBox().getSelectionModel();
        if (s == null) {
            return;
        }
        s.selectNext();
    }

}
