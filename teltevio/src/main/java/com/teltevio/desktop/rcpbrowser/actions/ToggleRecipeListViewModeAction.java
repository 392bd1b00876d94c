/*
 * Pair of actions that switch the recipe browser's list between list and grid mode by setting the
 * grid-mode flag on the controller's state. They are built with null text.
 */
package com.teltevio.desktop.rcpbrowser.actions;

import com.teltevio.desktop.BaseAction;
import com.teltevio.desktop.JfxAppComponents;

import javafx.event.ActionEvent;

public abstract class ToggleRecipeListViewModeAction extends BaseAction {
   public ToggleRecipeListViewModeAction() {
      super(null);
   }

   public static class SwitchToRecipeListModeAction extends ToggleRecipeListViewModeAction {
      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().getState().setGridMode(false);
      }
   }

   public static class SwitchToRecipeGridModeAction extends ToggleRecipeListViewModeAction {
      @Override
      public void handleAction(ActionEvent ae) {
         JfxAppComponents.getRecipeBrowserController().getState().setGridMode(true);
      }
   }
}
