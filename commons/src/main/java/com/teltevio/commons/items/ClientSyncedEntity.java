/*
 * Base class carrying sync bookkeeping for synced items: an entity UUID, a revision number and a
 * local-change flag. All three fields are marked @JsonIgnore, so Jackson leaves these properties
 * out when it serializes or reads a subclass.
 */
package com.teltevio.commons.items;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

public class ClientSyncedEntity
{
    @JsonIgnore
    private UUID _entityId;
    @JsonIgnore
    private long _revision;
    @JsonIgnore
    private boolean _hasLocalChange;

    public UUID getEntityId()
    {
        return _entityId;
    }
    public void setEntityId(UUID entityId)
    {
        this._entityId = entityId;
    }

    public long getRevision()
    {
        return _revision;
    }
    public void setRevision(long revision)
    {
        this._revision = revision;
    }

    public boolean getHasLocalChange()
    {
        return _hasLocalChange;
    }
    public void setHasLocalChange(boolean hasLocalChange)
    {
        this._hasLocalChange = hasLocalChange;
    }
}
