package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.desktop.rcpbrowser.actions.TagActions;
import com.teltevio.desktop.utils.ActionUtils;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * Context menu offering the new, edit and delete tag actions.
 */
public class TagContextMenu extends ContextMenu {
  
  /**
   * Default constructor: create tag menu from preset actions. See TagActions
   */
  public TagContextMenu(TagActions actions) {

    getItems().addAll(createItems(actions));

    setAutoHide(true);
    
    // Do not consume the event that causes the menu to auto-hide
    setConsumeAutoHidingEvents(false);
  }

  /**
   * Create relevant menu items that can be added to any menu
   */
  public static List<MenuItem> createItems(TagActions actions) {
    MenuItem newTagMenuItem = ActionUtils.createMenuItem(actions.getNewTagAction());
    MenuItem editTagMenuItem = ActionUtils.createMenuItem(actions.getEditTagAction());
    MenuItem deleteTagMenuItem = ActionUtils.createMenuItem(actions.getDeleteTagAction());

    // Apply custom css styling
    newTagMenuItem.getStyleClass().addAll("folder-tag-menu-item");
    editTagMenuItem.getStyleClass().addAll("folder-tag-menu-item");
    deleteTagMenuItem.getStyleClass().addAll("folder-tag-menu-item");

    List<MenuItem> items = new ArrayList<>();
    items.add(newTagMenuItem);
    items.add(editTagMenuItem);
    items.add(deleteTagMenuItem);
    return items;
  }
}
