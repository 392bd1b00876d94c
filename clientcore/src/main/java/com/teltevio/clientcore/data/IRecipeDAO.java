package com.teltevio.clientcore.data;

import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * RECIPES table (the recipe's tags are linked in RECIPES_TAGS). Pictures are in
 * IRecipePicturesDAO. Calls run in the session bound to the calling thread.
 */
public interface IRecipeDAO {

	UUID getEntityIdFromId(int recipeId);

	/** Null when no recipe has this entity id. */
	String getTitle(UUID recipeEntityId);

	/** Null when unknown. */
	Recipe loadRecipe(int id);

	/** Null when unknown. */
	Recipe loadRecipe(UUID entityId);

	RecipeForList getRecipeForList(int id);

	List<RecipeForList> getRecipeList(boolean sortByTitle);

	List<Integer> getRecipeIdsInFolders(Collection<Integer> folderIds);

	/** Inserts the recipe, sets its new id and links its tags. */
	void insertRecipe(Recipe recipe);

	/** Updates the recipe row and its tag links. */
	void updateRecipe(Recipe recipe);

	void deleteRecipe(int id);

	void moveRecipesIntoFolder(Collection<Integer> recipeIds, int folderId);
}
