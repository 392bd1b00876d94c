/*
 * Rebuilds the recipe search index from the stored recipes and runs it as a standalone check.
 * reindexRecipes loads the folder and tag models once and asks the indexer for a new index,
 * stopping if that fails. It then loads every listed recipe in full and adds it, all inside one
 * indexation transaction, and prints the elapsed milliseconds. main brings up logging, config, the
 * JavaFX runtime, MyBatis and the services, then opens a collection. Inside one MyBatis session it
 * loads tags, reindexes and loads the list lookup. It then runs a keyword query three times and
 * prints the hit counts.
 */
package com.teltevio.desktop.maintenance;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.data.ibatis.MyBatis;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.desktop.DesktopServicesConfig;

import java.util.List;
import java.util.Locale;

import javafx.application.Platform;

public class Reindexer {

    /**
     * Returns without indexing when createNewIndex reports false. Otherwise each recipe in the
     * manager's list is reloaded by id and added with the same folder and tag models.
     */
    public static void reindexRecipes(boolean update) throws Exception {
        String lang = AppConfig.getConfigValues().appLanguage;

        // Folders and tags are loaded once, before the loop, and shared by every addRecipe call;
        // tags are loaded for the configured app language.
        ImmutableFoldersModel folders = new ImmutableFoldersModel(AppComponents.getFolderDAO().getAllFolders());
        ImmutableTagsModel tags = new ImmutableTagsModel(AppComponents.getTagsDAO().loadAllTags(lang));

        IRecipeIndexer indexer = AppComponents.getRecipeIndexer();
        if (!indexer.createNewIndex()) {
            return;
        }

        List<RecipeForList> recipes = AppComponents.getRecipeManager().getRecipeList();
        int i = 0;
        long start = System.currentTimeMillis();

        indexer.beginIndexationTransaction();

        for (RecipeForList rcpForList : recipes) {
            // The counter is pre-incremented, so the log reads "1 of N" through "N of N"; with an
            // empty list nothing is logged and the transaction is begun and ended with no
            // additions.
            Logger.info("indexing " + ++i + " of " + recipes.size());
            Recipe recipe = AppComponents.getRecipeManager().loadRecipe(rcpForList.getId());
            indexer.addRecipe(recipe, folders, tags, false);
        }

        // If loading or adding a recipe throws, the exception propagates and this line is not
        // reached.
        indexer.endIndexationTransaction();

        System.out.println(System.currentTimeMillis() - start);
    }

    public static void main(String[] args) throws Exception {
        Logger.init();
        AppConfig.init();
        // The app event bus delivers on the JavaFX thread.
        Platform.startup(() -> { });
        String collectionDir = "D:/data/recettes";

        MyBatis.init(collectionDir);

        DesktopServicesConfig.init();
        AppComponents.getCollectionManager().openExistingCollection(collectionDir);
        Locale.setDefault(Locale.getDefault());

        // All database work of the run shares one transaction session, which the finally block
        // closes even when reindexing throws.
        MyBatis.openTransactionSession();
        try {
            AppComponents.getTagManager().loadTags(false);
            reindexRecipes(false);
            AppComponents.getRecipeManager().loadRecipeForListLookup();
        } finally {
            MyBatis.closeSession();
        }

        // Runs the same keyword query three times (i = 0, 1, 2) after the session is closed,
        // printing the total number of matches each time.
        for (int i = 0; i <= 2; i++) {
            IRecipeSearcher searcher = AppComponents.getRecipeSearcher();
            RecipeQuery query = new RecipeQuery();
            query.setKeywords("pommes");
            RecipeQueryResult result = searcher.executeRecipeQuery(query);
            System.out.println(result.getTotalNbrRecipes());
        }
        // Stops the JavaFX runtime started by Platform.startup above.
        Platform.exit();
    }
}
