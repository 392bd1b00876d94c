/*
 * Tree cell that shows a Folder row with an icon, its title and a recipe-count badge, and supports
 * a context menu and drag and drop. Recipes dropped on a folder are moved into it, and a folder
 * dropped on another becomes its child. The folder manager does both, on background threads. The
 * special "all my recipes" item, recognised by ALL_MY_RECIPES_ITEM_ID, gets no context menu,
 * cannot be dragged and rejects drops, and its badge shows the grand total. The badge is read from
 * the recipe browser controller's current query result, and updateRcpCount can refresh it without
 * a full re-render.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.desktop.ErrorHandler;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.rcpbrowser.DragUtils;
import com.teltevio.desktop.utils.StyleUtils;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.Collection;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

/**
 * We use custom cell class to display Folder tree item with a Folder info node, and cellfactory to build those nodes.
 */
class FolderTreeCell extends CDRTreeCell<Folder>
{
	private FolderContextMenu _folderContextMenu;
    /**
     * CSS pseudo-class toggled on cells showing the "all my recipes" item so stylesheets can style
     * that row separately.
     */
    private static final PseudoClass ALL_RCP_ITEM = PseudoClass.getPseudoClass("all-item");
    /**
     * Cached state for the current item, so the pseudo-class and context menu are changed only
     * when a reused cell switches between the special item and a normal folder.
     */
    private boolean _isAllMyRcpItem;
    
