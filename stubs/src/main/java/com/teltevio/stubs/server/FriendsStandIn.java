/*
 * Part of the stand-in server (see StandInServer), which stands in for the program's server here.
 */
package com.teltevio.stubs.server;

import com.teltevio.commons.encoding.v2.PBMessagesV2;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.FoundFriendResponse;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendListResponse;
import com.teltevio.commons.friends.FriendsInitResponseData;
import com.teltevio.commons.friends.FriendsInvitationsList;
import com.teltevio.commons.friends.FriendsRecipeData;
import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.friends.RelationshipStatus;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.InviteFriendResponse;
import com.teltevio.commons.items.rest.PendingInvitationsCountResponse;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.JSon;
import com.teltevio.stubs.server.SyncAccountStore.Entry;
import com.teltevio.stubs.server.SyncAccountStore.Kind;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the friends paths of the program's server: invitations and friendships between its
 * accounts, and the search and reading of the recipes a friend's account has synced. Answers are
 * JSON, except get_pb_friend_recipe (protobuf FriendRecipePB; 403 when the recipe's cook is not a
 * friend). Pictures are served under "<imagesUrl><idCook>/[tn/]<picId>.jpg".
 */
public class FriendsStandIn {

	/** An account of the stand-in server, as the friends paths see it. */
	public static class Account {
		public final int _cookId;
		public final String _email;
		public String _name;
		public final SyncAccountStore _store;

		public Account(int cookId, String email, String name, SyncAccountStore store) {
			_cookId = cookId;
			_email = email;
			_name = name;
			_store = store;
		}
	}

	/** How the friends paths find the server's accounts. */
	public interface Accounts {
		Account byEmail(String email);

		Account byCookId(int cookId);
	}

	/** An answer: HTTP status, content type and body. */
	public static class Answer {
		public final int _status;
		public final String _contentType;
		public final byte[] _body;

		Answer(int status, String contentType, byte[] body) {
			_status = status;
			_contentType = contentType;
			_body = body;
		}

