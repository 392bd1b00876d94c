package com.teltevio.desktop.export;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;

/**
 * The type parameter T plays no part in the method, which always returns a String.
 */
public interface IRecipeExporter<T> {

    /**
     * Exports the recipe in a specific format
     * @throws Exception if the export process fails
     */
    String exportRecipe(Recipe recipe, Folder folder) throws Exception;
}