	/**
	 * Create new FolderTreeCell.
	 * @param treeView
	 * @param contextMenu the context menu displayed on cell when right clicked with mouse.
	 * @param editFolderMenuItems
	 */
	public FolderTreeCell(FoldersFilterTreeView treeView, FolderContextMenu contextMenu, List<MenuItem> editFolderMenuItems)
	{
		super(treeView, editFolderMenuItems, true, true);
		_folderContextMenu = contextMenu;
		setContextMenu(_folderContextMenu);
		
		Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "24px");
		_rowNode.setIcon(icon);
	}
	
	@Override
	public boolean supportDragDrop() {
		return true;
	}

	@Override
	protected boolean acceptDrag(DragEvent ev) 
	{
		// The checks run in order: empty cell, special item, recipe payload, folder payload;
		// anything else is refused.
		if(isEmpty()) {
			return false; // no target folder cell, don't accept.
		}
		if(getItem().getId() == FolderTreeModel.ALL_MY_RECIPES_ITEM_ID) {
			return false; // drop targeting the "All" folder.
		}
		if(ev.getDragboard().hasContent(DragUtils.RECIPE_IDS_DATA_FORMAT)) {
			return true;
		}
		if(ev.getDragboard().hasContent(DragUtils.FOLDER_ID_DATA_FORMAT)) { // folder dragging
			Integer draggedFolderId = DragUtils.getDraggedFolderId(ev.getDragboard());
			// A folder payload whose id cannot be read is refused.
			if(draggedFolderId == null) return false;
			ImmutableFoldersModel folders = AppComponents.getFolderManager().getImmutableFoldersModel();
			Folder draggedFolder = folders.getFolder(draggedFolderId);
			// Compared by reference, so this relies on the model returning the same Folder
			// instance as the cell's item.
			if(draggedFolder == getItem()) return false; // don't drop into self.
			// If the target's path contains the dragged folder, the target lies beneath it:
			// dragging A onto A/B/C is refused because C's path contains A.
			if(getItem().getFolderPath().contains(draggedFolder)) {
				// Do nothing if the destination folder is already contained within the dragged folder !
				// Since this operation would remove it's own parent, we would end up in inconsistent state.
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDragDetected(MouseEvent mouseEvent) 
	{
		Folder folder = getItem();
		// Empty cells and the special item cannot start a drag.
		if(folder == null || folder.getId() == FolderTreeModel.ALL_MY_RECIPES_ITEM_ID) {
			return;
		}

		// Create item for drag view:
		Label renderer = new Label(getItem().getTitle());
		Text icon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "24px");
		renderer.setGraphic(icon);
		Group group = new Group(renderer);
		// The label is placed in its own styled scene so the snapshot below is drawn with the
		// application styles.
		Scene s = new Scene(group, renderer.prefWidth(-1), renderer.prefHeight(-1), Color.WHITE);
		StyleUtils.styleScene(s);

		Image dragIcon = renderer.snapshot(null, null);
		Dragboard dragboard = DragUtils.startDrag(this, getItem());
		dragboard.setDragView(dragIcon);
		// An X offset of half the image width centres the drag image horizontally on the cursor.
		dragboard.setDragViewOffsetX(dragIcon.getWidth() / 2);
	}

	@Override
	protected void onDragDropped(DragEvent ev)
	{
		Dragboard db = ev.getDragboard();
		
		if(db.hasContent(DragUtils.RECIPE_IDS_DATA_FORMAT)) {
			handleRecipeDrop(db);
			// The drop is marked complete as soon as the background work is started, so it reports
			// that the drop was accepted, not that it was saved.
			ev.setDropCompleted(true);
		}
		else if(db.hasContent(DragUtils.FOLDER_ID_DATA_FORMAT)) {
			handleFolderDrop(db);
			ev.setDropCompleted(true);
		}
		else {
			ev.setDropCompleted(false);
		}
		// Consumed so the drop is not handled again by parent nodes.
		ev.consume();
	}

	private void handleFolderDrop(Dragboard db) {
		Integer folderId = DragUtils.getDraggedFolderId(db);
		if(folderId == null) return;
		// Dropping a folder on itself does nothing, matching the check in acceptDrag.
		if(folderId == getItem().getId()) return;
		
		// The move runs on a new thread, and any exception is shown through ErrorHandler; the
		// dragged folder keeps its title and only its parent id changes to this cell's folder.
		new Thread(() -> {
			try {
				Folder draggedFolder = AppComponents.getFolderManager().getFolder(folderId);
				Folder parentFolder = getItem();
				AppComponents.getFolderManager().updateFolder(draggedFolder.getId(), draggedFolder.getTitle(), parentFolder.getId());
			}
			catch(Exception e) {
				ErrorHandler.get().showGenericErrorMessage(e);
			}
		}).start();
	}
	
	private void handleRecipeDrop(Dragboard db) {
		Collection<Integer> ids = DragUtils.getDraggedRecipes(db);
		Folder folder = getItem();
		if(folder == null || ids == null) return;
		// The recipes are moved on a new thread using the target folder's id.
		new Thread(() -> AppComponents.getRecipeManager().moveRecipesIntoFolder(ids, folder.getId())).start();
	}
	
	@Override
	public void renderCellData(Folder data, boolean selected)
	{
		// Null data leaves the cell as it was.
		if(data == null) return;
		
		// All My recipes pseudo folder won't show visibly context menu on right click
        boolean isAllMyRcpItem = data.getId() == FolderTreeModel.ALL_MY_RECIPES_ITEM_ID; 
        if(isAllMyRcpItem != _isAllMyRcpItem) {
        	_isAllMyRcpItem = isAllMyRcpItem;
        	pseudoClassStateChanged(ALL_RCP_ITEM, isAllMyRcpItem);
        	// The special item gets no context menu; any other folder gets the shared folder menu
        	// back.
        	setContextMenu(isAllMyRcpItem ? null : _folderContextMenu);
        }

        _rowNode.setText(data.getTitle());
		updateRcpCount();
	}

	/**
	 * Public so the badge can be refreshed when the query result changes without re-rendering the
	 * cell.
	 */
	public void updateRcpCount()
	{
		if(getItem() == null) {
			return;
		}
		RecipeQueryResult result = JfxAppComponents.getRecipeBrowserController().getState().getCurrentQueryResult();
		if(result == null) {
			// With no current query result the badge is cleared rather than showing a count.
			_rowNode.setBadge("");
			return;
		}
		String rcpCount;
        if(getItem().getId() == FolderTreeModel.ALL_MY_RECIPES_ITEM_ID) {
        	// The special item shows the query's grand total; any other folder shows the count for
        	// its own id from the same result.
        	rcpCount = String.valueOf(result.getGrandTotal());
        } else {
        	rcpCount = String.valueOf(result.getNbrRecipesInFolder(getItem().getId()));
        }
        _rowNode.setBadge(rcpCount);
	}

}
