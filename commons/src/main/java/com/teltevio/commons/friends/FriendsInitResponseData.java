/*
 * Bundles the data for one friends response: the friend collection, the invitation lists, a
 * friends' recipe query result, an images location string and a page size. Every value is set once
 * through the full constructor and then only read through getters, so an instance made with the
 * empty constructor holds nulls and zero.
 */
package com.teltevio.commons.friends;

import java.util.Collection;

public class FriendsInitResponseData
{
    private String _imgagesLocation;
    private int _pageSize;
    private Collection<Friend> _friends;
    private FriendsRecipeQueryResult _queryResult;
    private FriendsInvitationsList _pendingInvitationsList;

    public FriendsInitResponseData() {
    }

    /**
     * Stores the references as passed, without copying the friend collection or checking for null.
     */
    public FriendsInitResponseData(Collection<Friend> friends,
                                   FriendsInvitationsList pendingInvitationsList,
                                   FriendsRecipeQueryResult queryResult,
                                   String imgagesLocation,
                                   int pageSize) {
        _friends = friends;
        _pendingInvitationsList = pendingInvitationsList;
        _queryResult = queryResult;
        _imgagesLocation = imgagesLocation;
        _pageSize = pageSize;
    }

    public Collection<Friend> getFriends() {
        return _friends;
    }

    public FriendsInvitationsList getPendingInvitationsList() {
        return _pendingInvitationsList;
    }

    public FriendsRecipeQueryResult getQueryResult() {
        return _queryResult;
    }

    public String getImagesLocation() {
        return _imgagesLocation;
    }

    public int getPageSize() {
        return _pageSize;
    }
}
