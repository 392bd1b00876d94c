/*
 * Carries the outcome of a friend invitation call as a success flag plus an invitations list. The
 * empty constructor and the setters let a serializer fill the fields one at a time.
 */
package com.teltevio.commons.items.rest;

import com.teltevio.commons.friends.FriendsInvitationsList;

public class InviteFriendResponse
{
    private boolean _success;
    private FriendsInvitationsList _invitations;

    public InviteFriendResponse() {
    }

    /**
     * Stores the list reference as given.
     */
    public InviteFriendResponse(boolean success, FriendsInvitationsList invitations) {
        _success = success;
        _invitations = invitations;
    }

    public boolean isSuccess()
    {
        return _success;
    }

    public void setSuccess(boolean success)
    {
        _success = success;
    }

    public FriendsInvitationsList getInvitations()
    {
        return _invitations;
    }

    public void setInvitations(FriendsInvitationsList invitations)
    {
        _invitations = invitations;
    }
}
