/*
 * Builds the config page that lists email contacts and lets the user add, edit or remove them. The
 * root pane is built once, on the first getRootPane call, and then filled from the contacts
 * manager through a callback. While shown, the page is registered on the app event bus, and each
 * ContactModifiedEvent reloads the whole list. Add, edit and remove only open dialogs or call the
 * manager, so the list reflects their changes only through that event subscription.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.services.ContactsManager;
import com.teltevio.commons.items.EmailContact;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.QBorderPane;
import com.teltevio.desktop.controls.QButton;
import com.teltevio.desktop.controls.QLabel;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;
import com.google.common.eventbus.Subscribe;

import de.jensd.fx.glyphs.GlyphIcons;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class EmailContactsPage implements IConfigPage {

	private QBorderPane _pane;
	private ListView<EmailContact> _lvContact;

	@Override
	public GlyphIcons getIcon() {
		return MaterialDesignIcon.CONTACT_MAIL;
	}

	@Override
	public String getShortLabel() {
		return R.text("configdialog.emailmenu");
	}

	@Override
	public Pane getRootPane() {
		// Lazy build: _pane and _lvContact stay null until the first call, and later calls reuse
		// the same pane.
		if (_pane == null)
			initPane();
		return _pane;
	}

	private void initPane() {
		var btAddContact = QButton.createImageButton("contactpage.add", MaterialDesignIcon.ACCOUNT_PLUS);
		// The owner window is looked up at click time, because _pane is not in a scene while
		// initPane runs.
		btAddContact.setOnAction(e -> new EditContactDialog(null, _pane.getScene().getWindow()).show());
		Label subHeaderText = new Label(R.text("contactpage.subheader"));

		VBox header = new VBox(UIUtils.DEFAULT_PADDING);
		header.getChildren().add(createSectionHeader(R.text("configdialog.emailmenu"), false));
		header.getChildren().add(subHeaderText);
		header.getChildren().add(btAddContact);

		_pane = new QBorderPane();
		_pane.setPadding(new Insets(UIUtils.DEFAULT_PADDING, 0, 0, UIUtils.DEFAULT_PADDING));
		_pane.setTop(header);

		var noContactMsg = QLabel.withLabel("contactsselect.none");
		StackPane.setMargin(noContactMsg, new Insets(UIUtils.DEFAULT_PADDING));
		StackPane.setAlignment(noContactMsg, Pos.TOP_LEFT);

		_lvContact = new ListView<>();
		_lvContact.setEditable(false);
		_lvContact.getStyleClass().add("material-list-view");
		_lvContact.setMaxHeight(Double.MAX_VALUE);
		_lvContact.setMaxWidth(Double.MAX_VALUE);
		_lvContact.setCellFactory(lv -> new ContactCell());
		// The placeholder message appears whenever the item list is empty, including before the
		// first load returns.
		_lvContact.setPlaceholder(noContactMsg);

		BorderPane.setMargin(_lvContact, new Insets(UIUtils.DEFAULT_PADDING, 0, 0, 0));
		_pane.setCenter(_lvContact);

		loadContactList();

	}

	private void loadContactList() {
		// setAll replaces the items, so repeated reloads from events never duplicate entries.
		AppComponents.getContactsManager().getContactList(contacts -> {
			_lvContact.getItems().setAll(contacts);
		});
	}

	@Override
	public boolean onLeave() {
		// Unregistering stops event-driven reloads while the page is hidden; returning true never
		// blocks leaving.
		AppComponents.getAppEventBus().unregister(this);
		return true;
	}

	@Override
	public void onShow() {
		AppComponents.getAppEventBus().register(this);
	}

	/**
	 * Guava's event bus calls this for every ContactModifiedEvent posted while registered,
	 * whatever contact changed.
	 */
	@Subscribe
	public void onContactsModifiedEvents(ContactsManager.ContactModifiedEvent event) {
		loadContactList();
	}

	/**
	 * Each cell builds its row and buttons once; since ListView reuses cells, updateItem only
	 * swaps the texts.
	 */
	private static class ContactCell extends ListCell<EmailContact> {

		private final GridPane _row;
		private final QLabel _tfName;
		private final QLabel _tfEmail;
		private final QButton _btEdit;
		private final QButton _btRemove;

		public ContactCell() {
			var col1 = new ColumnConstraints();
			// The name column is fixed at 200px; the second column takes the remaining width,
			// which pushes the edit and remove buttons to the right.
			col1.setPrefWidth(200);
			col1.setMaxWidth(200);
			var col2 = new ColumnConstraints();
			col2.setHgrow(Priority.ALWAYS);

			_row = new GridPane();
			_row.setHgap(UIUtils.DEFAULT_PADDING);
			_row.getColumnConstraints().addAll(col1, col2);

			_tfName = new QLabel();
			_tfName.setGraphic(MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_CIRCLE, "24px"));
			_tfEmail = new QLabel();
			_btEdit = QButton.createImageButton(MaterialDesignIcon.PENCIL);
			_btRemove = QButton.createImageButton(MaterialDesignIcon.ACCOUNT_REMOVE);

			// getItem is read at click time, so the dialog gets whichever contact the reused cell
			// currently shows.
			_btEdit.setOnAction(e -> new EditContactDialog(this.getItem(), this.getScene().getWindow()).show());

			_btRemove.setOnAction(e -> {
				var dlg = ConfirmDialog.create(this.getScene().getWindow()).withMessage(R.text("contactpage.delete"));
				// Deletion happens only when the confirm dialog returns OK; any other result
				// leaves the contact in place.
				if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
					AppComponents.getContactsManager().deleteContact(this.getItem().getEntityId());
				}
			});

			_row.addRow(0, _tfName, _tfEmail, _btEdit, _btRemove);
			setGraphic(_row);
		}

		@Override
		protected void updateItem(EmailContact contact, boolean empty) {
			super.updateItem(contact, empty);

			// The row is hidden rather than removed, because the graphic is set once. Empty cells
			// keep stale label text, but it is invisible.
			_row.setVisible(!empty && contact != null);
			if (!empty) {
				_tfName.setText(contact.getName());
				_tfEmail.setText(contact.getEmail());
			}
		}

	}

}
