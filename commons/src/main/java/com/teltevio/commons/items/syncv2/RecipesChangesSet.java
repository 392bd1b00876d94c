/*
 * Lists changed recipes as RecipeMeta entries, starting empty, with a server timestamp that is 0
 * unless it is passed in.
 */
package com.teltevio.commons.items.syncv2;

import java.util.ArrayList;
import java.util.List;

public class RecipesChangesSet
{
    public long _serverTimestamp;
    public List<RecipeMeta> _recipeMetas = new ArrayList<>();

    public RecipesChangesSet() {
    }

    public RecipesChangesSet(long serverTimestamp) {
        _serverTimestamp = serverTimestamp;
    }
}
