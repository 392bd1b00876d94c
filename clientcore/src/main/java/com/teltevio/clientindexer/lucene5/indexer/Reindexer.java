/*
 * Rebuilds the recipe index from scratch from the database. Inside one auto-commit session it
 * loads all folders and the tags in the app's language, then has the indexer create a new empty
 * index. It then loads each recipe of the recipe list by id and adds it within a single indexation
 * transaction, reporting progress after each. The session is closed on both success and failure.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IReindexer;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.RecipeForList;

import java.io.IOException;
import java.util.List;

/**
 * Rebuilds the index of the open collection from its database, in its own DB session.
 */
public class Reindexer implements IReindexer {

    @Override
    public void reindexRecipes(IProgressListener progressListener) throws Exception {
        // All DAO and recipe manager calls below run inside this session, which try-with-resources
        // closes even when indexing throws.
        try (ITransactionManager.DBTransaction session = AppComponents.getTransactionManager().openAutoCommitSession()) {
            ImmutableFoldersModel folders = new ImmutableFoldersModel(AppComponents.getFolderDAO().getAllFolders());
            ImmutableTagsModel tags = new ImmutableTagsModel(AppComponents.getTagsDAO().loadAllTags(AppConfig.getConfigValues().appLanguage));
            IRecipeIndexer indexer = AppComponents.getRecipeIndexer();
            // A failed index creation stops the run before any recipe is read.
            if (!indexer.createNewIndex()) {
                throw new IOException("The recipe index could not be created");
            }
            List<RecipeForList> recipes = AppComponents.getRecipeManager().getRecipeList();
            indexer.beginIndexationTransaction();
            try {
                int current = 0;
                for (RecipeForList rcpForList : recipes) {
                    // The list item supplies only the id; the full recipe is loaded for indexing.
                    indexer.addRecipe(AppComponents.getRecipeManager().loadRecipe(rcpForList.getId()), folders, tags, false);
                    // Progress runs from 1 to the total, e.g. (1, 3), (2, 3), (3, 3); an empty
                    // list reports nothing.
                    progressListener.onProgress(++current, recipes.size());
                }
            } finally {
                // In finally so the transaction opened above is always ended, even when loading or
                // adding a recipe throws.
                indexer.endIndexationTransaction();
            }
        }
    }
}
