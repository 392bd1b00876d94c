/*
 * Sync result for calendar data. It holds one revision list for meal recipes and one for notes,
 * next to the timestamp and last revision inherited from SyncResult.
 */
package com.teltevio.commons.items.syncv2;

import java.util.ArrayList;
import java.util.List;

public class CalendarSyncResult extends SyncResult
{
    private List<SynchedItemRevision> _synchedMealRecipesRevisions;
    private List<SynchedItemRevision> _synchedCalendarNotesRevisions;

    public CalendarSyncResult()
    {
        // Passes zero capacities, so both lists exist but start empty.
        this(0, 0);
    }

    public CalendarSyncResult(int rcpCount, int notesCount)
    {
        // The counts only presize the lists, which still start empty. A negative count throws
        // IllegalArgumentException.
        _synchedMealRecipesRevisions = new ArrayList<>(rcpCount);
        _synchedCalendarNotesRevisions = new ArrayList<>(notesCount);
    }

    public List<SynchedItemRevision> getSynchedMealRecipesRevisions()
    {
        return _synchedMealRecipesRevisions;
    }

    public void setSynchedMealRecipesRevisions(List<SynchedItemRevision> synchedMealRecipesRevisions)
    {
        _synchedMealRecipesRevisions = synchedMealRecipesRevisions;
    }

    public List<SynchedItemRevision> getSynchedCalendarNotesRevisions()
    {
        return _synchedCalendarNotesRevisions;
    }

    public void setSynchedCalendarNotesRevisions(List<SynchedItemRevision> synchedCalendarNotesRevisions)
    {
        _synchedCalendarNotesRevisions = synchedCalendarNotesRevisions;
    }
}
