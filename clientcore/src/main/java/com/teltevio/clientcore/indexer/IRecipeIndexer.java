package com.teltevio.clientcore.indexer;

import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;

/**
 * Keeps the full-text index of the open collection. A full rebuild is createNewIndex,
 * beginIndexationTransaction, addRecipe(.., false) per recipe, endIndexationTransaction.
 * Outside a transaction each call is committed at once.
 */
public interface IRecipeIndexer {

    boolean createNewIndex();

    void beginIndexationTransaction();

    /**
     * @param update true replaces the recipe's entry already in the index (save of an existing recipe)
     */
    void addRecipe(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, boolean update);

    void deleteRecipe(int recipeId);

    void endIndexationTransaction();
}
