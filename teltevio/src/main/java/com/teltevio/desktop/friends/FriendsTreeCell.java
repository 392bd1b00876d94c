/*
 * Renders one row of the friends tree. Each item is classified by sentinel id or class into an
 * ItemType, and that type's renderer writes the label. The cell then sets the icon, CSS
 * pseudo-classes, context menu and a numeric badge. Badge values come from the invites manager for
 * the two invitation rows, and from the current recipe query result for friends and folders. The
 * view calls the package-private updateBadge() to refresh only the badge without re-rendering the
 * row.
 */
package com.teltevio.desktop.friends;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.friends.FriendsInvitesManager;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.JfxAppComponents;
import com.teltevio.desktop.controls.tree.CDRTreeCell;
import com.teltevio.desktop.controls.tree.CDRTreeView;
import com.teltevio.desktop.controls.tree.TreeGroupHeaderItem;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.utils.MaterialDesignIconFactory;

import java.util.List;

import javafx.css.PseudoClass;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.text.Text;

import org.apache.commons.lang3.StringUtils;

public class FriendsTreeCell extends CDRTreeCell<IHierarchicalItem> {

    /**
     * Turned on only for the received-invitations row, and only while at least one received
     * invitation is pending.
     */
    private static final PseudoClass NEW_INVITATIONS_ITEM = PseudoClass.getPseudoClass("new-invitations-item");

