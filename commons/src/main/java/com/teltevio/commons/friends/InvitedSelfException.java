/*
 * A checked exception with no message or fields, so it signals by its type alone.
 */
package com.teltevio.commons.friends;

public class InvitedSelfException extends Exception
{
}
