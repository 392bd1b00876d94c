/*
 * Shows friends, folders and invitation rows as a single-selection tree and keeps the search model
 * in step with what the user selects. The view starts disabled and is enabled once the friends
 * list arrives on the friends event bus. The same bus also delivers search results and invitation
 * changes, each of which refreshes the badges of all registered cells. Picking a friend sets the
 * selected friend id; picking a folder sets a folder path under that folder's owner.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsEvents;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.ConfirmDialog;
import com.teltevio.desktop.controls.ManagedListCells;
import com.teltevio.desktop.controls.StandardDialog;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;

public class FriendsTreeView extends CDRTreeView<IHierarchicalItem> {

    private FriendsTreeModel _model;
    private final List<MenuItem> _friendsMenuItems;
    private final ContextMenu _friendsContextMenu;

    /**
     * One-shot flag, set just before a programmatic selection so that onItemSelected does not push
     * that selection into the search model. The first event it swallows clears it.
     */
    private boolean _blockSelectionEvent = false;

    private ManagedListCells<ListView<IHierarchicalItem>, ListCell<IHierarchicalItem>, CDRTreeCell<IHierarchicalItem>> _managedCellFactory;
    private ManagedListCells.CellIterationCallback<CDRTreeCell<IHierarchicalItem>> _badgeUpdater;

    /**
     * The cell factory reads _friendsContextMenu and _friendsMenuItems only when it builds a cell,
     * so installing the factory comes after both are built. registerNewCell records each cell so
     * that iterateCells can reach it later.
     */
    public FriendsTreeView() {
        _managedCellFactory = new ManagedListCells<ListView<IHierarchicalItem>, ListCell<IHierarchicalItem>, CDRTreeCell<IHierarchicalItem>>() {
            @Override
            public CDRTreeCell<IHierarchicalItem> call(ListView<IHierarchicalItem> param) {
                FriendsTreeCell cell = new FriendsTreeCell(FriendsTreeView.this, _friendsContextMenu, _friendsMenuItems);
                registerNewCell(cell);
                return cell;
            }

        };
        _badgeUpdater = cell -> {
            ((FriendsTreeCell) cell).updateBadge();
            return true;
        };

        setDisable(true);
        getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        _model = new FriendsTreeModel();
        _friendsMenuItems = new ArrayList<>();
        // Two separate remove items come from the same factory: one for the item list handed to
        // each cell and one for the shared context menu.
        _friendsMenuItems.add(createRemoveFriendMenuItem());
        _friendsContextMenu = new ContextMenu();
        _friendsContextMenu.getItems().add(createRemoveFriendMenuItem());
        setManagedCellFactory(_managedCellFactory);
        setModelAdapter(_model);
        // Initial selection styling is applied without animation; later selections animate.
        updateCellsSelectionState(false);
        getSelectionModel().selectedItemProperty().addListener((ChangeListener) (observable, oldValue, selectedItem) -> {
            onItemSelected((IHierarchicalItem) selectedItem);
        });
        // A change in the pending received count refreshes every cell's badge, not just the
        // invitation rows.
        AppComponents.getFriendsInvitesManager().receivedInvitationsCountProperty().addListener((observable, oldValue, newValue) -> {
            _managedCellFactory.iterateCells(_badgeUpdater);
        });
        JfxAppComponents.getFriendsModuleController().getFriendsEventBus().register(this);
    }

    /**
     * The action works on the current selection rather than on a clicked row, and it ignores
     * anything that is not a real friend. The friend is removed by id only after the confirm
     * dialog returns OK.
     */
    private MenuItem createRemoveFriendMenuItem() {
        MenuItem item = new MenuItem(R.text("friendsrcpexp.removefriend"));
        item.setOnAction((ActionEvent event) -> {
            IHierarchicalItem selectedItem = getSelectionModel().getSelectedItem();
            if (selectedItem instanceof Friend && selectedItem.getId() != _model.getAllMyFriendsItem().getId()) {
                Friend friend = (Friend) selectedItem;
                String message = String.format(R.text("friendsrcpexp.confirmdelf"), friend.getName());
                ConfirmDialog dlg = ConfirmDialog.create().withMessage(message);
                if (dlg.openDialog() == StandardDialog.DialogResult.OK) {
                    JfxAppComponents.getFriendsModuleController().removeFriend(selectedItem.getId());
                }
            }
        });
        return item;
    }

    private void onItemSelected(IHierarchicalItem item) {
        if (_blockSelectionEvent) {
            _blockSelectionEvent = false;
            return;
        }
        if (item instanceof Friend) {
            AppComponents.getFriendsRecipeSearchModel().setSelectedFriendId(item.getId());
        } else if (item instanceof Folder) {
            // The first element of the folder path is taken as the root folder, and its id
            // identifies the owning friend for the search model.
            List<Folder> path = ((Folder) item).getFolderPath();
            Folder rootFolder = path.get(0);
            Friend friend = JfxAppComponents.getFriendsModuleController().getFriendsList().findFolderOwner(rootFolder.getId());
            AppComponents.getFriendsRecipeSearchModel().setFolderPath(friend.getId(), path);
        }
        updateCellsSelectionState(true);
    }

    private void updateCellsSelectionState(boolean animate) {
        _managedCellFactory.iterateCells(cell -> {
            cell.updateSelectionState(animate);
            return true;
        });
    }

    @Subscribe
    public void onFriendsAndFolderLoaded(FriendsEvents.FriendsListReceivedEvent event) {
        _model.setFriendsList(event.getFriends().getFriends());
        setDisable(false);
    }

    @Subscribe
    public void onRecipeQueryResultReceived(FriendsEvents.SearchResultReceivedEvent event) {
        // Display all friends by default.
        if (getSelectionModel().getSelectedItem() == null && !AppComponents.getFriendsRecipeSearchModel().hasFolderPath()) {
            // Applies only when nothing is selected and no folder path is set; the flag keeps this
            // programmatic selection out of the search model.
            _blockSelectionEvent = true;
            getSelectionModel().select(_model.getAllMyFriendsItem());
        }

        // Update the badges
        if (event.getResult().includeFacets()) {
            // Results without facets leave the existing badges as they are.
            _managedCellFactory.iterateCells(_badgeUpdater);
        }
    }

    @Subscribe
    public void onFriendsInvitesListReceivedEvent(FriendsEvents.FriendsInvitesListReceivedEvent event) {
        _managedCellFactory.iterateCells(_badgeUpdater);
    }

    @Subscribe
    public void onRelationRemovedEvent(FriendsEvents.PendingInvitationRemovedEvent event) {
        _managedCellFactory.iterateCells(_badgeUpdater);
    }

}