    private final Text _emailIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.EMAIL_OUTLINE, "24px");
    private final Text _peopleIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_OUTLINE, "24px");
    private final Text _peoplesIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.ACCOUNT_MULTIPLE_OUTLINE, "24px");
    private final Text _folderIcon = MaterialDesignIconFactory.get().createIcon(MaterialDesignIcon.FOLDER_OUTLINE, "24px");
    /**
     * Shared menu supplied by the view; getItemContextMenu sets it only on real friend rows.
     */
    private final ContextMenu _friendContextMenu;

    private FriendsInvitesManager _friendsInvitesManager;

    /**
     * Pairs each kind of row with an optional CSS pseudo-class and the renderer that fills in its
     * text.
     */
    private enum ItemType {

        ALL_FRIENDS_ITEM(null, new FriendItemRenderer()),
        RECEIVED_INVITATIONS_ITEM("received-invitations-item", new InviteItemRenderer()),
        SENT_INVITATIONS_ITEM("sent-invitations-item", new InviteItemRenderer()),
        HEADER_ITEM("tree-header-item", new HeaderItemRenderer()),
        FRIEND_ITEM(null, new FriendItemRenderer()),
        FOLDER_ITEM(null, new FolderItemRenderer());

        /**
         * Null for constants built without a pseudo-class name, which makes applyPseudoClass do
         * nothing for them.
         */
        PseudoClass PSEUDO_CLASS;
        ItemRenderer _itemRenderer;

        private ItemType(String pseudoClass, ItemRenderer itemRenderer) {
            if (pseudoClass != null) {
                PSEUDO_CLASS = PseudoClass.getPseudoClass(pseudoClass);
            }
            _itemRenderer = itemRenderer;
        }

        /**
         * Turns this constant's pseudo-class on when itemType is this constant and off otherwise,
         * so calling it for every constant clears whatever an earlier item left on the same cell.
         */
        void applyPseudoClass(FriendsTreeCell cell, ItemType itemType) {
            if (PSEUDO_CLASS != null) {
                cell.pseudoClassStateChanged(PSEUDO_CLASS, itemType == this);
            }
        }

        public ItemRenderer getItemRenderer() {
            return _itemRenderer;
        }

        /**
         * Sentinel ids are matched first, so the all-friends row, which is itself a Friend,
         * becomes ALL_FRIENDS_ITEM rather than FRIEND_ITEM. Any other item is FRIEND_ITEM if it is
         * a Friend and FOLDER_ITEM otherwise; a null item gives null.
         */
        static ItemType findItemType(IHierarchicalItem item) {
            if (item == null) {
                return null;
            }
            switch (item.getId()) {
                case FriendsTreeModel.HEADER_FRIENDS_ITEM_ID:
                    return HEADER_ITEM;
                case FriendsTreeModel.HEADER_INVITES_ITEM_ID:
                    return HEADER_ITEM;
                case FriendsTreeModel.INVITATIONS_SENT_ITEM_ID:
                    return SENT_INVITATIONS_ITEM;
                case FriendsTreeModel.INVITATIONS_RECEIVED_ITEM_ID:
                    return RECEIVED_INVITATIONS_ITEM;
                case FriendsTreeModel.ALL_MY_FRIENDS_ITEM_ID:
                    return ALL_FRIENDS_ITEM;
                default:
                    if (item instanceof Friend) {
                        return FRIEND_ITEM;
                    }
                    return FOLDER_ITEM;
            }
        }

    }

    /**
     * Compares ids only, so any item whose id equals the sentinel qualifies whatever its class.
     */
    public static boolean isInvitesReceivedItem(IHierarchicalItem item) {
        return item.getId() == FriendsTreeModel.INVITATIONS_RECEIVED_ITEM_ID;
    }

    public static boolean isInvitesSentItem(IHierarchicalItem item) {
        return item.getId() == FriendsTreeModel.INVITATIONS_SENT_ITEM_ID;
    }

    /**
     * Used for both invitation rows; InvitationsItem picks the received or sent label from its own
     * id.
     */
    private static class InviteItemRenderer implements ItemRenderer {

        @Override
        public void render(FriendsTreeCell cell, IHierarchicalItem item) {
            FriendsTreeModel.InvitationsItem invitationItem = (FriendsTreeModel.InvitationsItem) item;
            cell._rowNode.setText(invitationItem.getLabel());
        }

    }

    private static class HeaderItemRenderer implements ItemRenderer {

        @Override
        public void render(FriendsTreeCell cell, IHierarchicalItem item) {
            cell._rowNode.setText(((TreeGroupHeaderItem) item).getLabel());
        }

    }

    /**
     * Also renders the all-friends row, whose name is the localized all-friends text. A friend
     * whose name is blank, for example whitespace only, shows its cook id as the label instead.
     */
    private static class FriendItemRenderer implements ItemRenderer {

        @Override
        public void render(FriendsTreeCell cell, IHierarchicalItem item) {
            Friend friend = (Friend) item;
            if (StringUtils.isBlank(friend.getName())) {
                cell._rowNode.setText(String.valueOf(friend.getIdCook()));
            } else {
                cell._rowNode.setText(friend.getName());
            }
        }

    }

    /**
     * Relies on findItemType sending only Folder items here.
     */
    private static class FolderItemRenderer implements ItemRenderer {

        @Override
        public void render(FriendsTreeCell cell, IHierarchicalItem item) {
            Folder folder = (Folder) item;
            cell._rowNode.setText(folder.getTitle());
        }

    }

    @FunctionalInterface
    private interface ItemRenderer {

        void render(FriendsTreeCell cell, IHierarchicalItem item);

    }

    public FriendsTreeCell(CDRTreeView<IHierarchicalItem> treeView, ContextMenu friendContextMenu, List<MenuItem> friendContextMenuItems) {
        super(treeView, friendContextMenuItems, true, true);
        _friendContextMenu = friendContextMenu;
        _friendsInvitesManager = AppComponents.getFriendsInvitesManager();
    }

    /**
     * A null item only clears the icon and text, then returns before any type-specific state is
     * touched. Otherwise the pseudo-classes are reset first and the renderer sets the text. The
     * icon, context menu and badge then follow from the same ItemType.
     */
    @Override
    public void renderCellData(IHierarchicalItem item, boolean currentSelectedState) {
        if (item == null) {
            _rowNode.setIcon(null);
            _rowNode.setText(null);
            return;
        }
        ItemType itemType = ItemType.findItemType(item);

        // Set pseudo classes for all item types
        ItemType.ALL_FRIENDS_ITEM.applyPseudoClass(this, itemType);
        ItemType.SENT_INVITATIONS_ITEM.applyPseudoClass(this, itemType);
        ItemType.RECEIVED_INVITATIONS_ITEM.applyPseudoClass(this, itemType);
        ItemType.HEADER_ITEM.applyPseudoClass(this, itemType);
        ItemType.FOLDER_ITEM.applyPseudoClass(this, itemType);
        ItemType.FRIEND_ITEM.applyPseudoClass(this, itemType);

        // The new-invitations flag is cleared for every other type so it does not linger when the
        // cell shows a different item.
        if (itemType == ItemType.RECEIVED_INVITATIONS_ITEM) {
            pseudoClassStateChanged(NEW_INVITATIONS_ITEM, _friendsInvitesManager.getReceivedInvitationsCount() > 0);
        } else {
            pseudoClassStateChanged(NEW_INVITATIONS_ITEM, false);
        }

        itemType.getItemRenderer().render(this, item);

        _rowNode.setIcon(getItemIcon(itemType));

        setContextMenu(getItemContextMenu(itemType));

        updateBadge(itemType);
    }

    /**
     * Re-reads the cell's current item, so the view can refresh badges across all cells without
     * knowing their types.
     */
    void updateBadge() {
        ItemType itemType = ItemType.findItemType(getItem());
        updateBadge(itemType);
    }

    /**
     * A badgeValue of -1 means no badge. Headers therefore show none, and so do friends and
     * folders while there is no query result. The invitation rows always get a number, including
     * 0. The all-friends row keeps its sentinel id, so its count is asked for as
     * getNbrRecipesForCook(-1).
     */
    private void updateBadge(ItemType itemType) {
        int badgeValue = -1;
        if (itemType == ItemType.RECEIVED_INVITATIONS_ITEM) {
            badgeValue = _friendsInvitesManager.getReceivedInvitationsCount();
        } else if (itemType == ItemType.SENT_INVITATIONS_ITEM) {
            badgeValue = _friendsInvitesManager.getSentInvitationsCount();
        } else if (itemType != null) {
            FriendsRecipeQueryResult result = JfxAppComponents.getFriendsModuleController().getBrowserState().getCurrentQueryResult();
            if (result != null) {
                if (itemType == ItemType.FRIEND_ITEM || itemType == ItemType.ALL_FRIENDS_ITEM) {
                    Friend friend = (Friend) getItem();
                    badgeValue = result.getNbrRecipesForCook(friend.getId());
                } else if (itemType == ItemType.FOLDER_ITEM) {
                    Folder folder = (Folder) getItem();
                    badgeValue = result.getNbrRecipesForFolder(folder.getId());
                }
            }
        }
        _rowNode.setBadge(badgeValue != -1 ? String.valueOf(badgeValue) : null);
    }

    /**
     * Only folders are indented, one level deeper than the base depth; every other row, friends
     * included, is drawn at depth 0.
     */
    @Override
    public int getDepth() {
        IHierarchicalItem item = getItem();
        if (item != null) {
            ItemType itemType = ItemType.findItemType(item);
            if (itemType == ItemType.FOLDER_ITEM) {
                return super.getDepth() + 1;
            }
        }
        return 0;
    }

    /**
     * Both invitation rows share the email icon; headers fall through to the default and get no
     * icon.
     */
    private Text getItemIcon(ItemType itemType) {
        switch (itemType) {
            case ALL_FRIENDS_ITEM:
                return _peoplesIcon;
            case FRIEND_ITEM:
                return _peopleIcon;
            case RECEIVED_INVITATIONS_ITEM:
                return _emailIcon;
            case FOLDER_ITEM:
                return _folderIcon;
            case SENT_INVITATIONS_ITEM:
                return _emailIcon;
            default:
                return null;
        }
    }

    /**
     * The all-friends row has its own type, so it never receives the remove-friend menu.
     */
    private ContextMenu getItemContextMenu(ItemType itemType) {
        if (itemType == ItemType.FRIEND_ITEM) {
            return _friendContextMenu;
        }
        return null;
    }

}
