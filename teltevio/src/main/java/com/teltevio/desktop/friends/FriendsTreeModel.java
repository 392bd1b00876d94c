/*
 * Builds the flat list that backs the friends tree. It starts with a fixed head: an invites
 * header, the received and sent invitation rows, a friends header and the all-friends row. Friend
 * items follow after that head. The fixed rows use negative sentinel ids, which FriendsTreeCell
 * matches before it checks item classes.
 */
package com.teltevio.desktop.friends;

import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.items.IHierarchicalItem;
import com.teltevio.desktop.R;
import com.teltevio.desktop.controls.tree.CDRTreeViewModelAdapter;
import com.teltevio.desktop.controls.tree.TreeGroupHeaderItem;

import java.util.Collections;
import java.util.List;

import javafx.collections.ObservableList;

class FriendsTreeModel extends CDRTreeViewModelAdapter<IHierarchicalItem> {

    static final int ALL_MY_FRIENDS_ITEM_ID = -1;
    static final int INVITATIONS_RECEIVED_ITEM_ID = -2;
    static final int INVITATIONS_SENT_ITEM_ID = -3;
    static final int HEADER_INVITES_ITEM_ID = -4;
    static final int HEADER_FRIENDS_ITEM_ID = -5;

    /**
     * Leaf row with no children and no parent; its id alone decides its label.
     */
    static class InvitationsItem implements IHierarchicalItem {

        private final int _id;

        InvitationsItem(int id) {
            _id = id;
        }

        @Override
        public int getId() {
            return _id;
        }

        @Override
        public List getChilds() {
            return Collections.emptyList();
        }

        @Override
        public IHierarchicalItem getParent() {
            return null;
        }

        /**
         * Any id other than the received sentinel gets the sent label.
         */
        public String getLabel() {
            if (_id == INVITATIONS_RECEIVED_ITEM_ID) {
                return R.text("friendsrcpexp.received");
            }
            return R.text("friendsrcpexp.sent");
        }

    }

    private final Friend _allMyFriendsItem;
    private final InvitationsItem _invitationsReceivedItem;
    private final InvitationsItem _invitationsSentItem;

    FriendsTreeModel() {
        super(false);
        _allMyFriendsItem = new Friend(ALL_MY_FRIENDS_ITEM_ID, R.text("friendsrcpexp.all"));
        _invitationsReceivedItem = new InvitationsItem(INVITATIONS_RECEIVED_ITEM_ID);
        _invitationsSentItem = new InvitationsItem(INVITATIONS_SENT_ITEM_ID);
        getFlatModel().setAll(new TreeGroupHeaderItem(HEADER_INVITES_ITEM_ID, R.text("friendsrcpexp.invites")),
                _invitationsReceivedItem, _invitationsSentItem,
                new TreeGroupHeaderItem(HEADER_FRIENDS_ITEM_ID, R.text("friendsrcpexp.friendsitem")),
                _allMyFriendsItem);
    }

    /**
     * Replaces everything after the all-friends row with the given friends, so each call discards
     * the previous list. On the first call the list holds 5 items and the all-friends row sits at
     * index 4, so remove(5, 5) removes nothing before the append.
     */
    void setFriendsList(Friend[] friends) {
        ObservableList<IHierarchicalItem> list = getFlatModel();
        int ndx = list.indexOf(_allMyFriendsItem);
        list.remove(ndx + 1, list.size());
        list.addAll(friends);
    }

    @Override
    public boolean isItemCheckable(IHierarchicalItem item) {
        return false;
    }

    /**
     * Only real friends are editable; the all-friends row is a Friend but is excluded by its
     * sentinel id.
     */
    @Override
    public boolean isItemEditable(IHierarchicalItem item) {
        if (item instanceof Friend) {
            return item.getId() != ALL_MY_FRIENDS_ITEM_ID;
        }
        return false;
    }

    Friend getAllMyFriendsItem() {
        return _allMyFriendsItem;
    }

}
