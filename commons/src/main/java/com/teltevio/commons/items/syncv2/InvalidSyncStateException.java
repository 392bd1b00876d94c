/*
 * Checked exception with no message or fields, used to signal an invalid sync state.
 */
package com.teltevio.commons.items.syncv2;

public class InvalidSyncStateException extends Exception
{
}
