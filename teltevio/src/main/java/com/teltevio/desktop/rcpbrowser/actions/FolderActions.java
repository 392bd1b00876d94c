/*
 * Holds one new, one edit and one delete folder action that share the folder chosen by
 * onFolderSelected. Each action stores only an ID and asks the folder manager for the Folder when
 * it fires, so the lookup reflects the folder's state at click time. It then hands that folder to
 * the recipe browser controller. No action here is ever disabled, and until onFolderSelected runs
 * each ID field holds 0.
 */
package com.teltevio.desktop.rcpbrowser.actions;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.MainApp;
import com.teltevio.desktop.R;

import javafx.event.ActionEvent;

public class FolderActions {
   public static class NewFolderAction extends BaseAction {
      private int _parentFolderId;

      public NewFolderAction() {
         super(R.text("folderactions.new"));
      }

      /**
       * The selected folder becomes the parent of the new folder. The primary stage is passed
       * along as the dialog owner.
       */
      @Override
      public void handleAction(ActionEvent action) {
         Folder parent = AppComponents.getFolderManager().getFolder(_parentFolderId);
         JfxAppComponents.getRecipeBrowserController().addNewFolder(parent, MainApp.get()
            .getPrimaryStage());
      }
   }

   public static class EditFolderAction extends BaseAction {
      public int _folderId;

      public EditFolderAction() {
         super(R.text("folderactions.edit"));
      }

      @Override
      public void handleAction(ActionEvent ae) {
         Folder folder = AppComponents.getFolderManager().getFolder(_folderId);
         JfxAppComponents.getRecipeBrowserController().editFolder(folder);
      }
   }

   public static class DeleteFolderAction extends BaseAction {
      public int _folderId;

      public DeleteFolderAction() {
         super(R.text("folderactions.del"));
      }

      @Override
      public void handleAction(ActionEvent ae) {
         Folder folder = AppComponents.getFolderManager().getFolder(_folderId);
         JfxAppComponents.getRecipeBrowserController().deleteFolder(folder);
      }
   }

   private final NewFolderAction _newFolderAction = new NewFolderAction();
   private final EditFolderAction _editFolderAction = new EditFolderAction();
   private final DeleteFolderAction _deleteFolderAction = new DeleteFolderAction();

   public NewFolderAction getNewFolderAction() {
      return _newFolderAction;
   }

   public EditFolderAction getEditFolderAction() {
      return _editFolderAction;
   }

   public DeleteFolderAction getDeleteFolderAction() {
      return _deleteFolderAction;
   }

   public FolderActions() {}

   /**
    * The same ID goes to all three actions, and the new-folder action treats it as the parent.
    */
   public void onFolderSelected(int folderId) {
      _newFolderAction._parentFolderId = folderId;
      _editFolderAction._folderId = folderId;
      _deleteFolderAction._folderId = folderId;
   }
}
