/*
 * Holds one add, one edit and one delete tag action that share the tag set by onTagSelection and
 * the control given at construction. When an action fires, it passes the tag and the control's
 * current window to the recipe browser controller. The window is looked up at that moment, so the
 * control must belong to a scene by then. Edit and delete are switched on or off by selection,
 * while add never is.
 */
package com.teltevio.desktop.rcpbrowser.actions;

import com.teltevio.commons.items.Tag;
import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;

import javafx.event.ActionEvent;
import javafx.scene.control.Control;

public class TagActions {
   public abstract static class BaseTagAction extends BaseAction {
      public Tag _selectedTag;
      /**
       * The window is taken from this control's scene when the action fires, not when it is built.
       */
      public Control _parent;

      public BaseTagAction(String text, Control parent) {
         super(text);
         _parent = parent;
      }
   }

   public static class NewTagAction extends BaseTagAction {
      public NewTagAction(Control parent) {
         super(R.text("tagactions.add"), parent);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().addNewTag(_selectedTag, _parent.getScene()
            .getWindow());
      }
   }

   public static class EditTagAction extends BaseTagAction {
      public EditTagAction(Control parent) {
         super(R.text("tagactions.edit"), parent);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().editTag(_selectedTag, _parent.getScene()
            .getWindow());
      }
   }

   public static class DeleteTagAction extends BaseTagAction {
      public DeleteTagAction(Control parent) {
         super(R.text("tagactions.del"), parent);
      }

      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().deleteTag(_selectedTag, _parent.getScene()
            .getWindow());
      }
   }

   private NewTagAction _newTagAction;
   private EditTagAction _editTagAction;
   private DeleteTagAction _deleteTagAction;

   public TagActions(Control parent) {
      _newTagAction = new NewTagAction(parent);
      _editTagAction = new EditTagAction(parent);
      _deleteTagAction = new DeleteTagAction(parent);
   }

   public NewTagAction getNewTagAction() {
      return _newTagAction;
   }

   public EditTagAction getEditTagAction() {
      return _editTagAction;
   }

   public DeleteTagAction getDeleteTagAction() {
      return _deleteTagAction;
   }

   /**
    * Add stays enabled with no selection and then passes null as its tag. Edit and delete are
    * disabled whenever the tag is null.
    */
   public void onTagSelection(Tag selectedTag) {
      _newTagAction._selectedTag = selectedTag;
      _editTagAction._selectedTag = selectedTag;
      _deleteTagAction._selectedTag = selectedTag;
      _editTagAction.setDisabled(selectedTag == null);
      _deleteTagAction.setDisabled(selectedTag == null);
   }
}
