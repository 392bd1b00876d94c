/*
 * Folder chooser built on CDRCombo. Popup cells show each folder's full path, while the selected
 * area shows the title or the prompt text. When validation is on and nothing is selected, it sets
 * the "nofolderselected" pseudo-class. setFolderModel supplies the items; FolderComboSkin reads
 * _showAddNewFolderOption and binds its new-folder link to _onNewFolderEventHandler.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.controls.CDRCombo;

import java.util.Iterator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;

public class FolderCombo extends CDRCombo<Folder> {

  private FlatListFolderModel _folderModel;
  private Label _selectedFolderLabel;
  boolean _showAddNewFolderOption;
  /**
   * Package-private property so the skin can bind its link's action to it.
   */
  ObjectProperty<EventHandler<ActionEvent>> _onNewFolderEventHandler = new SimpleObjectProperty<>();

  private static final PseudoClass _invalidState = PseudoClass.getPseudoClass("nofolderselected");

  private boolean _activateValidation = false;

  public FolderCombo(boolean showAddNewFolderOption) {
    _showAddNewFolderOption = showAddNewFolderOption;
    setListCellFactory((ListView<Folder> lv) -> new FolderCell2());

    // One Label is created lazily and reused for every refresh; each call also re-applies the
    // invalid pseudo-class for the current value.
    setSelectedItemCellFactory((Void v) -> {

      if (_selectedFolderLabel == null) {
        _selectedFolderLabel = new Label();
      }

      Folder selectedFolder = getValue();
      
      if (selectedFolder != null) {
        _selectedFolderLabel.setText(selectedFolder.getTitle());
      } else {
        _selectedFolderLabel.setText(getPromptText());
      }
          
      pseudoClassStateChanged(_invalidState, selectedFolder == null && _activateValidation);
      
      return _selectedFolderLabel;
    });
  }
  
  /**
   * Applies the pseudo-class at once, so enabling validation marks an empty combo without waiting
   * for a refresh.
   */
  void setActivateValidation(boolean activateValidation){
    _activateValidation = activateValidation;
    pseudoClassStateChanged(_invalidState, getValue() == null && _activateValidation);
  }
  
  void setOnNewFolderEventHandler(EventHandler<ActionEvent> onNewFolderEventHandler){
    _onNewFolderEventHandler.set(onNewFolderEventHandler);
  }

  FlatListFolderModel getFolderModel() {
    return _folderModel;
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    return new FolderComboSkin(this);
  }

  public void setFolderModel(FlatListFolderModel folderModel) {
    _folderModel = folderModel;
    // The items are the model's read-only live view, so they follow the model's reloads.
    setItems(folderModel.getFoldersItems());
  }

  static class FolderCell2 extends ListCell<Folder> {

    public FolderCell2() {
      getStyleClass().add("menu-item");
    }

    @Override
    public void updateItem(Folder folder, boolean empty) {
      super.updateItem(folder, empty);

      if (folder != null) {
        // Joins the titles along the folder path; a path of folders titled "Desserts" and "Cakes"
        // shows "Desserts > Cakes".
        List<Folder> path = folder.getFolderPath();
        StringBuffer text = new StringBuffer("");
        for(Iterator<Folder> iterator = path.iterator(); iterator.hasNext();){
          Folder f = iterator.next();
          text.append(f.getTitle());
          if(iterator.hasNext()){
            text.append(" > ");
          }
        }
        setText(text.toString());
      } else {
        // Cells are reused, so an empty cell clears the text and id left by its previous item.
        setId(null);
        setText("");
      }
      // The tiny preferred width keeps long path text from setting the cell width, and wrapping
      // shows it over several lines.
      setPrefWidth(1.0);
      setWrapText(true);
    }
  }

}
