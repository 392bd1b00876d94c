/*
 * Pairs an entity id with a revision number, one entry per item in the sync results' revision
 * lists. The empty constructor leaves the id null and the revision 0.
 */
package com.teltevio.commons.items.syncv2;

import java.util.UUID;

public class SynchedItemRevision
{
    private UUID _entityId;
    private long _revision;

    public SynchedItemRevision(UUID entityId, long revision) {
        _entityId = entityId;
        _revision = revision;
    }

    public SynchedItemRevision() {
    }

    public UUID getEntityId()
    {
        return _entityId;
    }

    public void setEntityId(UUID entityId)
    {
        _entityId = entityId;
    }

    public long getRevision()
    {
        return _revision;
    }

    public void setRevision(long revision)
    {
        _revision = revision;
    }
}
