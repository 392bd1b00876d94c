/*
 * Base for the sync results, holding the server timestamp and last revision that its subclasses
 * share. Both start at 0 and change only through the setters.
 */
package com.teltevio.commons.items.syncv2;

public abstract class SyncResult
{
    private long _serverTimestamp;
    private long _lastRevision;

    public long getServerTimestamp()
    {
        return _serverTimestamp;
    }

    public void setServerTimestamp(long serverTimestamp)
    {
        _serverTimestamp = serverTimestamp;
    }

    public long getLastRevision()
    {
        return _lastRevision;
    }

    public void setLastRevision(long lastRevision)
    {
        _lastRevision = lastRevision;
    }
}
