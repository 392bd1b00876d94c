package com.teltevio.clientcore.friends;

import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.utils.ICallback;

import java.util.Collection;

/**
 * Calls of the friends module to the server. Callbacks run on the UI thread.
 */
public interface IFriendsModuleRPC {

	/** onResult gets a FriendsInitResponseData, onFail an Exception. */
	void loadInitializationData(ICallback<Object> onResult, ICallback<Object> onFail);

	void removeFriend(int friendId, ICallback<Collection<Friend>> onSuccess, ICallback<Exception> onFail);

	/** onResult gets null when no account has this e-mail; onFail gets InvitedSelfException or IllegalArgumentException (malformed e-mail). */
	void findFriendByEmail(String email, ICallback<FoundFriend> onResult, ICallback<Exception> onFail);
}
