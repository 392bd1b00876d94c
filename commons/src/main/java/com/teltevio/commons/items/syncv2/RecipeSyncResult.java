/*
 * Sync result for one recipe: the recipe's own revision plus a list of its pictures' revisions,
 * next to the timestamp and last revision inherited from SyncResult.
 */
package com.teltevio.commons.items.syncv2;

import java.util.ArrayList;
import java.util.List;

public class RecipeSyncResult extends SyncResult
{
    /**
     * Neither constructor sets this, so it stays null until setRecipeRevision is called.
     */
    private SynchedItemRevision _recipeRevision;
    private List<SynchedItemRevision> _picturesRevisions;

    public RecipeSyncResult() {
        _picturesRevisions = new ArrayList<>(0);
    }

    /**
     * picCount only presizes the list, which starts empty.
     */
    public RecipeSyncResult(int picCount)
    {
        _picturesRevisions = new ArrayList<>(picCount);
    }

    public SynchedItemRevision getRecipeRevision()
    {
        return _recipeRevision;
    }

    public void setRecipeRevision(SynchedItemRevision recipeRevision)
    {
        _recipeRevision = recipeRevision;
    }

    public List<SynchedItemRevision> getPicturesRevisions()
    {
        return _picturesRevisions;
    }

    public void setPicturesRevisions(List<SynchedItemRevision> picturesRevisions)
    {
        _picturesRevisions = picturesRevisions;
    }
}
