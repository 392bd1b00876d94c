/*
 * Implements the settings dialog: a list of pages on the left and a stacked content area on the
 * right. Each page object is created once with the dialog. Selecting a list entry calls onLeave on
 * the previous page and hides its pane. It then adds the new page's pane to the stack on first
 * use, calls onShow and brings it to the front. openWithPage builds a dialog owned by the main
 * window, preselects one page and opens it. Closing the dialog calls onLeave on the page last
 * shown.
 */
package com.teltevio.desktop.config;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.QBorderPane;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.utils.UIUtils;

import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

public class ConfigDialog extends StandardDialog {

	/**
	 * Each Pages value selects its matching page before opening, so the selection listener has
	 * already run onShow when the dialog appears.
	 */
	public static void openWithPage(Pages selectedPage) {
		ConfigDialog dlg = new ConfigDialog(JfxAppComponents.getMainWindow().getWindow());

		switch(selectedPage) {
			case Synch:
				dlg.selectPage(dlg.getSynchPage());
				break;
			case EmailContacts:
				dlg.selectPage(dlg.getEmailContactsPage());
				break;
			case Backup:
				dlg.selectPage(dlg.getBackupPage());
				break;
			case AdvancedOptions:
				dlg.selectPage(dlg.getAdvancedOptionsPage());
				break;
			case Updates:
				dlg.selectPage(dlg.getUpdateConfigPage());
				break;
		}

		dlg.openDialog();
	}


	public enum Pages {Synch, EmailContacts, Backup, AdvancedOptions, Updates}

	private final SyncConfigPage _synchPage = new SyncConfigPage();

	private final EmailContactsPage _emailContactsPage = new EmailContactsPage();

	private final BackupConfigPage _backupPage = new BackupConfigPage();

	private final AdvancedOptionsPage _advancedOptionsPage = new AdvancedOptionsPage();

	/**
	 * The update page is the only one given a reference to this dialog.
	 */
	private final UpdateConfigPage _updateConfigPage = new UpdateConfigPage(this);

	private IConfigPage _selectedPage;
	/**
	 * The list items are the page objects themselves; MenuItemCell draws each one from its label
	 * and icon.
	 */
	private final ListView<IConfigPage> _leftMenu = new ListView<>();

	public ConfigDialog(Window owner) {
		super(owner, null);

		_leftMenu.setCellFactory(listView -> new MenuItemCell());
		_leftMenu.setPrefWidth(UIUtils.SP(180));

		// The email contacts page is listed only if a collection is open when the dialog is built;
		// the other four pages are always listed.
		if(AppComponents.getCollectionManager().isCollectionOpen()) {
			_leftMenu.getItems().addAll(_synchPage, _emailContactsPage, _backupPage, _advancedOptionsPage, _updateConfigPage);
		}
		else _leftMenu.getItems().addAll(_synchPage, _backupPage, _advancedOptionsPage, _updateConfigPage);

		StackPane pagesContainer = new StackPane();
		BorderPane.setMargin(pagesContainer, new Insets(0,0,0,UIUtils.DEFAULT_PADDING));
		QBorderPane contentPane = new QBorderPane(pagesContainer, null, null, null, _leftMenu);
		contentPane.addCssClass("contentPaneNoPad");
		contentPane.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		this.setContent(contentPane);

		setMainHeader(R.text("configdialog.wintitle"));
		setCancelButtonText(R.text("global.close"));

		setWidth(UIUtils.SP(960f));
		setHeight(UIUtils.SP(640f));

		// Order matters: the old page gets onLeave and is hidden before the new page's pane is
		// fetched, attached, shown and made visible.
		_leftMenu.getSelectionModel().selectedItemProperty().addListener((observable, previousPage, selectedPage) -> {
			if(_selectedPage != null) {
				_selectedPage.onLeave();
				_selectedPage.getRootPane().setVisible(false);
			}

			_selectedPage = selectedPage;

			Node pane = selectedPage.getRootPane();
			// Panes are added to the stack only on first selection and then stay in it, so a page
			// keeps its controls and state between visits.
			if(pane.getParent() == null)
				pagesContainer.getChildren().add(pane);

			// onShow runs after getRootPane, because pages such as the backup page create the
			// controls that onShow updates inside getRootPane.
			selectedPage.onShow();
			// Every visited pane remains a child of the StackPane, so the new one is brought to
			// the front and made visible explicitly.
			pane.toFront();
			pane.setVisible(true);
		});
	}

	/**
	 * Changing the selection fires the listener above, so a programmatic switch follows the same
	 * leave/show steps as a click.
	 */
	public void selectPage(IConfigPage page) {
		_leftMenu.getSelectionModel().select(page);
	}

	public SyncConfigPage getSynchPage() {
		return _synchPage;
	}

	private EmailContactsPage getEmailContactsPage() {
		return _emailContactsPage;
	}

	private BackupConfigPage getBackupPage() {
		return _backupPage;
	}

	private AdvancedOptionsPage getAdvancedOptionsPage() {
		return _advancedOptionsPage;
	}

	private IConfigPage getUpdateConfigPage() {
		return _updateConfigPage;
	}

	@Override
	protected boolean hasAcceptButton() {
		return false;
	}

	@Override
	public void onDialogShown() { }

	@Override
	public void onDialogClosed() {
		// Gives the visible page its leave handling on close; the returned value is ignored, so a
		// page cannot stop the dialog from closing.
		_selectedPage.onLeave();
		super.onDialogClosed();
	}

	private static class MenuItemCell extends ListCell<IConfigPage>
	{
		MenuItemCell() {
			this.setPadding(new Insets(UIUtils.DEFAULT_PADDING));
		}

		@Override
		protected void updateItem(IConfigPage page, boolean empty)
		{
			// Cells are reused, so an empty or null item must clear both text and icon.
			super.updateItem(page, empty);
			if (page == null || empty)
			{
				this.setText(null);
				this.setGraphic(null);
			}
			else
			{
				this.setText(page.getShortLabel());
				this.setGraphic(MaterialDesignIconFactory.get().createIcon(page.getIcon(), "24px"));
			}
		}
	}
}
