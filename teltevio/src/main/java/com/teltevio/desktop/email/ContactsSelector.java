/*
 * Shows the known email contacts in a pop-over, one checkbox per contact, and keeps the boxes in
 * two-way sync with a shared SelectedEmailContactsModel. Ticking or clearing a box adds or removes
 * that contact in the model. Any change to the model's selected-contacts list refreshes the
 * checkbox of every cell the factory has created, reached through the ManagedListCells registry.
 * The model listener is attached in the constructor and detached when the window is hidden, so
 * after hiding, the pop-over no longer follows the model.
 */
package com.teltevio.desktop.email;

import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.items.SelectedEmailContactsModel;
import com.teltevio.desktop.R;
import com.teltevio.desktop.config.ConfigDialog;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;

public class ContactsSelector extends PopOver
{
    private final QVBox                              _layout;
    private final ListView<EmailContact>                            _contactList;
    /**
     * One row's assumed height, used to size the list: it grows one row per contact and is capped
     * at eight rows.
     */
    private final double                             _approxCellHeight;
    private final SelectedEmailContactsModel         _selectedEmailContactsModel;
    
    /**
     * Static, so it is shared by every selector and every cell. While it is true, each cell's
     * checkbox consumes the key-released event for Space. The grocery dialog sets it from its To
     * field's focus.
     */
    public static boolean  DISABLE_TOGGLE_ON_SPACE_PRESSED = false; 
    
    /**
     * The cell factory registers each cell it creates, so the selection listener can later reach
     * every live cell.
     */
    private ManagedListCells<ListView<EmailContact>, ListCell<EmailContact>, ContactCell> _managedListCells = 
        new ManagedListCells<ListView<EmailContact>, ListCell<EmailContact>, ContactCell>()
        {
            @Override
            public ContactCell call(ListView<EmailContact> param)
            {
                ContactCell cell = new ContactCell(_selectedEmailContactsModel);
                registerNewCell(cell);
                return cell;
            }
        };
        
    /**
     * Re-reads the model's selection into each registered cell's checkbox, so changes made
     * elsewhere, such as edits to the To field, show up in the open list.
     */
    private InvalidationListener _selectedContactChangeListener =
        observable -> _managedListCells.iterateCells(cell->{cell.updateCheckboxState(); return true;});
    
    public ContactsSelector(SelectedEmailContactsModel selectedEmailContactsModel)
    {
        _selectedEmailContactsModel = selectedEmailContactsModel;
        _selectedEmailContactsModel.getSelectedContacts().addListener(_selectedContactChangeListener);
        
        _layout = new QVBox();
        _layout.getStylesheets().add("css/contact-selector.css");
        _layout.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
        _layout.setFillWidth(true);
        
        _approxCellHeight = UIUtils.SP(32.0);
        double maxHeight = _approxCellHeight * 8;
        
        _contactList = new ListView<>();
        _contactList.getStyleClass().add("contact-list");
        _contactList.setMaxWidth(Double.MAX_VALUE);
        _contactList.setMaxHeight(maxHeight);
        // The items are copied once here, so contacts added to the model later do not appear in an
        // already open selector.
        _contactList.getItems().setAll(_selectedEmailContactsModel.getKnownContacts());
        // For example, 3 contacts give a preferred height of 3 rows and 0 contacts give 1 row,
        // leaving room for the placeholder. With 20 contacts the max height stops growth at 8 rows
        // and the list scrolls.
        _contactList.setPrefHeight(_approxCellHeight * Math.max(_contactList.getItems().size(), 1));
        _contactList.setCellFactory(_managedListCells);
        QLabel noContactMsg = QLabel.withLabel("contactsselect.none");
        _contactList.setPlaceholder(noContactMsg);
        
        Hyperlink manageContactsLink = new Hyperlink(R.text("contactsselect.edit"));
        manageContactsLink.setOnAction(event->ConfigDialog.openWithPage(ConfigDialog.Pages.EmailContacts));
        _layout.addNodes(_contactList, manageContactsLink);
        setContentNode(_layout);
        
        // Added as a handler so that an onHidden set by the caller does not replace this cleanup
        addEventHandler(WindowEvent.WINDOW_HIDDEN,
            event->_selectedEmailContactsModel.getSelectedContacts().removeListener(_selectedContactChangeListener));
    }
    
    /**
     * Exposes the layout's preferred width so a caller can bind it, for example to the width of a
     * text field.
     */
    public DoubleProperty contentPrefWidthProperty()
    {
        return _layout.prefWidthProperty();
    }
    
    private static class ContactCell extends ListCell<EmailContact>
    {
        private final GridPane _row;
        private final CheckBox _checkBox;
        private final Label    _email;
        private static final Color _textColor = Color.rgb(0, 0, 0, 0.87);
        private final SelectedEmailContactsModel _selectedEmailContactsModel;
        
        public ContactCell(SelectedEmailContactsModel selectedEmailContactsModel)
        {
            _selectedEmailContactsModel = selectedEmailContactsModel;
            
            _checkBox = new CheckBox();
            _checkBox.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_CIRCLE, "24px"));
            // This listener also fires when updateCheckboxState sets the box in code. The value
            // written back comes from the model for the same item, so it repeats the model's
            // existing state.
            _checkBox.selectedProperty().addListener((observable, oldValue, selected)->{
                if (selected) {
                    _selectedEmailContactsModel.addSelectedContact(getItem());
                } else {
                    _selectedEmailContactsModel.removeSelectedContact(getItem().getEmail());
                }
            });
            
            _checkBox.setOnKeyReleased(event->{
                if (DISABLE_TOGGLE_ON_SPACE_PRESSED && event.getCode() == KeyCode.SPACE) {
                    event.consume();
                }
            });
            
            _email = new Label();
            _row = new GridPane();
            // The name, shown as the checkbox text, takes 40% of the row and the email address
            // 60%.
            ColumnConstraints col1 = new ColumnConstraints(); col1.setPercentWidth(40.0);
            ColumnConstraints col2 = new ColumnConstraints(); col2.setPercentWidth(60.0);
            _row.getColumnConstraints().addAll(col1, col2);
            _row.add(_checkBox, 0, 0);
            _row.add(_email, 1, 0);
            
            setGraphic(_row);
        }
        
        @Override
        protected void updateItem(EmailContact contact, boolean empty)
        {
            // The superclass call must run first, so getItem already returns the new contact when
            // updateCheckboxState reads it.
            super.updateItem(contact, empty);
            
            // Empty cells keep their graphic but hide it, so recycled cells need no rebuilding.
            _row.setVisible(!empty);
            _email.setTextFill(_textColor);
            _checkBox.setTextFill(_textColor);
            
            if (empty) {
                _email.setText(null);
                _checkBox.setText(null);
            } else {
                _email.setText(contact.getEmail());
                _checkBox.setText(contact.getName());
            }
            
            updateCheckboxState();
        }
        
        /**
         * Selection is looked up by email address, so two contacts with the same address share one
         * checked state. Empty cells have no item and are left untouched.
         */
        public void updateCheckboxState()
        {
            if (getItem() != null) {
                boolean check = _selectedEmailContactsModel.isSelected(getItem().getEmail());
                _checkBox.setSelected(check);
            }
        }
    }
}
