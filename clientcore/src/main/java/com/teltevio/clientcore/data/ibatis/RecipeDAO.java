/*
 * Runs the Recipes mapper statements in the calling thread's session. Insert and update also
 * rewrite the recipe's tag links from its content, and delete removes the links along with the
 * row.
 */
package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.IRecipeDAO;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

public class RecipeDAO implements IRecipeDAO {

	@Override
	public UUID getEntityIdFromId(int recipeId) {
		return MyBatis.getSession().selectOne("Recipes.selectEntityId", recipeId);
	}

	@Override
	public String getTitle(UUID recipeEntityId) {
		return MyBatis.getSession().selectOne("Recipes.selectTitle", recipeEntityId);
	}

	@Override
	public Recipe loadRecipe(int id) {
		return MyBatis.getSession().selectOne("Recipes.selectById", id);
	}

	@Override
	public Recipe loadRecipe(UUID entityId) {
		return MyBatis.getSession().selectOne("Recipes.selectByEntityId", entityId);
	}

	@Override
	public RecipeForList getRecipeForList(int id) {
		return MyBatis.getSession().selectOne("Recipes.selectForListById", id);
	}

	@Override
	public List<RecipeForList> getRecipeList(boolean sortByTitle) {
		// Map.of passes the flag as the named parameter sortByTitle.
		return MyBatis.getSession().selectList("Recipes.selectForList", Map.of("sortByTitle", sortByTitle));
	}

	@Override
	public List<Integer> getRecipeIdsInFolders(Collection<Integer> folderIds) {
		// folderIds must not be null: Map.of throws NullPointerException for a null value.
		return MyBatis.getSession().selectList("Recipes.selectIdsInFolders", Map.of("folderIds", folderIds));
	}

	@Override
	public void insertRecipe(Recipe recipe) {
		MyBatis.getSession().insert("Recipes.insert", recipe);
		// Runs after the insert, since the links need the id the insert gives the recipe.
		linkTags(recipe);
	}

	@Override
	public void updateRecipe(Recipe recipe) {
		MyBatis.getSession().update("Recipes.update", recipe);
		linkTags(recipe);
	}

	/**
	 * Replaces rather than merges: every link of the recipe is deleted, then one is inserted per
	 * tag id. Tags dropped from the content lose their link, and with no tag ids the recipe ends
	 * with none.
	 */
	private void linkTags(Recipe recipe) {
		SqlSession session = MyBatis.getSession();
		session.delete("Recipes.deleteTagLinks", recipe.getId());
		for (Integer tagId : recipe.getRecipeContent().getTagIds()) {
			Map<String, Object> params = new HashMap<>();
			params.put("recipeId", recipe.getId());
			params.put("tagId", tagId);
			session.insert("Recipes.insertTagLink", params);
		}
	}

	@Override
	public void deleteRecipe(int id) {
		SqlSession session = MyBatis.getSession();
		// The links are deleted before the recipe row they refer to.
		session.delete("Recipes.deleteTagLinks", id);
		session.delete("Recipes.delete", id);
	}

	@Override
	public void moveRecipesIntoFolder(Collection<Integer> recipeIds, int folderId) {
		// All listed recipes move in one update statement.
		Map<String, Object> params = new HashMap<>();
		params.put("recipeIds", recipeIds);
		params.put("folderId", folderId);
		MyBatis.getSession().update("Recipes.moveIntoFolder", params);
	}
}
