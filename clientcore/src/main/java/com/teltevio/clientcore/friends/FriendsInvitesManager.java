/*
 * Keeps the current invitations list and two counts derived from it, fed by friends web calls and
 * reset on log-out through the app bus it registers with. Each successful call updates the list or
 * the counts first and then posts the matching friends event, so listeners read state that is
 * already current. loadPendingInvitationsCount sets only the counts, which can then differ from
 * the list until the next full load.
 */
package com.teltevio.clientcore.friends;

import com.teltevio.clientcore.IAppEventBus;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.server.AppServerSession;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.friends.FoundFriend;
import com.teltevio.commons.friends.Friend;
import com.teltevio.commons.friends.FriendListResponse;
import com.teltevio.commons.friends.FriendsInvitationsList;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.friends.RelationshipStatus;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.items.rest.InviteFriendResponse;
import com.teltevio.commons.items.rest.PendingInvitationsCountResponse;
import com.teltevio.commons.items.rest.WebAPI;
import com.teltevio.commons.utils.ICallback;

import java.util.Collection;
import java.util.Map;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.value.ObservableValue;

import com.google.common.eventbus.Subscribe;

/**
 * The user's friendship invitations, sent and received, and their counts for the badges (read
 * from the server at each log-in, each load of the friends module and each change). The
 * Relationship objects handed out by getInvitationsList() are the ones posted, updated, in
 * FriendsEvents.
 */
public class FriendsInvitesManager {

	private final IFriendsEventBus _friendsEventBus;

	private final IHttpClient _httpClient;

	/**
	 * Observable so badges can bind to it; the sent count below is a plain field and gives no
	 * notice of change.
	 */
	private final ReadOnlyIntegerWrapper _receivedInvitationsCount = new ReadOnlyIntegerWrapper(0);

	private int _sentInvitationsCount;

	/**
	 * Replaced whole by setInvitations and on log-out; the cancel and answer paths change it in
	 * place.
	 */
	private FriendsInvitationsList _invitationsList = new FriendsInvitationsList();

	public FriendsInvitesManager(IFriendsEventBus friendsEventBus, IHttpClient httpClient, IAppEventBus appEventBus) {
		_friendsEventBus = friendsEventBus;
		_httpClient = httpClient;
		// Registering in the constructor means log-in and log-out events reach this object from
		// its creation on.
		appEventBus.register(this);
	}

	@Subscribe
	public void onLoggedIn(AppServerSession.LogggedInEvent event) {
		loadPendingInvitationsCount();
	}

	@Subscribe
	public void onLoggedOut(AppServerSession.LogggedOutEvent event) {
		// Sets a new empty list and zero counts, with no friends event posted.
		_invitationsList = new FriendsInvitationsList();
		setCounts(0, 0);
	}

	public ObservableValue<Number> receivedInvitationsCountProperty() {
		return _receivedInvitationsCount.getReadOnlyProperty();
	}

	public int getReceivedInvitationsCount() {
		return _receivedInvitationsCount.get();
	}

	public int getSentInvitationsCount() {
		return _sentInvitationsCount;
	}

	public FriendsInvitationsList getInvitationsList() {
		return _invitationsList;
	}

	public void loadPendingInvitationsCount() {
		// Only the counts change; on failure the error is logged and the old counts stay.
		FriendsModuleWebClient.call(_httpClient, WebAPI.GetPendingInvitationsCount, Map.of(), PendingInvitationsCountResponse.class,
				counts -> setCounts(counts.getReceived(), counts.getSent()), Logger::error);
	}

	public void loadAllInvitations(Runnable onLoaded, ICallback<Exception> onFail) {
		FriendsModuleWebClient.call(_httpClient, WebAPI.GetAllInvitations, Map.of(), FriendsInvitationsList.class, invitations -> {
			setInvitations(invitations);
			onLoaded.run();
		}, onFail);
	}

	/** onResult gets false when the server refused the invitation. */
	public void inviteFriend(FoundFriend foundFriend, ICallback<Boolean> onResult, ICallback<Exception> onFail) {
		FriendsModuleWebClient.call(_httpClient, WebAPI.SendRelationshipInvitation, Map.of("friendId", Integer.toString(foundFriend.getFriendId())),
				InviteFriendResponse.class, response -> {
					// The list is replaced only when the server accepted the invitation and sent
					// back the invitations; onResult is called either way with the success flag.
					if (response.isSuccess() && response.getInvitations() != null)
						setInvitations(response.getInvitations());
					onResult.call(response.isSuccess());
				}, onFail);
	}

	public void acceptReceivedPendingInvitation(Relationship relationship, ICallback<Collection<Friend>> onSuccess, ICallback<Exception> onFail) {
		FriendsModuleWebClient.call(_httpClient, WebAPI.AcceptReceivedInvitation, relationParam(relationship), FriendListResponse.class, response -> {
			// The status is set on the caller's Relationship object before the friends are handed
			// over.
			answered(relationship, RelationshipStatus.ACCEPTED);
			onSuccess.call(response.getFriends());
		}, onFail);
	}

	public void declineReceivedPendingInvitation(Relationship relationship, ICallback<Exception> onFail) {
		FriendsModuleWebClient.call(_httpClient, WebAPI.DeclineReceivedInvitation, relationParam(relationship), BooleanResult.class,
				response -> answered(relationship, RelationshipStatus.REJECTED), onFail);
	}

	public void cancelSentPendingInvitation(Relationship relationship, ICallback<Exception> onFail) {
		FriendsModuleWebClient.call(_httpClient, WebAPI.CancelPendingInvitation, relationParam(relationship), BooleanResult.class, response -> {
			// Removed first, so the recount from the list and the posted event both see it gone.
			_invitationsList.removePendingInvitation(relationship);
			updateCounts();
			_friendsEventBus.post(new FriendsEvents.PendingInvitationRemovedEvent(relationship));
		}, onFail);
	}

	private void answered(Relationship relationship, RelationshipStatus status) {
		// The status changes before the recount and the post, so both see the answered state;
		// because the object is changed in place, the same Relationship in the list shows it too.
		relationship.setStatus(status);
		updateCounts();
		_friendsEventBus.post(new FriendsEvents.PendingInvitationAcceptedOrDeclinedEvent(relationship));
	}

	public void setInvitations(FriendsInvitationsList invitations) {
		_invitationsList = invitations;
		updateCounts();
		_friendsEventBus.post(new FriendsEvents.FriendsInvitesListReceivedEvent());
	}

	private void updateCounts() {
		setCounts(_invitationsList.getPendingInvitationsReceivedCount(), _invitationsList.getPendingInvitationsSentCount());
	}

	private void setCounts(int received, int sent) {
		// The sent count is stored before the observable received count fires, so a listener
		// reacting to that change also reads the new sent count.
		_sentInvitationsCount = sent;
		_receivedInvitationsCount.set(received);
	}

	private static Map<String, String> relationParam(Relationship relationship) {
		// The relationship id is sent as a string request parameter named idRelationship.
		return Map.of("idRelationship", relationship.getIdRelationship().toString());
	}
}
