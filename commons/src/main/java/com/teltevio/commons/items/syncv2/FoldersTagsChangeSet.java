/*
 * Holds changed folders and tags in two public lists that start empty, plus a server timestamp
 * that stays 0 unless it is passed to the constructor.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Tag;

import java.util.ArrayList;
import java.util.List;

public class FoldersTagsChangeSet
{
    public List<Folder> _folders = new ArrayList<>();
    public List<Tag> _tags = new ArrayList<>();
    public long _serverTimestamp;

    public FoldersTagsChangeSet() {
    }

    public FoldersTagsChangeSet(long serverTimestamp) {
        _serverTimestamp = serverTimestamp;
    }
}
