/*
 * Carries a collection of Friend objects; the no-argument constructor leaves that collection null.
 */
package com.teltevio.commons.friends;

import java.util.Collection;

public class FriendListResponse
{
    private Collection<Friend> _friends;

    public FriendListResponse() {
    }

    public FriendListResponse(Collection<Friend> friends) {
        this._friends = friends;
    }

    public Collection<Friend> getFriends() {
        return _friends;
    }
}
