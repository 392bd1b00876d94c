/*
 * Lists the three invitation states with the fixed integer codes 0, 1 and 2, used when statuses
 * are stored as numbers.
 */
package com.teltevio.commons.friends;

public enum RelationshipStatus
{
    WAITING_FOR_ANSWER(0),
    ACCEPTED(1),
    REJECTED(2);

    private RelationshipStatus(int val) {
        _val = val;
    }

    public static RelationshipStatus get(int inviteStatus) {
        // Searches the three values one by one; any other code returns null instead of throwing.
        for(RelationshipStatus status : RelationshipStatus.values()) {
            if (status._val == inviteStatus) {
                return status;
            }
        }
        return null;
    }

    public int getVal() {
        return _val;
    }

    private int _val;
}
