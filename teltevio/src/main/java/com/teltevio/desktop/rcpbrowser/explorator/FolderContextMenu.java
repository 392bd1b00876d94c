/*
 * Builds the right-click menu for folders, with four items in this order: new recipe, new folder,
 * edit folder and delete folder. The folder items get their text and behaviour from the
 * FolderActions passed in, while the new-recipe item uses a global action with its own text.
 * createItems is static so the same item list can be built without creating a ContextMenu.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.desktop.GlobalActions;
import com.teltevio.desktop.R;
import com.teltevio.desktop.rcpbrowser.actions.FolderActions;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class FolderContextMenu extends ContextMenu
{
	public FolderContextMenu(FolderActions actions) {
		super();
		getItems().addAll(createItems(actions));
		setAutoHide(true);
		// With false, the click that hides the menu is also delivered to the node underneath
		// instead of being swallowed.
		setConsumeAutoHidingEvents(false);
	}

	/**
	 * Each call builds new MenuItem objects, while the folder actions come from the given
	 * FolderActions instance.
	 */
	public static List<MenuItem> createItems(FolderActions actions)
	{
		// New Recipe in folder
		Action newRecipeAction = new GlobalActions.NewRecipeAction(); 
		// The global action's text is replaced here with the text for this menu.
		newRecipeAction.setText(R.text("rcpactions.new"));
		MenuItem newRecipeMenuItem = ActionUtils.configureMenuItem(newRecipeAction, new MenuItem());
		
		// New Folder
		MenuItem newFolderMenuItem = ActionUtils.configureMenuItem(actions.getNewFolderAction(), new MenuItem());
		
		// Edit Folder
		MenuItem editFolderMenuItem = ActionUtils.configureMenuItem(actions.getEditFolderAction(), new MenuItem());
		
		// Delete Folder
		MenuItem deleteFolderMenuItem = ActionUtils.configureMenuItem(actions.getDeleteFolderAction(), new MenuItem());

		// The new-recipe item is left without this style class; only the three folder items get
		// it.
		newFolderMenuItem.getStyleClass().addAll("folder-tag-menu-item");
		editFolderMenuItem.getStyleClass().addAll("folder-tag-menu-item");
		deleteFolderMenuItem.getStyleClass().addAll("folder-tag-menu-item");
		
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		items.add(newRecipeMenuItem);
		items.add(newFolderMenuItem);
		items.add(editFolderMenuItem);
		items.add(deleteFolderMenuItem);

		return items;
	}
}
