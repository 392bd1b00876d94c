/*
 * Holds a user's sent and received friend invitations as Relationship lists and derives filtered
 * views from them. Each list is replaced by an empty one on first read when unset, so every query
 * method sees a non-null list. Pending views keep WAITING_FOR_ANSWER entries sorted by creation
 * date, while the accepted views merge both lists and keep ACCEPTED entries.
 */
package com.teltevio.commons.friends;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FriendsInvitationsList
{
    // invitations envoyées
    private List<Relationship> _invitationsSent;
    // Invitations reçues
    private List<Relationship> _invitationsReceived;

    public FriendsInvitationsList() {
    }

    public FriendsInvitationsList(List<Relationship> invitationsSent, List<Relationship> invitationsReceived) {
        this._invitationsSent = invitationsSent;
        this._invitationsReceived = invitationsReceived;
    }

    public List<Relationship> getInvitationsSent() {
        // Stores the new empty list in the field, so items later added through the returned list
        // are kept.
        if (_invitationsSent == null) {
            _invitationsSent = new ArrayList<>(0);
        }
        return _invitationsSent;
    }

    public List<Relationship> getInvitationsReceived() {
        if (_invitationsReceived == null) {
            _invitationsReceived = new ArrayList<>(0);
        }
        return _invitationsReceived;
    }



    /**
     * Returns a new list ordered oldest first; every matching entry needs a non-null creation date
     * for the sort to work.
     */
    public List<Relationship> getPendingInvitationsReceived() {
        return getInvitationsReceived().stream()
                .filter(friendPair -> friendPair.getStatus() == RelationshipStatus.WAITING_FOR_ANSWER)
                .sorted((o1, o2) -> o1.getCreationDate().compareTo(o2.getCreationDate()))
                .collect(Collectors.toList());
    }

    public List<Relationship> getPendingInvitationsSent() {
        return getInvitationsSent().stream()
                .filter(friendPair -> friendPair.getStatus() == RelationshipStatus.WAITING_FOR_ANSWER)
                .sorted((o1, o2) -> o1.getCreationDate().compareTo(o2.getCreationDate()))
                .collect(Collectors.toList());
    }

    /**
     * Counts without building or sorting a list, so creation dates are never read here.
     */
    public int getPendingInvitationsSentCount() {
        return (int) getInvitationsSent().stream()
                .filter(pair -> pair.getStatus() == RelationshipStatus.WAITING_FOR_ANSWER)
                .count();
    }

    public int getPendingInvitationsReceivedCount() {
        return (int) getInvitationsReceived().stream()
                .filter(pair -> pair.getStatus() == RelationshipStatus.WAITING_FOR_ANSWER)
                .count();
    }

    public List<Relationship> getAcceptedInvitations() {
        // Received entries go in before sent ones; the sort by date then sets the order, and
        // because it is stable, entries with equal dates keep this received-then-sent order.
        final List<Relationship> invitations = new ArrayList<>(getInvitationsReceived().size() + getInvitationsSent().size());
        invitations.addAll(getInvitationsReceived());
        invitations.addAll(getInvitationsSent());

        return invitations
                .stream()
                .filter(friendPair -> friendPair.getStatus() == RelationshipStatus.ACCEPTED)
                .sorted((o1, o2) -> o1.getCreationDate().compareTo(o2.getCreationDate()))
                .collect(Collectors.toList());
    }

    /**
     * For each accepted relationship, getFriendOf picks the cook on the other side. For example,
     * with idCook 7, both 7→12 and 12→7 yield 12. No sorting or duplicate removal is done.
     */
    public List<Integer> getFriendsIds(int idCook) {
        final List<Relationship> invitations = new ArrayList<>(getInvitationsReceived().size() + getInvitationsSent().size());
        invitations.addAll(getInvitationsReceived());
        invitations.addAll(getInvitationsSent());

        return invitations
                .stream()
                .filter(r -> r.getStatus() == RelationshipStatus.ACCEPTED)
                .mapToInt(r -> r.getFriendOf(idCook))
                .boxed()
                .collect(Collectors.toList());
    }

    /**
     * Removes the entry by equals from both lists; Relationship does not override equals, so only
     * the very same instance is removed.
     */
    public void removePendingInvitation(Relationship relationship) {
        getInvitationsSent().remove(relationship);
        getInvitationsReceived().remove(relationship);
    }
}
