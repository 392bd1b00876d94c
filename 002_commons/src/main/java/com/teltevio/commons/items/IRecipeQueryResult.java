package com.teltevio.commons.items;

import java.util.List;

public interface IRecipeQueryResult<T extends IRecipeForList>
{
    public int fromNdx();

    public int getTotalRecipesFound();

    public int findRecipeNdx(int idRecipe);

    public List<T> getRecipes();

    public boolean wasAppended();

    public boolean isRefresh();
}
