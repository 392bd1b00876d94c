/*
 * Describes one invitation between two cooks: the inviting cook's id, the invited cook's id, email
 * and optional name, a creation date, a status and a UUID. The status can be read and written
 * either as the enum or as its integer code. getFriendOf returns the other party for a given cook.
 */
package com.teltevio.commons.friends;

import java.time.LocalDate;
import java.util.UUID;

public class Relationship
{
    private int _idCook;
    private int _idCookInvited;
    private LocalDate _creationDate;
    private RelationshipStatus _status;
    private UUID _idRelationship;
    private String _invitedCookEmail;
    private String _invitedCookName;

    public int getIdCook() {
        return _idCook;
    }

    public void setIdCook(int idCook) {
        this._idCook = idCook;
    }

    public int getIdCookInvited() {
        return _idCookInvited;
    }

    public void setIdCookInvited(int idCookInvited) {
        this._idCookInvited = idCookInvited;
    }

    public LocalDate getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(LocalDate creationDate) {
        this._creationDate = creationDate;
    }

    public RelationshipStatus getStatus() {
        return _status;
    }

    public void setStatus(RelationshipStatus status) {
        this._status = status;
    }

    /**
     * Throws NullPointerException when no status has been set.
     */
    public int getRelationshipStatusInt() {
        return _status.getVal();
    }

    public void setRelationshipStatusInt(int status) {
        // An unknown code such as 5 makes RelationshipStatus.get return null, and that null is
        // stored as the status.
        _status = RelationshipStatus.get(status);
    }

    public int getFriendOf(int idCook) {
        // If idCook matches neither side, the inviting cook is returned; for example, with 3→8,
        // asking for 5 yields 3.
        return _idCook != idCook ? _idCook : _idCookInvited;
    }

    public UUID getIdRelationship() {
        return _idRelationship;
    }

    public void setIdRelationship(UUID idRelationship) {
        this._idRelationship = idRelationship;
    }

    public String getInvitedCookEmail() {
        return _invitedCookEmail;
    }

    public void setInvitedCookEmail(String invitedCookEmail) {
        this._invitedCookEmail = invitedCookEmail;
    }

    public String getInvitedCookName() {
        // Falls back to the email when no name is set, so this returns null only when both are
        // unset.
        if (_invitedCookName == null) {
            return getInvitedCookEmail();
        }
        return _invitedCookName;
    }

    public void setInvitedCookName(String invitedCookName) {
        this._invitedCookName = invitedCookName;
    }
}
