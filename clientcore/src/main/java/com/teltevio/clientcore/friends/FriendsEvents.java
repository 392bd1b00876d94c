/*
 * Holds the immutable event classes posted on the friends bus. Each carries only what listeners
 * need to refresh their view, and the invitations-list event carries nothing at all.
 */
package com.teltevio.clientcore.friends;

import com.teltevio.commons.friends.FriendsRecipeQueryResult;
import com.teltevio.commons.friends.Relationship;
import com.teltevio.commons.items.IRecipeForList;

/**
 * Events posted on the friends bus.
 */
public class FriendsEvents {

	public static class FriendsListReceivedEvent {

		private final FriendsList _friends;

		public FriendsListReceivedEvent(FriendsList friends) {
			_friends = friends;
		}

		public FriendsList getFriends() {
			return _friends;
		}
	}

	public static class SearchResultReceivedEvent {

		/**
		 * Kept with the result so a listener can tell which query the result answers.
		 */
		private final FriendsRecipeQuery _query;

		private final FriendsRecipeQueryResult _result;

		public SearchResultReceivedEvent(FriendsRecipeQuery query, FriendsRecipeQueryResult result) {
			_query = query;
			_result = result;
		}

		public FriendsRecipeQuery getQuery() {
			return _query;
		}

		public FriendsRecipeQueryResult getResult() {
			return _result;
		}
	}

	public static class RecipeSelectedEvent {

		private final IRecipeForList _selectedRecipe;

		public RecipeSelectedEvent(IRecipeForList selectedRecipe) {
			_selectedRecipe = selectedRecipe;
		}

		public IRecipeForList getSelectedRecipe() {
			return _selectedRecipe;
		}
	}

	/**
	 * Carries no data: FriendsInvitesManager.setInvitations posts it after replacing its list, so
	 * listeners read getInvitationsList().
	 */
	public static class FriendsInvitesListReceivedEvent {
	}

	public static class PendingInvitationRemovedEvent {

		/**
		 * The relationship that cancelSentPendingInvitation has already removed from the
		 * invitations list.
		 */
		private final Relationship _removedRelation;

		public PendingInvitationRemovedEvent(Relationship removedRelation) {
			_removedRelation = removedRelation;
		}

		public Relationship getRemovedRelation() {
			return _removedRelation;
		}
	}

	public static class PendingInvitationAcceptedOrDeclinedEvent {

		/**
		 * The same object as in the invitations list, with its status already set to ACCEPTED or
		 * REJECTED.
		 */
		private final Relationship _relation;

		public PendingInvitationAcceptedOrDeclinedEvent(Relationship relation) {
			_relation = relation;
		}

		public Relationship getRelation() {
			return _relation;
		}
	}
}
