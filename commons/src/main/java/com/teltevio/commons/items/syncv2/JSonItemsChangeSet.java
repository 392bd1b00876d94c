/*
 * Carries JSON items together with a server timestamp, in public fields.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.JsonItem;

import java.util.ArrayList;
import java.util.List;

public class JSonItemsChangeSet
{
    public long _serverTimestamp;
    public List<JsonItem> _items;

    public JSonItemsChangeSet(long serverTimestamp) {
        // Chains to the no-argument constructor so _items is an empty list before the timestamp is
        // set.
        this();
        _serverTimestamp = serverTimestamp;
    }

    public JSonItemsChangeSet() {
        _items = new ArrayList<>();
    }

    public JSonItemsChangeSet(List<JsonItem> items) {
        _items = items;
    }
}
