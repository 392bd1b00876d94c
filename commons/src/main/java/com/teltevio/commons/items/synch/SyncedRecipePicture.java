/*
 * Extends a recipe picture with the entity id of the recipe it belongs to and a URL string for the
 * file to download. Both are plain getter and setter fields that start out null.
 */
package com.teltevio.commons.items.synch;

import com.teltevio.commons.items.RecipePicture;

import java.util.UUID;

public class SyncedRecipePicture extends RecipePicture
{
    private UUID _recipeEntityId;
    private String _urlFileToDownload;

    public UUID getRecipeEntityId()
    {
        return _recipeEntityId;
    }

    public void setRecipeEntityId(UUID recipeEntityId)
    {
        _recipeEntityId = recipeEntityId;
    }

    public String getUrlFileToDownload()
    {
        return _urlFileToDownload;
    }

    public void setUrlFileToDownload(String urlFileToDownload)
    {
        _urlFileToDownload = urlFileToDownload;
    }
}
