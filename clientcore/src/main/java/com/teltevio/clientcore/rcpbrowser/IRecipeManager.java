package com.teltevio.clientcore.rcpbrowser;

import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The recipes of the open collection. Each call uses the calling thread's database session, or
 * runs in its own when the thread has none.
 */
public interface IRecipeManager {

	/** With its pictures; null when unknown. */
	Recipe loadRecipe(int id) throws Exception;

	/** With its pictures; null when unknown. */
	Recipe loadRecipe(UUID entityId) throws Exception;

	List<RecipeForList> getRecipeList() throws Exception;

	List<RecipeForList> getRecipeList(boolean sortByTitle) throws Exception;

	/** From the lookup loaded by loadRecipeForListLookup; null when unknown. */
	RecipeForList getRecipeForList(int id);

	void loadRecipeForListLookup() throws Exception;

	void clearRecipeForListLookup();

	/**
	 * Inserts (id -1) or updates the recipe with its tags and pictures (new picture files are
	 * copied into the collection), updates the index and posts RecipeSavedEvent.
	 * @param fromSync true when the recipe comes from the server: it is not marked as changed
	 */
	void saveRecipe(Recipe recipe, boolean fromSync) throws Exception;

	/**
	 * Deletes the recipe and its pictures, removes it from the index and posts RecipeDeletedEvent.
	 * @param deletePictureFiles true also deletes the picture files
	 */
	void deleteRecipe(Recipe recipe, boolean deletePictureFiles) throws Exception;

	void moveRecipesIntoFolder(Collection<Integer> recipeIds, int folderId);
}
