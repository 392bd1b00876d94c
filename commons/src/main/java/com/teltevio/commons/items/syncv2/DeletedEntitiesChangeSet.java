/*
 * Collects deleted entities in seven public lists, one per kind, together with a server timestamp.
 * getItemsCount adds up the list sizes, and toSet flattens every entity id from the lists into one
 * set.
 */
package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.ClientSyncedEntity;
import com.teltevio.commons.items.synch.DeletedEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DeletedEntitiesChangeSet
{
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    public long _serverTimeStamp;
    public List<DeletedEntity> _deletedFolders = new ArrayList<>();
    public List<DeletedEntity> _deletedTags = new ArrayList<>();
    public List<DeletedEntity> _deletedRecipes = new ArrayList<>();
    public List<DeletedEntity> _deletedRecipePics = new ArrayList<>();
    public List<DeletedEntity> _deletedMealRecipes = new ArrayList<>();
    public List<DeletedEntity> _deletedCalendarNotes = new ArrayList<>();
    public List<DeletedEntity> _deletedJsonItems = new ArrayList<>();

    public DeletedEntitiesChangeSet(long serverTimeStamp) {
        _serverTimeStamp = serverTimeStamp;
    }

    public DeletedEntitiesChangeSet() {
    }

    /**
     * Counts entries, not distinct ids, so an id that appears in two lists is counted twice.
     */
    public int getItemsCount()
    {
        return _deletedFolders.size() + _deletedTags.size() + _deletedRecipes.size() +
                _deletedRecipePics.size() + _deletedMealRecipes.size() +
                _deletedCalendarNotes.size() + _deletedJsonItems.size();
    }

    public Set<UUID> toSet()
    {
        // Sized to the total entry count. Duplicate ids collapse, so the set can be smaller: 3
        // folders and 2 tags that share one id give 4 elements.
        Set<UUID> set = new HashSet<>(getItemsCount());
        // The lists can be added in any order because the result is a set. A list field that has
        // been set to null throws NullPointerException here.
        _deletedFolders.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedTags.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedRecipes.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedRecipePics.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedMealRecipes.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedCalendarNotes.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        _deletedJsonItems.stream().map(ClientSyncedEntity::getEntityId).forEach(set::add);
        return set;
    }
}
