/*
 * Pairs an entity's previous id with the id that replaces it, plus a server update time stored as
 * a long. There is no no-argument constructor, so instances must come from the two-id constructor.
 */
package com.teltevio.commons.items.synch;

import java.util.UUID;

public class MergedEntity
{
    private UUID _previousEntityId;
    private UUID _newEntityId;
    /**
     * No constructor sets this, so it stays 0 until setServerUpdatedOn is called.
     */
    private long _serverUpdatedOn;

    public MergedEntity(UUID previousEntityId, UUID newEntityId) {
        _previousEntityId = previousEntityId;
        _newEntityId = newEntityId;
    }

    public UUID getPreviousEntityId()
    {
        return _previousEntityId;
    }

    public void setPreviousEntityId(UUID previousEntityId)
    {
        _previousEntityId = previousEntityId;
    }

    public UUID getNewEntityId()
    {
        return _newEntityId;
    }

    public void setNewEntityId(UUID newEntityId)
    {
        _newEntityId = newEntityId;
    }

    public long getServerUpdatedOn()
    {
        return _serverUpdatedOn;
    }

    public void setServerUpdatedOn(long serverUpdatedOn)
    {
        _serverUpdatedOn = serverUpdatedOn;
    }
}
