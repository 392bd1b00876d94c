package com.teltevio.clientcore.friends;

import com.teltevio.commons.friends.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's friends, as the server sent them.
 */
public class FriendsList {

	private final List<Friend> _friends;

	public FriendsList(Collection<Friend> friends) {
		_friends = friends == null ? new ArrayList<>() : new ArrayList<>(friends);
	}

	public Friend[] getFriends() {
		return _friends.toArray(new Friend[0]);
	}

	/** null when idCook is not a friend. */
	public Friend getFriend(int idCook) {
		for (Friend friend : _friends) {
			if (friend.getIdCook() == idCook)
				return friend;
		}
		return null;
	}

	/** The friend owning the folder, or null. */
	public Friend findFolderOwner(int rootFolderId) {
		for (Friend friend : _friends) {
			if (friend.ownFolder(rootFolderId))
				return friend;
		}
		return null;
	}
}
