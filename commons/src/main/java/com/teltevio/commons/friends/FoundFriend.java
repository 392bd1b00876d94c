/*
 * Holds one match from a friend search: the found cook's numeric id, name and email, plus the
 * Relationship object between that cook and the current user. It can be filled field by field
 * through the no-argument constructor and setters, or in one call.
 */
package com.teltevio.commons.friends;

public class FoundFriend
{
    private int _friendId;
    private String _friendName;
    private String _friendEmail;
    private Relationship _friendshipWithUser;

    public FoundFriend() {
    }

    /**
     * Stores the four values exactly as given, with no null or range checks.
     */
    public FoundFriend(int friendId, String friendName, String friendEmail, Relationship friendshipWithUser) {
        this._friendId = friendId;
        this._friendName = friendName;
        this._friendEmail = friendEmail;
        this._friendshipWithUser = friendshipWithUser;
    }

    public int getFriendId() {
        return _friendId;
    }

    public void setFriendId(int friendId) {
        this._friendId = friendId;
    }

    public String getFriendName() {
        return _friendName;
    }

    public void setFriendName(String friendName) {
        this._friendName = friendName;
    }

    public String getFriendEmail() {
        return _friendEmail;
    }

    public void setFriendEmail(String friendEmail) {
        this._friendEmail = friendEmail;
    }

    public Relationship getFriendshipWithUser() {
        return _friendshipWithUser;
    }

    public void setFriendshipWithUser(Relationship friendshipWithUser) {
        this._friendshipWithUser = friendshipWithUser;
    }
}
