/*
 * ComboBox that draws itself with CDRComboSkin and stores the settings that skin reads. These are
 * a factory for the node shown for the selected item, a list cell factory, a drop-down width
 * adjustment and a left-alignment flag. The setters only store values and trigger no update
 * themselves.
 */
package com.teltevio.desktop.controls;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * Improved ComboBox.
 */
public class CDRCombo<T> extends ComboBox<T> {
    /**
     * Builds the node shown for the current selection instead of the usual button cell.
     */
    private Callback<Void, Node> selectedItemCellFactory; // Factory de création de la cellule sélectionnée.

    private Callback<ListView<T>, ListCell<T>> _listCellFactory;

    /**
     * Set only through the constructor; 0 unless another value is passed.
     */
    private int _dropDownPrefWidthAsjustment = 0;
    /**
     * Nothing in this class changes it, so it stays true.
     */
    private boolean _dropDownAsjustToTheLeft = true;

    //_______________________________________________________________________________
    public CDRCombo() {
        super(FXCollections.<T>observableArrayList());
    }

    public CDRCombo(int dropDownPrefWidthAsjustment) {
        super(FXCollections.<T>observableArrayList());
        _dropDownPrefWidthAsjustment = dropDownPrefWidthAsjustment;
    }

    //______________________________________________________________________________
    @Override
    protected Skin<?> createDefaultSkin() {
        // Binds the custom skin as the default, so the factories and adjustments below take effect
        // through it.
        return new CDRComboSkin<T>(this);
    }

    //______________________________________________________________________________
    public Callback<Void, Node> getSelectedItemCellFactory() {
        return selectedItemCellFactory;
    }

    public void setSelectedItemCellFactory(Callback<Void, Node> selectedItemCellFactory) {
        this.selectedItemCellFactory = selectedItemCellFactory;
    }

    //______________________________________________________________________________
    public Callback<ListView<T>, ListCell<T>> getListCellFactory() {
        return _listCellFactory;
    }

    public void setListCellFactory(Callback<ListView<T>, ListCell<T>> listCellFactory) {
        _listCellFactory = listCellFactory;
    }

    //______________________________________________________________________________
    public int getDropDownPrefWidthAdjustment() {
        return _dropDownPrefWidthAsjustment;
    }

    public boolean isDropDownAsjustToTheLeft() { return _dropDownAsjustToTheLeft; }
}
