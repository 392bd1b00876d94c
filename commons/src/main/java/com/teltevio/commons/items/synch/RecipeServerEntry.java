/*
 * Extends a synced entity with a list of picture entries and a download flag.
 */
package com.teltevio.commons.items.synch;

import com.teltevio.commons.items.ClientSyncedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * For synch. Recipe entry with its pictures entries.
 */
public class RecipeServerEntry extends ClientSyncedEntity
{
    /**
     * There is no setter, so callers add picture entries to the list the getter returns.
     */
    private List<ClientSyncedEntity> _picturesEntries = new ArrayList<>();
    /**
     * Defaults to true until a caller clears it.
     */
    private boolean _mustDownload = true;

    public List<ClientSyncedEntity> getPicturesEntries()
    {
        return _picturesEntries;
    }

    public void setMustDownload(boolean mustDownload)
    {
        _mustDownload = mustDownload;
    }

    public boolean getMustDownload()
    {
        return _mustDownload;
    }
}
