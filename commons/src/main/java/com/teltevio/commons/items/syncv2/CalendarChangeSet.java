/*
 * Groups calendar changes, meal recipes and notes, with a server timestamp, in public fields.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.CalendarNote;

import java.util.ArrayList;
import java.util.List;

public class CalendarChangeSet
{
    public long _serverTimestamp;
    public List<SynchedMealRecipe> _mealRecipes;
    public List<CalendarNote> _notes;

    /**
     * Starts with two empty lists that can be filled.
     */
    public CalendarChangeSet(long serverTimestamp)
    {
        _serverTimestamp = serverTimestamp;
        _mealRecipes = new ArrayList<>();
        _notes = new ArrayList<>();
    }

    /**
     * Uses the given lists as they are and leaves the timestamp at 0.
     */
    public CalendarChangeSet(List<SynchedMealRecipe> mealRecipes, List<CalendarNote> notes)
    {
        _mealRecipes = mealRecipes;
        _notes = notes;
    }

    public int getItemsCount()
    {
        // For example, 3 meal recipes and 2 notes give 5. A null list throws.
        return _mealRecipes.size() + _notes.size();
    }
}
