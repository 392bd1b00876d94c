/*
 * Builds a dialog that either creates a folder or renames and re-parents an existing one, using a
 * title field and a parent-folder combo backed by a flat folder model. In edit mode the folder
 * being edited is left out of the parent choices and its title is prefilled; in add mode the
 * folder passed in, if any, is preselected as the parent. The parent selection is applied only in
 * onDialogShown, and the OK button stays disabled while the title is empty. Callers read the
 * result through getFolderTitle and getFolderParent, and closing the dialog calls cleanup on the
 * folder model.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.rcpeditor.FlatListFolderModel;
import com.teltevio.desktop.rcpeditor.FolderCombo;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class EditFolderDialog extends StandardDialog
{
	/**
	 * Set once by the constructor and read again in onDialogShown to choose which folder to
	 * preselect.
	 */
	private boolean _addMode = false;
	private Folder _folder = null;
	private final TextField _folderTitle;
	private final FlatListFolderModel _folderModel;
	private final FolderCombo _comboParentFolder;

	/**
	 * Prepare Edit Folder dialog,
	 * @param owner
	 * @param addMode add (true) or edit (false) mode?
	 * @param folder if edit mode, folder to edit, else if add mode, parent folder (optional)
	 */
	public EditFolderDialog(Window owner, boolean addMode, Folder folder) 
	{
		super(owner);
		_addMode = addMode;
		_folder = folder;
		VBox formPane = new VBox();
		formPane.setPadding(new Insets(8));
		formPane.setFillWidth(true);
		formPane.setSpacing(0);

		_folderTitle = new TextField();
		_folderTitle.setPrefWidth(UIUtils.SP(340));
		_folderTitle.setPromptText(R.text("editfolderdialog.foldername"));
		
		Label labelParentFolder = new Label(R.text("editfolderdialog.addto"));
		VBox.setMargin(labelParentFolder , new Insets(UIUtils.SP(8), 0, 0, 0));

		// In edit mode the folder must be non-null, or getId throws here; in add mode -1 is passed
		// instead of a real id.
		int excludeFolderId = (_addMode) ? -1 : _folder.getId(); // if not add mode, we want to exclude current folder as possible parent.
		_folderModel = new FlatListFolderModel(true, excludeFolderId);
		_comboParentFolder = new FolderCombo(false);
		_comboParentFolder.setFolderModel(_folderModel);
		// Binding the combo's preferred width to the form keeps it as wide as the dialog content
		// when the window is resized.
		_comboParentFolder.prefWidthProperty().bind(formPane.widthProperty());
		
		formPane.getChildren().addAll(_folderTitle, labelParentFolder, _comboParentFolder);
		setContent(formPane);
		
		if(_addMode) {
			setMainHeader(R.text("editfolderdialog.wintitleadd"));
			setOkButtonText(R.text("editfolderdialog.savenew"));
		} else {
			setMainHeader(R.text("editfolderdialog.wintitleedit"));
			setOkButtonText(R.text("editfolderdialog.saveedit"));
			_folderTitle.setText(folder.getTitle());
		}

		// no folder title, disable OK button
		_btOk.disableProperty().bind(_folderTitle.textProperty().isEmpty());
	}
	
	public String getFolderTitle() {
		return _folderTitle.getText();
	}

	/**
	 * Returns null when nothing is selected in the combo.
	 */
	public Folder getFolderParent() {
		return _comboParentFolder.getSelectionModel().getSelectedItem();
	}

	@Override
	public void onDialogShown()
	{
		if(_addMode) {
			_folderTitle.requestFocus();
			if(_folder != null) {
				_comboParentFolder.getSelectionModel().select(_folder);
			} else {
				// With no parent given, index 0 is selected so the combo never opens with an empty
				// selection.
				_comboParentFolder.getSelectionModel().select(0);
			}
		} else {
			if(_folder.getParent() != null) {
				_comboParentFolder.getSelectionModel().select(_folder.getParent());
			} else {
				_comboParentFolder.getSelectionModel().select(0);
			}
		}
	}

	@Override
	public void onDialogClosed() {
		// Called on close to call cleanup on the model created in the constructor.
		_folderModel.cleanup();
	}
}
