/*
 * Records that a synced entity with a given id was deleted, and what kind of entity it was. The
 * kind is set directly or from a table name, which is matched case-insensitively against the enum
 * constant names.
 */
package com.teltevio.commons.items.synch;

import com.teltevio.commons.items.ClientSyncedEntity;

import java.util.Locale;
import java.util.UUID;

public class DeletedEntity extends ClientSyncedEntity {
    public enum ENTITY_TYPE {
        FOLDERS, TAGS, RECIPES, MENU,
        RECIPE_PICTURES, MEALS, MEALS_RECIPES, CALENDAR_NOTES,
        JSON_ITEMS, GROCERY_LIST_ITEMS;

        /**
         * Cached copy of values(), so setTableName's loop does not clone the array on each call.
         */
        private static final ENTITY_TYPE[] _values = values();
    }

    private ENTITY_TYPE _type;

    public DeletedEntity() {
    }

    public DeletedEntity(UUID id, ENTITY_TYPE type) {
        setEntityId(id);
        _type = type;
    }

    public ENTITY_TYPE getType() {
        return _type;
    }

    public void setType(ENTITY_TYPE type) {
        _type = type;
    }

    public void setTableName(String tableName) {
        String name = tableName.toUpperCase(Locale.ROOT);
        for (ENTITY_TYPE delEntityType : ENTITY_TYPE._values) {
            if (delEntityType.name().equals(name)) {
                _type = delEntityType;
            }
        }
        // For example "recipes" becomes RECIPES and matches, while "recipe" matches nothing.
        if (_type == null) {
            throw new RuntimeException("unexpected table name:" + tableName);
        }
    }

    public String getTableName()
    {
        // Throws NullPointerException if no type has been set yet.
        return getType().name();
    }
}
