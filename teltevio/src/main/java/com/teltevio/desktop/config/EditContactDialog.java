/*
 * Shows a dialog for creating or editing one email contact. The constructor fills a name field and
 * an email field from the given contact, or from a blank one when none is passed. The OK button
 * stays enabled only while the email passes validation. acceptDialog writes both fields back into
 * that same contact object and hands it to the contacts manager, passing the base accept as the
 * callback.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.QVBox;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.ValidatorPane;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public class EditContactDialog extends StandardDialog {

	private final EmailContact _editedContact;

	private final TextField _tfName;
	private final TextField _tfEmail;
	private final boolean _isNew;

	public EditContactDialog(EmailContact contactEmail, Window owner) {
		super(owner, null);
		// A null argument means create mode; _isNew later picks the header text and whether
		// acceptDialog adds or updates.
		_isNew = (contactEmail == null);
		if (contactEmail == null) {
			contactEmail = new EmailContact("", "");
		}
		_editedContact = contactEmail;

		setMainHeader(_isNew ? R.text("editnewcontact.header") : R.text("editcontact.header"));
		setOkButtonText(R.text("global.save"));
		setWidth(350d);

		_tfName = new TextField(contactEmail.getName());
		_tfEmail = new TextField(contactEmail.getEmail());

		_tfName.setPromptText(R.text("contact.name"));
		_tfEmail.setPromptText(R.text("contact.email"));

		_tfName.setMaxWidth(Double.MAX_VALUE);
		_tfEmail.setMaxWidth(Double.MAX_VALUE);

		// validation
		ValidatorPane emailRow =
			ValidatorPane.createTextValidator("email", _tfEmail, _tfEmail.textProperty(), EmailValidator::validateEmail);
		// Seeds validity from the prefilled text, so an existing contact's email decides the OK
		// state before any keystroke.
		emailRow.setIsValid(EmailValidator.validateEmail(_tfEmail.getText()));

		// Only the email gates OK; the name is never checked, so an empty name can be saved.
		_btOk.disableProperty().bind(emailRow.isValidProperty().not());

		// layout
		QVBox layout = new QVBox(UIUtils.DEFAULT_PADDING);
		layout.getStyleClass().add("contentPaneNoPad");

		layout.setPadding(new Insets(UIUtils.DEFAULT_PADDING, UIUtils.DEFAULT_PADDING * 2, 0, UIUtils.DEFAULT_PADDING * 2));
		layout.setFillWidth(true);

		layout.addNodes(_tfName, emailRow);
		setContent(layout);
	}

	@Override
	public void acceptDialog() {
		// Edits the passed-in contact instance itself, before the manager call is made.
		_editedContact.setName(_tfName.getText());
		_editedContact.setEmail(_tfEmail.getText());

		// The base acceptDialog does not run here; it runs only when the manager invokes the
		// callback.
		if (_isNew)
			AppComponents.getContactsManager().addContact(_editedContact, super::acceptDialog);
		else
			AppComponents.getContactsManager().updateContact(_editedContact, super::acceptDialog);
	}

	@Override
	public void onDialogShown() {
		_tfName.requestFocus();
	}
}
