/*
 * Carries out the friends module's server calls over the web API. Each public method builds its
 * parameter map and passes it to the static call helper, which posts it and sends the answer to
 * one of two callbacks: the success callback gets it read as the expected class, the failure
 * callback gets an error. FriendsRecipesSearchClient reuses the helper.
 */
package com.teltevio.clientcore.friends;

import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.FoundFriendResponse;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendListResponse;
import com.teltevio.commons.friends.FriendsInitResponseData;
import com.teltevio.commons.friends.InvitedSelfException;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.EmailValidator;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * IFriendsModuleRPC over the app server's web API (JSON answers). Callbacks run on the UI thread.
 */
public class FriendsModuleWebClient implements IFriendsModuleRPC {

	private final IHttpClient _httpClient;

	public FriendsModuleWebClient(IHttpClient httpClient) {
		_httpClient = httpClient;
	}

	@Override
	public void loadInitializationData(ICallback<Object> onResult, ICallback<Object> onFail) {
		call(_httpClient, WebAPI.GetRelationshipsInitializationData, Map.of(), FriendsInitResponseData.class, onResult::call, onFail::call);
	}

	@Override
	public void removeFriend(int friendId, ICallback<Collection<Friend>> onSuccess, ICallback<Exception> onFail) {
		// The answer carries the friend list as it stands after the removal, and that list is what
		// onSuccess receives.
		call(_httpClient, WebAPI.RemoveFriends, Map.of("friendId", Integer.toString(friendId)), FriendListResponse.class,
				response -> onSuccess.call(response.getFriends()), onFail);
	}

	@Override
	public void findFriendByEmail(String email, ICallback<FoundFriend> onResult, ICallback<Exception> onFail) {
		// A malformed address fails at once, with the address as message, and no request is sent.
		if (!EmailValidator.validateEmail(email)) {
			onFail.call(new IllegalArgumentException(email));
			return;
		}
		call(_httpClient, WebAPI.FindFriendByEmail, Map.of("email", email), FoundFriendResponse.class, response -> {
			// A search for the user's own address comes back flagged; it goes to onFail as
			// InvitedSelfException, not to onResult as a found friend.
			if (response.isTriedToInviteSelf())
				onFail.call(new InvitedSelfException());
			else
				onResult.call(response.getFoundFriend());
		}, onFail);
	}

	/** Posts params to path and hands the JSON answer, read as resultClass, to onResult. */
	static <T> void call(IHttpClient httpClient, String path, Map<String, String> params, Class<T> resultClass, ICallback<T> onResult, ICallback<Exception> onFail) {
		httpClient.callWebApiAsync(path, params, response -> {
			if (!response.isSuccess()) {
				onFail.call(new IOException(response.errorToString()));
				return;
			}
			T result;
			// Only the parsing is guarded: onResult runs after the try, so an exception thrown by
			// the callback itself is never reported to onFail as a bad answer.
			try {
				result = JSon.fromJson(response.getJson(), resultClass);
			}
			catch (RuntimeException e) {
				onFail.call(e);
				return;
			}
			onResult.call(result);
		});
	}
}
