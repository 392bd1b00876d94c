/*
 * Sync result holding one list of item revisions, next to the timestamp and last revision
 * inherited from SyncResult.
 */
package com.teltevio.commons.items.syncv2;

import java.util.ArrayList;
import java.util.List;

public class ItemsSyncResult extends SyncResult
{
    private List<SynchedItemRevision> _synchedItemRevisions;

    public ItemsSyncResult() {
        _synchedItemRevisions = new ArrayList<>();
    }

    /**
     * itemCount only presizes the list, which still starts empty. A negative count throws
     * IllegalArgumentException.
     */
    public ItemsSyncResult(int itemCount)
    {
        _synchedItemRevisions = new ArrayList<>(itemCount);
    }

    public List<SynchedItemRevision> getSynchedItemRevisions()
    {
        return _synchedItemRevisions;
    }

    public void setSynchedItemRevisions(List<SynchedItemRevision> synchedItemRevisions)
    {
        _synchedItemRevisions = synchedItemRevisions;
    }
}
