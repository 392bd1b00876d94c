/*
 * Builds a dialog that creates a tag or renames and re-parents an existing one, with a title field
 * and a parent-tag combo fed by a flat tag model. In edit mode the tag itself is excluded from the
 * parent choices and its title is prefilled; in add mode the tag passed in, if any, becomes the
 * preselected parent. The parent selection is made in onDialogShown, OK is disabled while the
 * title is empty, and callers read getTagTitle and getTagParent after the dialog is accepted.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.rcpeditor.FlatListTagModel;
import com.teltevio.desktop.rcpeditor.TagCombo;
import com.teltevio.desktop.utils.UIUtils;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class EditTagDialog extends StandardDialog
{
	private boolean _addMode = false;
	private Tag _tag = null;
	private final TextField _tagTitle;
	private final FlatListTagModel _tagModel;
	private final TagCombo _comboParentTag;

	/**
	 * Prepare Edit tag dialog,
	 * @param owner
	 * @param addMode add (true) or edit (false) mode?
	 * @param tag if edit mode, tag to edit, else if add mode, parent tag (optional)
	 */
	public EditTagDialog(Window owner, boolean addMode, Tag tag) 
	{
		super(owner);
		_addMode = addMode;
		_tag = tag;
		VBox formPane = new VBox();
		formPane.setPadding(new Insets(8));
		formPane.setFillWidth(true);
		formPane.setSpacing(0);

		_tagTitle = new TextField();
		_tagTitle.setPrefWidth(UIUtils.SP(500));
		_tagTitle.setPromptText(R.text("edittagdialog.tag"));
		
		Label labelParentTag = new Label(R.text("edittagdialog.addto"));
		VBox.setMargin(labelParentTag, new Insets(UIUtils.SP(16), 0, 0, 0));

		// The tag must be non-null in edit mode, since getId is called on it; add mode passes -1
		// instead of an id.
		int excludeTagId = (_addMode) ? -1 : _tag.getId(); // if not add mode, we want to exclude current tag as possible parent.
		_tagModel = new FlatListTagModel(excludeTagId);
		_comboParentTag = new TagCombo();
		_comboParentTag.setTagModel(_tagModel);
		// The combo stretches with the form width because its preferred width is bound to it.
		_comboParentTag.prefWidthProperty().bind(formPane.widthProperty());
		
		formPane.getChildren().addAll(_tagTitle, labelParentTag, _comboParentTag);
		setContent(formPane);
		
		if(_addMode) {
			setMainHeader(R.text("edittagdialog.wintitleadd"));
			setOkButtonText(R.text("edittagdialog.savenew"));
		} else {
			setMainHeader(R.text("edittagdialog.wintitleedit"));
			setOkButtonText(R.text("edittagdialog.saveedit"));
			_tagTitle.setText(tag.getTitle());
		}

		// no tag title, disable OK button
		_btOk.disableProperty().bind(_tagTitle.textProperty().isEmpty());
	}
	
	public String getTagTitle() {
		return _tagTitle.getText();
	}

	public Tag getTagParent() {
		// Null when the combo has no selection.
		return _comboParentTag.getSelectionModel().getSelectedItem();
	}

	@Override
	public void onDialogShown()
	{
		if(_addMode) {
			_tagTitle.requestFocus();
			if(_tag != null) {
				_comboParentTag.getSelectionModel().select(_tag);
			} else {
				// Falls back to the first entry in the combo when no parent tag was passed.
				_comboParentTag.getSelectionModel().select(0);
			}
		} else {
			if(_tag.getParent() != null) {
				_comboParentTag.getSelectionModel().select(_tag.getParent());
			} else {
				// A top-level tag has no parent, so the first entry is selected instead.
				_comboParentTag.getSelectionModel().select(0);
			}
		}
	}

	@Override
	public void onDialogClosed() {
	}
}
