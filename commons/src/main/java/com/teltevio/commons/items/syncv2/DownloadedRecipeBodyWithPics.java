/*
 * Bundles a downloaded recipe with its tag ids, its synced pictures and a server timestamp, all in
 * public fields.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.synch.SyncedRecipePicture;

import java.util.List;
import java.util.UUID;

public class DownloadedRecipeBodyWithPics
{
    public long _serverTimestamp;
    public Recipe _recipe;
    public List<SyncedRecipePicture> _pics;
    public List<UUID> _tagIds;

    /**
     * Arguments come tags first, then pictures. The list references are stored as given.
     */
    public DownloadedRecipeBodyWithPics(Recipe recipe, List<UUID> tags, List<SyncedRecipePicture> pics,
                                        long serverTimestamp) {
        _recipe = recipe;
        _tagIds = tags;
        _pics = pics;
        _serverTimestamp = serverTimestamp;
    }
}
