/*
 * Sync result for folders and tags: two revision lists next to the timestamp and last revision
 * inherited from SyncResult.
 */
package com.teltevio.commons.items.syncv2;

import java.util.ArrayList;
import java.util.List;

public class FolderTagsSyncResult extends SyncResult
{
    private List<SynchedItemRevision> _synchedFoldersRevisions;
    private List<SynchedItemRevision> _synchedTagsRevisions;

    /**
     * Both lists start empty rather than null, so callers can add to them right away.
     */
    public FolderTagsSyncResult() {
        _synchedFoldersRevisions = new ArrayList<>(0);
        _synchedTagsRevisions = new ArrayList<>(0);
    }

    /**
     * The counts only set the initial capacity: (10, 4) still gives two empty lists. A negative
     * count throws IllegalArgumentException.
     */
    public FolderTagsSyncResult(int foldersCount, int tagsCount)
    {
        _synchedFoldersRevisions = new ArrayList<>(foldersCount);
        _synchedTagsRevisions = new ArrayList<>(tagsCount);
    }

    public List<SynchedItemRevision> getSynchedFoldersRevisions()
    {
        return _synchedFoldersRevisions;
    }

    /**
     * Replaces the list outright, so a list taken earlier from the getter is no longer part of
     * this result.
     */
    public void setSynchedFoldersRevisions(List<SynchedItemRevision> synchedFoldersRevisions)
    {
        _synchedFoldersRevisions = synchedFoldersRevisions;
    }

    public List<SynchedItemRevision> getSynchedTagsRevisions()
    {
        return _synchedTagsRevisions;
    }

    public void setSynchedTagsRevisions(List<SynchedItemRevision> synchedTagsRevisions)
    {
        _synchedTagsRevisions = synchedTagsRevisions;
    }
}
