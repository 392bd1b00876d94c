package com.teltevio.commons.items.syncv2;

import com.teltevio.commons.items.MealRecipe;

import java.util.UUID;

/**
 * A calendar meal recipe as synced: the recipe is referenced by its entity id.
 */
public class SynchedMealRecipe extends MealRecipe {
    private UUID _recipeEntityId;

    public SynchedMealRecipe() {
    }

    public UUID getRecipeEntityId() {
        return _recipeEntityId;
    }

    public void setRecipeEntityId(UUID recipeEntityId) {
        this._recipeEntityId = recipeEntityId;
    }
}
