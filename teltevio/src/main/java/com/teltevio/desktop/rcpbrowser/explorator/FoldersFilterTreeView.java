/*
 * Folder filter list that keeps the tree selection and the recipe search model's folder id in step
 * in both directions. A user selection goes through onFolderSelected into the search model.
 * Search-model changes, folder reloads and expansions come back through synchFolderSelection,
 * which selects the matching row while _blockFolderSelectionEvent keeps the listener from feeding
 * that change back. Event bus subscriptions enable or disable the view with the collection, reset
 * tree state when a collection opens, and refresh each cell's recipe count when query results
 * arrive. The cell factory registers every cell it creates, so these passes can reach all live
 * cells.
 */
package com.teltevio.desktop.rcpbrowser.explorator;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppEvents;
import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.FolderManager;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.commons.items.Folder;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserController;
import com.teltevio.desktop.rcpbrowser.RecipeBrowserEvents;
import com.teltevio.desktop.rcpbrowser.actions.FolderActions;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;

public class FoldersFilterTreeView extends CDRTreeView<Folder> {

    /**
     * Raised around programmatic selection and model reloads so the selection listener does not
     * write those changes back into the search model.
     */
    private boolean _blockFolderSelectionEvent = false;

    private FolderTreeModel _folderTreeModel;
    private final List<MenuItem> _editFolderMenuItems;
    private final FolderContextMenu _contextMenu;
    private FolderActions _folderActions = new FolderActions();

    /**
     * Each new cell gets the shared context menu and edit items and is registered, which lets
     * iterateCells visit it later.
     */
    private ManagedListCells<ListView<Folder>, ListCell<Folder>, CDRTreeCell<Folder>> _managedCellFactory = new ManagedListCells<ListView<Folder>, ListCell<Folder>, CDRTreeCell<Folder>>()
    {
        @Override
        public CDRTreeCell<Folder> call(ListView<Folder> param) {
            FolderTreeCell cell = new FolderTreeCell(FoldersFilterTreeView.this, _contextMenu, _editFolderMenuItems);
            registerNewCell(cell);
            return cell;
        }
    };

    /**
     * The cast holds because _managedCellFactory only ever creates FolderTreeCell instances.
     */
    private ManagedListCells.CellIterationCallback<CDRTreeCell<Folder>> _rcpCountUpdater = (CDRTreeCell<Folder> cell) -> {
        ((FolderTreeCell)cell).updateRcpCount();
        return true;
    };

    public FoldersFilterTreeView(IAppEventBus appEventBus, IRcpBrowserEventBus browserEventBus) {

        // Stays disabled until onCollectionReady, and goes back to disabled in onCollectionClosed.
        setDisable(true);
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        _folderActions = new FolderActions();
        // Both menus must exist before the factory is installed, because every new cell receives
        // them.
        _editFolderMenuItems = FolderContextMenu.createItems(_folderActions);
        _contextMenu = new FolderContextMenu(_folderActions);
        _folderTreeModel = new FolderTreeModel();
        setManagedCellFactory(_managedCellFactory);
        setModelAdapter(_folderTreeModel);
        setContextMenu(_contextMenu);

        getSelectionModel().selectedItemProperty().addListener((ChangeListener)(ov, oldValue, newValue) -> {
            // Selection changes caused by expanding, collapsing or a programmatic sync are not
            // user choices and must not change the filter.
            if(_isExpanding || _isCollapsing || _blockFolderSelectionEvent)
                return;
            onFolderSelected((Folder)newValue);
        });

        appEventBus.register(this);
        browserEventBus.register(this);
    }

    @Override
    public boolean supportDragDrop() {
        return true;
    }

    @Override
    protected void onAfterExpand() {
        // Expanding inserts rows and can disturb the selection, so the row for the search model's
        // folder is selected again.
        synchFolderSelection();
    }

    public FolderActions getFolderActions() {
        return _folderActions;
    }

    private void onFolderSelected(Folder selectedFolder) {
        // No selection or the All My Recipes item clears the folder filter.
        if(selectedFolder == _folderTreeModel.getAllMyRecipesItem() || selectedFolder == null) {
            AppComponents.getRecipeSearchModel().reset(true);
        }
        else {
            AppComponents.getRecipeSearchModel().setFolderId(selectedFolder.getId());
        }

        // User selections animate the cells, while synchFolderSelection refreshes them without
        // animation.
        updateCellsSelectionState(true);
    }

    @Subscribe
    public void onRecipeSearchModelChange(RecipeSearchModel.RecipeSearchModelChangedEvent ev) {
        synchFolderSelection();
    }

    private void synchFolderSelection() {

        RecipeSearchModel searchModel = AppComponents.getRecipeSearchModel();
        // -1 means no folder filter.
        int folderId = searchModel.getFolderId();
        // Folder actions are told the current folder id before the tree is touched, including in
        // the early-return case below.
        _folderActions.onFolderSelected(folderId);

        Folder folderToSelect;

        // Both "no filter" and the sentinel id resolve to the synthetic row, so that row is
        // selected whenever the filter is off.
        if(folderId == -1 || folderId == FolderTreeModel.ALL_MY_RECIPES_ITEM_ID) {
            folderToSelect = _folderTreeModel.getAllMyRecipesItem();
        }
        else {
            folderToSelect = AppComponents.getFolderManager().getFolder(folderId);
            // A deleted folder stops filtering, as its chip's "x" does; the change syncs back here.
            if(folderToSelect == null) {
                searchModel.setFolderId(-1);
                return;
            }
        }

        // Check if we actually need to update the selected folder,
        // otherwise keep going forward and avoid selection blinking
        // when a folder is already selected.
        Folder selectedFolder = getSelectionModel().getSelectedItem();
        // Ids are compared rather than instances, so a reloaded Folder object with the same id
        // does not cause a reselection.
        if(selectedFolder == null || folderToSelect.getId() != selectedFolder.getId()) {
            _blockFolderSelectionEvent = true;

            // The listener fires here but returns at once, because the flag is still raised.
            getSelectionModel().select(folderToSelect);

            _blockFolderSelectionEvent = false;
            updateCellsSelectionState(false);
        }
    }

    @Subscribe
    public void onRecipeQueryResultReceived(RecipeBrowserEvents.RecipeQueryResultReceived ev) {
        // With nothing selected yet, for example on the first result, the row for the current
        // filter is selected first.
        if(getSelectionModel().getSelectedItem() == null)
            synchFolderSelection();
        // Every registered cell gets its recipe badge recomputed from the new result.
        _managedCellFactory.iterateCells(_rcpCountUpdater);
    }

    @Subscribe
    public void onCollectionReady(RecipeBrowserController.RecipeCollectionReadyEvent ev) {
        setDisable(false);
    }

    @Subscribe
    public void onCollectionClosed(AppEvents.CollectionClosedEvent ev) {
        setDisable(true);
    }

    @Subscribe
    public void onCollectionOpeningEvent(AppEvents.CollectionOpeningEvent ev) {
        _folderTreeModel.resetStates();
    }

    @Subscribe public void onFoldersReloaded(FolderManager.FoldersLoadedEvent ev) {
        // setAll inside loadModel can change the selection, so the flag stays up during the reload
        // and the selection is restored afterwards.
        _blockFolderSelectionEvent = true;
        _folderTreeModel.loadModel();
        _blockFolderSelectionEvent = false;

        synchFolderSelection();
    }

    private void updateCellsSelectionState(boolean animate) {
        _managedCellFactory.iterateCells(cell -> {
            cell.updateSelectionState(animate);
            return true;
        });
    }
}
