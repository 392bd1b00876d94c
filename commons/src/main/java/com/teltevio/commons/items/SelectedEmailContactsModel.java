/*
 * Keeps a list of selected email contacts and a free-text string of addresses in step in both
 * directions. Editing the string adds contacts for new addresses and drops contacts whose address
 * is gone. Changing the list rewrites the string as addresses joined by single spaces. The
 * _blockInternalListener flag stops each update from triggering the other listener and looping,
 * and addresses are compared ignoring case throughout.
 */
package com.teltevio.commons.items;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.StringUtils;

public class SelectedEmailContactsModel {

    private ObservableList<EmailContact> _selectedContacts;
    private ObservableList<EmailContact> _knownContacts;
    private StringProperty _contactsAsString = new SimpleStringProperty();
    /**
     * True while one side is being written from the other; both listeners return early while it is
     * set.
     */
    private boolean _blockInternalListener;
    private static final String EMAIL_SEPARATORS = " ;,";

    public SelectedEmailContactsModel(List<EmailContact> knownContacts) {
        this._selectedContacts = FXCollections.observableArrayList();
        _knownContacts = FXCollections.observableArrayList(knownContacts);

        _contactsAsString.addListener((observable, oldValue, newValue) -> {
            if (_blockInternalListener) {
                return;
            }

            // With the flag set, the list changes below do not rewrite the text, so what the user
            // typed, separators included, stays as entered.
            _blockInternalListener = true;

            List<String> emails = Arrays.asList(StringUtils.split(newValue, EMAIL_SEPARATORS));

            // Rajoute les emails.
            for (String email : emails) {
                // A typed address becomes a contact whose name is the address itself; the same
                // address repeated in the text, in any case, is added once.
                if (!isSelected(email)) {
                    _selectedContacts.add(new EmailContact(email, email));
                }
            }

            // Supprime les emails.
            List<EmailContact> toRemove = _selectedContacts.stream()
                    .filter(contact -> emails.stream().noneMatch(e -> e.equalsIgnoreCase(contact.getEmail())))
                    .collect(Collectors.toList());
            // Removal ignores case, like isSelected.
            if (toRemove.size() > 0) {
                _selectedContacts.removeAll(toRemove);
            }

            _blockInternalListener = false;
        });

        // Any list change, whether from the add and remove methods or from direct edits through
        // getSelectedContacts, rebuilds the string.
        _selectedContacts.addListener((InvalidationListener)
                observable -> rebuildStringRepresentation());
    }

    public List<EmailContact> getKnownContacts() {
        return Collections.unmodifiableList(_knownContacts);
    }

    public StringProperty contactsAsStringProperty() {
        return _contactsAsString;
    }

    public ObservableList<EmailContact> getSelectedContacts() {
        return _selectedContacts;
    }

    private void rebuildStringRepresentation() {
        if (_blockInternalListener) {
            return;
        }

        StringBuilder str = new StringBuilder();
        for (EmailContact selectedContact : _selectedContacts) {
            if (str.length() > 0) {
                str.append(" ");
            }
            str.append(selectedContact.getEmail());
        }

        _blockInternalListener = true;
        // The flag is set around the write so the text listener does not re-parse the generated
        // string.
        _contactsAsString.setValue(str.toString());
        _blockInternalListener = false;
    }

    public void updateKnownContacts(List<EmailContact> knownContacts) {
        _knownContacts.setAll(knownContacts);
    }

    public void addSelectedContact(EmailContact contact) {
        // Skips the contact when its address is already selected, in any case.
        if (!isSelected(contact.getEmail())) {
            _selectedContacts.add(contact);
        }
    }

    public void removeSelectedContact(String emailToRemove) {
        // The match ignores case, like isSelected; every contact with that address is removed.
        List<EmailContact> toRemove = _selectedContacts.stream()
                .filter(c -> c.getEmail().equalsIgnoreCase(emailToRemove))
                .collect(Collectors.toList());
        _selectedContacts.removeAll(toRemove);
    }

    public boolean isSelected(String email) {
        String emailLower = email.toLowerCase();
        return _selectedContacts.stream().anyMatch(
                contact -> emailLower.equalsIgnoreCase(contact.getEmail()));
    }

}
