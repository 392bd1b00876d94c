/*
 * Flattens the folder tree into one observable list in depth-first order, with each folder
 * followed by its descendants. The root can be put first, and one folder can be left out together
 * with its whole subtree. Registration on the app event bus makes every FoldersLoadedEvent rebuild
 * the list, so cleanup must be called to unregister.
 */
package com.teltevio.desktop.rcpeditor;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.rcpbrowser.FolderManager;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FlatListFolderModel {
  
  private ObservableList<Folder> _foldersItems = FXCollections.observableArrayList();
  private int _excludeFolderId;
  private boolean _includeRoot;
  
  public FlatListFolderModel(boolean includeRoot, int exludeFolderId){
    _excludeFolderId = exludeFolderId;
    _includeRoot = includeRoot;
    // Loads before registering, so the list is filled even if no folder event arrives.
    load();
    AppComponents.getAppEventBus().register(this);
  }
  
  public void cleanup(){
    AppComponents.getAppEventBus().unregister(this);
  }
  
  @Subscribe
  public void onFoldersChanged(FolderManager.FoldersLoadedEvent event) {
    load();
  }
  
  private void load(){
    _foldersItems.clear();
    
    ImmutableFoldersModel folders = AppComponents.getFolderManager().getImmutableFoldersModel();
    // With no folder model yet the list stays empty until the next FoldersLoadedEvent.
    if (folders == null) {
      return;
    }
    
    if (_includeRoot) {
      _foldersItems.add(0, folders.getRootFolder());
    }
    
    loadFolders(folders.getRootFolder().getChilds());
  }
  
  private void loadFolders(List<Folder> folders) {
    for (Folder folder : folders) {
      // An id of -1 turns exclusion off. Skipping also skips the recursion, so the excluded
      // folder's children are left out as well.
      if (folder.getId() == _excludeFolderId && _excludeFolderId != -1) {
        continue;
      }
      
      _foldersItems.add(folder);
      loadFolders(folder.getChilds());
    }
  }
  
  public ObservableList<Folder> getFoldersItems(){
    // A read-only view of the live list, so combos that use it see each reload.
    return FXCollections.unmodifiableObservableList(_foldersItems);
  }

}
