/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.teltevio.commons.friends;

public class FriendInviteReceived
{
}