		static Answer json(Object value) {
			return new Answer(200, "application/json; charset=UTF-8", JSon.toJson(value).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final int PAGE_SIZE = 20;

	private final Accounts _accounts;

	private final String _imagesUrl;

	private final List<Relationship> _relationships = new ArrayList<>();

	/** @param imagesUrl where the pictures of every account are served, ending with "/" */
	public FriendsStandIn(Accounts accounts, String imagesUrl) {
		_accounts = accounts;
		_imagesUrl = imagesUrl;
	}

	/** Answers a friends path for the logged-in account me; null when path is not a friends path. */
	public synchronized Answer handle(String path, Account me, Map<String, String> params) throws Exception {
		switch (path) {
		case WebAPI.GetRelationshipsInitializationData:
			return Answer.json(new FriendsInitResponseData(friendsOf(me), invitationsOf(me), search(me, new JsonNodeQuery(null)), _imagesUrl, PAGE_SIZE));
		case WebAPI.SearchRelationsRecipes:
			return Answer.json(search(me, new JsonNodeQuery(JSon.getMapper().readTree(params.get("query")))));
		case WebAPI.GetBinaryEncodedFriendRecipe:
			return friendRecipe(me, Integer.parseInt(params.get("id")));
		case WebAPI.GetAllInvitations:
			return Answer.json(invitationsOf(me));
		case WebAPI.GetPendingInvitationsCount: {
			FriendsInvitationsList list = invitationsOf(me);
			return Answer.json(new PendingInvitationsCountResponse(list.getPendingInvitationsReceivedCount(), list.getPendingInvitationsSentCount()));
		}
		case WebAPI.AcceptReceivedInvitation:
		case WebAPI.DeclineReceivedInvitation: {
			Relationship r = relationship(params.get("idRelationship"));
			if (r == null || r.getIdCookInvited() != me._cookId || r.getStatus() != RelationshipStatus.WAITING_FOR_ANSWER)
				return new Answer(400, "text/plain", "no such invitation".getBytes(StandardCharsets.UTF_8));
			boolean accept = path.equals(WebAPI.AcceptReceivedInvitation);
			r.setStatus(accept ? RelationshipStatus.ACCEPTED : RelationshipStatus.REJECTED);
			return accept ? Answer.json(new FriendListResponse(friendsOf(me))) : Answer.json(result(true));
		}
		case WebAPI.FindFriendByEmail: {
			FoundFriendResponse response = new FoundFriendResponse();
			Account found = _accounts.byEmail(params.get("email"));
			if (found == me)
				response.setTriedToInviteSelf(true);
			else if (found != null)
				response.setFoundFriend(new FoundFriend(found._cookId, found._name, found._email, between(me._cookId, found._cookId)));
			return Answer.json(response);
		}
		case WebAPI.SendRelationshipInvitation: {
			Account invited = _accounts.byCookId(Integer.parseInt(params.get("friendId")));
			Relationship existing = invited == null ? null : between(me._cookId, invited._cookId);
			boolean ok = invited != null && invited != me && (existing == null || existing.getStatus() == RelationshipStatus.REJECTED);
			if (ok) {
				_relationships.remove(existing);
				Relationship r = new Relationship();
				r.setIdRelationship(UUID.randomUUID());
				r.setIdCook(me._cookId);
				r.setIdCookInvited(invited._cookId);
				r.setInvitedCookEmail(invited._email);
				r.setInvitedCookName(invited._name);
				r.setCreationDate(LocalDate.now());
				r.setStatus(RelationshipStatus.WAITING_FOR_ANSWER);
				_relationships.add(r);
			}
			return Answer.json(new InviteFriendResponse(ok, invitationsOf(me)));
		}
		case WebAPI.CancelPendingInvitation: {
			Relationship r = relationship(params.get("idRelationship"));
			boolean ok = r != null && r.getIdCook() == me._cookId && r.getStatus() == RelationshipStatus.WAITING_FOR_ANSWER;
			if (ok)
				_relationships.remove(r);
			return Answer.json(result(ok));
		}
		case WebAPI.RemoveFriends: {
			int friendId = Integer.parseInt(params.get("friendId"));
			_relationships.removeIf(r -> r.getStatus() == RelationshipStatus.ACCEPTED && involves(r, me._cookId) && involves(r, friendId));
			return Answer.json(new FriendListResponse(friendsOf(me)));
		}
		default:
			return null;
		}
	}

	/** A picture of an account ("<idCook>/<picId>.jpg" or "<idCook>/tn/<picId>.jpg" under the images location); null if unknown. */
	public byte[] picture(String pathUnderImages) {
		String[] parts = pathUnderImages.split("/");
		Account account = _accounts.byCookId(Integer.parseInt(parts[0]));
		if (account == null)
			return null;
		Entry pic = account._store.get(UUID.fromString(parts[parts.length - 1].replace(".jpg", "")));
		return pic == null ? null : pic._image;
	}

	private Answer friendRecipe(Account me, int recipeId) throws Exception {
		for (Account friend : friendAccounts(me)) {
			Entry recipe = friend._store.findByServerId(recipeId);
			if (recipe != null && recipe._kind == Kind.RECIPE) {
				PBMessagesV2.RecipeData data = SyncApiStandIn.recipeWithPictureUrls(friend._store, recipe, _imagesUrl + friend._cookId + "/");
				return new Answer(200, "application/octet-stream",
						PBMessagesV2.FriendRecipePB.newBuilder().setId(recipeId).setIdCook(friend._cookId).setRecipe(data).build().toByteArray());
			}
		}
		return new Answer(403, "text/plain", "not a friend's recipe".getBytes(StandardCharsets.UTF_8));
	}

	/** The query as the client sends it (FriendsRecipeQuery as JSON). */
	private static class JsonNodeQuery {
		final int _fromNdx;
		final String _keywords;
		final String _sort;
		final int _friend;
		final int _folder;

		JsonNodeQuery(JsonNode q) {
			_fromNdx = q == null ? 0 : q.path("_fromNdx").asInt();
			_keywords = q == null ? "" : q.path("_keywords").asText("").toLowerCase().trim();
			_sort = q == null ? "" : q.path("_sort").asText("");
			_friend = q == null ? -1 : q.path("_selectedFriend").asInt(-1);
			JsonNode path = q == null ? null : q.path("_folderPath");
			_folder = path == null || !path.isArray() || path.size() == 0 ? -1 : path.get(path.size() - 1).path("_id").asInt();
		}
	}

	private FriendsRecipeQueryResult search(Account me, JsonNodeQuery query) throws Exception {
		List<FriendsRecipeData> found = new ArrayList<>();
		List<Long> dates = new ArrayList<>();
		Map<Integer, Integer> byCook = new java.util.HashMap<>();
		Map<Integer, Integer> byFolder = new java.util.HashMap<>();
		for (Account friend : friendAccounts(me)) {
			Map<UUID, Entry> folders = new java.util.HashMap<>();
			for (Entry f : friend._store.all(Kind.FOLDER))
				folders.put(f._id, f);
			for (Entry e : friend._store.all(Kind.RECIPE)) {
				PBMessagesV2.RecipeData r = PBMessagesV2.RecipeData.parseFrom(e._data);
				if (!query._keywords.isEmpty() && !r.getTitle().toLowerCase().contains(query._keywords))
					continue;
				Entry folder = r.hasEntityIdFolder() ? folders.get(SyncAccountStore.uuid(r.getEntityIdFolder())) : null;
				byCook.merge(friend._cookId, 1, Integer::sum);
				for (Entry f = folder; f != null; f = parentOf(f, folders))
					byFolder.merge(f._serverId, 1, Integer::sum);
				if (query._friend != -1 && query._friend != friend._cookId)
					continue;
				if (query._folder != -1 && !inFolder(folder, query._folder, folders))
					continue;
				FriendsRecipeData d = new FriendsRecipeData();
				d.setId(e._serverId);
				d.setIdCook(friend._cookId);
				d.setTitle(r.getTitle());
				d.setRating(r.getRating());
				d.setFavorite(r.getFavorite());
				for (PBMessagesV2.PictureData pic : r.getPicturesList()) {
					if (!pic.getEmbedded() && d.getPictureId() == null)
						d.setPictureId(SyncAccountStore.uuid(pic.getEntityId()));
				}
				found.add(d);
				dates.add(r.getCreationDate());
			}
		}
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < found.size(); i++)
			order.add(i);
		if (query._sort.equals("CreationDate"))
			order.sort(Comparator.comparing(dates::get, Comparator.reverseOrder()));
		else if (query._sort.equals("Rating"))
			order.sort(Comparator.comparing(i -> -found.get(i).getRating()));
		else
			order.sort(Comparator.comparing(i -> found.get(i).getTitle().toLowerCase()));
		List<FriendsRecipeData> page = new ArrayList<>();
		for (int i = query._fromNdx; i < Math.min(found.size(), query._fromNdx + PAGE_SIZE); i++)
			page.add(found.get(order.get(i)));
		FriendsRecipeQueryResult result = new FriendsRecipeQueryResult(query._fromNdx, found.size(), true, page);
		byCook.forEach(result::setNbrRecipesCook);
		byFolder.forEach(result::setNbrRecipesFolder);
		return result;
	}

	private static Entry parentOf(Entry folder, Map<UUID, Entry> folders) throws Exception {
		PBMessagesV2.FolderTagData data = PBMessagesV2.FolderTagData.parseFrom(folder._data);
		return data.hasEntityIdParent() ? folders.get(SyncAccountStore.uuid(data.getEntityIdParent())) : null;
	}

	private static boolean inFolder(Entry folder, int folderServerId, Map<UUID, Entry> folders) throws Exception {
		for (Entry f = folder; f != null; f = parentOf(f, folders)) {
			if (f._serverId == folderServerId)
				return true;
		}
		return false;
	}

	private List<Friend> friendsOf(Account me) throws Exception {
		List<Friend> friends = new ArrayList<>();
		for (Account account : friendAccounts(me)) {
			Friend friend = new Friend(account._cookId, account._name == null ? account._email : account._name);
			Map<UUID, Entry> folders = new java.util.HashMap<>();
			for (Entry f : account._store.all(Kind.FOLDER))
				folders.put(f._id, f);
			List<Folder> list = new ArrayList<>();
			for (Entry f : folders.values()) {
				Entry parent = parentOf(f, folders);
				Folder folder = new Folder(f._serverId, parent == null ? Folder.ROOT_PARENT_ID : parent._serverId,
						PBMessagesV2.FolderTagData.parseFrom(f._data).getTitle(), f._id);
				list.add(folder);
			}
			friend.setFolders(list);
			friends.add(friend);
		}
		return friends;
	}

	private List<Account> friendAccounts(Account me) {
		List<Account> friends = new ArrayList<>();
		for (Relationship r : _relationships) {
			if (r.getStatus() == RelationshipStatus.ACCEPTED && involves(r, me._cookId)) {
				Account friend = _accounts.byCookId(r.getFriendOf(me._cookId));
				if (friend != null)
					friends.add(friend);
			}
		}
		return friends;
	}

	private FriendsInvitationsList invitationsOf(Account me) {
		List<Relationship> sent = new ArrayList<>(), received = new ArrayList<>();
		for (Relationship r : _relationships) {
			if (r.getIdCook() == me._cookId)
				sent.add(r);
			else if (r.getIdCookInvited() == me._cookId)
				received.add(inviterView(r));
		}
		return new FriendsInvitationsList(sent, received);
	}

	/** A received invitation shows who sent it. */
	private Relationship inviterView(Relationship r) {
		Account inviter = _accounts.byCookId(r.getIdCook());
		Relationship view = JSon.fromJson(JSon.toJson(r), Relationship.class);
		if (inviter != null) {
			view.setInvitedCookEmail(inviter._email);
			view.setInvitedCookName(inviter._name);
		}
		return view;
	}

	private Relationship between(int cookA, int cookB) {
		for (Relationship r : _relationships) {
			if (involves(r, cookA) && involves(r, cookB))
				return r;
		}
		return null;
	}

	private Relationship relationship(String id) {
		for (Relationship r : _relationships) {
			if (r.getIdRelationship().toString().equals(id))
				return r;
		}
		return null;
	}

	private static boolean involves(Relationship r, int cookId) {
		return r.getIdCook() == cookId || r.getIdCookInvited() == cookId;
	}

	private static BooleanResult result(boolean value) {
		BooleanResult result = new BooleanResult();
		result.setResult(value);
		return result;
	}
}
