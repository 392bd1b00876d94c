/*
 * Part of the stand-in server (see StandInServer): the sync paths (SyncApiStandIn) and the friends
 * paths (FriendsStandIn) for the server's accounts. Each account gets, at its first use here, a
 * cook id and the store of what it has synced. Pictures of every account are served under
 * "/friends_images/<cookId>/[tn/]<picId>.jpg".
 */
package com.teltevio.stubs.server;

import com.teltevio.stubs.server.StandInServer.Reply;
import com.teltevio.stubs.server.StandInServer.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class SyncFriendsPart implements FriendsStandIn.Accounts {

	private static final String IMAGES = "/friends_images/";

	private final StandInServer _server;
	/** Sync and friends side of the accounts, by lower-case e-mail. */
	private final Map<String, FriendsStandIn.Account> _accounts = new ConcurrentHashMap<>();
	private final FriendsStandIn _friends;
	private final AtomicInteger _nextCookId = new AtomicInteger();

	SyncFriendsPart(StandInServer server) {
		_server = server;
		_friends = new FriendsStandIn(this, "http://localhost:" + server.getPort() + IMAGES);
		for (String path : new String[] {"/swebapi/get_relations_init_data", "/swebapi/search_relations_recipes", "/swebapi/get_pb_friend_recipe",
				"/swebapi/get_all_invitations", "/swebapi/get_pending_invitations_count", "/swebapi/accept_received_invitation",
				"/swebapi/decline_received_invitation", "/swebapi/fb/find_friend_by_email", "/swebapi/fb/send_relationship_invitation",
				"/swebapi/fb/cancel_pending_invitation", "/swebapi/fb/remove_friend"}) {
			server.handle(path, this::friends);
		}
		server.handlePrefix("/swebapi/sync/", this::sync);
		server.handlePrefix(IMAGES, this::picture);
	}

	private Reply sync(Request request) throws Exception {
		FriendsStandIn.Account me = byEmail(request.account().email);
		byte[] answer = SyncApiStandIn.handle(request.path, me._store, request.params, request.body,
				"http://localhost:" + _server.getPort() + IMAGES + me._cookId + "/");
		return answer == null ? Reply.status(404, "No such page: " + request.path) : Reply.bytes("application/octet-stream", answer);
	}

	private Reply friends(Request request) throws Exception {
		FriendsStandIn.Answer answer = _friends.handle(request.path, byEmail(request.account().email), request.params);
		return new Reply(answer._status, answer._contentType, answer._body);
	}

	private Reply picture(Request request) {
		byte[] image = _friends.picture(request.path.substring(IMAGES.length()));
		return image == null ? Reply.status(404, "No such picture: " + request.path) : Reply.bytes("image/jpeg", image);
	}

	@Override
	public FriendsStandIn.Account byEmail(String email) {
		StandInServer.Account account = _server.account(email);
		if (account == null)
			return null;
		FriendsStandIn.Account a = _accounts.computeIfAbsent(account.email.toLowerCase(), key -> {
			SyncAccountStore store = new SyncAccountStore(_nextCookId.incrementAndGet());
			return new FriendsStandIn.Account(store.getCookId(), account.email, account.publicName, store);
		});
		a._name = account.publicName;
		return a;
	}

	@Override
	public FriendsStandIn.Account byCookId(int cookId) {
		for (FriendsStandIn.Account a : _accounts.values()) {
			if (a._cookId == cookId)
				return byEmail(a._email);
		}
		return null;
	}
}
