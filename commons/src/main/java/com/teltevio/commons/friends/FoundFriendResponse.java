/*
 * Wraps the outcome of a friend search: the FoundFriend, plus a separate flag set through
 * setTriedToInviteSelf.
 */
package com.teltevio.commons.friends;

public class FoundFriendResponse
{
    private boolean _triedToInviteSelf;
    private FoundFriend _foundFriend;

    public FoundFriendResponse() {
    }

    /**
     * Leaves the self-invite flag at its default of false, so callers must set it themselves.
     */
    public FoundFriendResponse(FoundFriend foundFriend) {
        this._foundFriend = foundFriend;
    }

    public boolean isTriedToInviteSelf() {
        return _triedToInviteSelf;
    }

    public void setTriedToInviteSelf(boolean triedToInviteSelf) {
        this._triedToInviteSelf = triedToInviteSelf;
    }

    public FoundFriend getFoundFriend() {
        return _foundFriend;
    }

    public void setFoundFriend(FoundFriend foundFriend) {
        this._foundFriend = foundFriend;
    }
}
