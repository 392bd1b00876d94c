/*
 * Holds an account's sync position: a cook id, a revisions sequence id, the last revision number,
 * a server timestamp, and two flags that ask for a full re-sync or a full reindex. Instances are
 * built empty, for a serializer to fill through the setters, or through the five-argument
 * constructor. No method here reads one field to derive another; each field is set and read on its
 * own.
 */
package com.teltevio.commons.items.syncv2;

import java.util.UUID;

public class AccountSyncState
{
    // The cook DB identifier
    private int _cookId;
    /**
     * The constructor sets this together with _lastRevision. Its getter and setter sit at the end
     * of the class.
     */
    private UUID _revisionsSequenceId;
    // Last changes revision
    private long _lastRevision;
    /**
     * A plain long, with no unit fixed by this class.
     */
    private long _serverTimeStamp;
    // Require full re-sync.
    private boolean _fullSyncRequired;
    // Require full re-indexing.
    private boolean _requireFullReindex;


    public AccountSyncState()
    {
    }

    /**
     * Leaves _requireFullReindex false. Only setRequireFullReindex can change it, so callers that
     * need a reindex must call that setter after construction.
     */
    public AccountSyncState(int cookId, UUID revisionSeqId, long lastRevision, long serverTimeStamp, boolean fullSyncRequired)
    {
        this._cookId = cookId;
        _revisionsSequenceId = revisionSeqId;
        this._lastRevision = lastRevision;
        this._serverTimeStamp = serverTimeStamp;
        this._fullSyncRequired = fullSyncRequired;
    }

    public int getCookId()
    {
        return _cookId;
    }

    public void setCookId(int cookId)
    {
        this._cookId = cookId;
    }

    public long getLastRevision()
    {
        return _lastRevision;
    }

    public void setLastRevision(long lastRevision)
    {
        this._lastRevision = lastRevision;
    }

    public long getServerTimeStamp()
    {
        return _serverTimeStamp;
    }

    public void setServerTimeStamp(long serverTimeStamp)
    {
        this._serverTimeStamp = serverTimeStamp;
    }

    public boolean isFullSyncRequired()
    {
        return _fullSyncRequired;
    }

    public void setFullSyncRequired(boolean fullSyncRequired)
    {
        this._fullSyncRequired = fullSyncRequired;
    }

    public boolean isRequireFullReindex()
    {
        return _requireFullReindex;
    }

    public void setRequireFullReindex(boolean requireFullReindex)
    {
        this._requireFullReindex = requireFullReindex;
    }

    public UUID getRevisionsSequenceId()
    {
        return _revisionsSequenceId;
    }

    public void setRevisionsSequenceId(UUID revisionsSequenceId)
    {
        _revisionsSequenceId = revisionsSequenceId;
    }
}
