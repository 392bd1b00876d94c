/*
 * Extends the CDRCombo skin for FolderCombo by adding a new-folder hyperlink to the popup when the
 * combo asks for one.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.CDRComboSkin;

import javafx.scene.control.Hyperlink;

public class FolderComboSkin extends CDRComboSkin<Folder>  {
  
  private Hyperlink _addNewFolder;
  
  public FolderComboSkin(FolderCombo comboBox) {
    super(comboBox);
  }
  
  @Override
  protected void initPopupContent(){
    super.initPopupContent();

    if (((FolderCombo) getNode())._showAddNewFolderOption) {
      _addNewFolder = new Hyperlink(R.text("folderactions.new"));
      _addNewFolder.getStyleClass().addAll("addfolderlink");
      _popupPane.getChildren().add(_addNewFolder);
      // Binding, rather than copying the handler, lets a handler set later through
      // setOnNewFolderEventHandler still apply.
      _addNewFolder.onActionProperty().bind(((FolderCombo) getNode())._onNewFolderEventHandler);
    }
  }
  
}
