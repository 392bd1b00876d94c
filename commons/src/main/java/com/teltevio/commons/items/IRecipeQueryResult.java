/*
 * Page of recipe query results, typed by recipe kind. It gives the loaded recipes, the start
 * index, the total number found, and flags telling whether the page was appended or is a refresh.
 */
package com.teltevio.commons.items;

import java.util.List;

public interface IRecipeQueryResult<T extends IRecipeForList>
{
    public int fromNdx();

    public int getTotalRecipesFound();

    /**
     * Skips null placeholders and returns -1 when the recipe is not loaded.
     */
    public default int findRecipeNdx(int idRecipe) {
        // Returns the position within getRecipes(), without adding fromNdx(); when an id occurs
        // twice, the first match wins.
        List<T> recipes = getRecipes();
        int count = recipes.size();
        for(int ndx = 0; ndx < count; ndx++) {
            IRecipeForList rcp = recipes.get(ndx);
            if (rcp != null && rcp.getId() == idRecipe) {
                return ndx;
            }
        }
        return -1;
    }

    public List<T> getRecipes();

    public boolean wasAppended();

    public boolean isRefresh();
}
