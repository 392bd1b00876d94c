/*
 * Carries grocery list items together with a server timestamp, in public fields.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.GroceryListItem;

import java.util.ArrayList;
import java.util.List;

public class GroceryListItemsChangeSet
{
    public long _serverTimestamp;
    public List<GroceryListItem> _items;

    public GroceryListItemsChangeSet(long serverTimestamp) {
        // Chains to the no-argument constructor so the list exists before the timestamp is set.
        this();
        _serverTimestamp = serverTimestamp;
    }

    public GroceryListItemsChangeSet() {
        _items = new ArrayList<>();
    }

    /**
     * Uses the given list as it is and leaves the timestamp at 0.
     */
    public GroceryListItemsChangeSet(List<GroceryListItem> items) {
        _items = items;
    }
}
