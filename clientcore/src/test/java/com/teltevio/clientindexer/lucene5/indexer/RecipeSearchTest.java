/*
 * Wires the indexer, searcher, search client, search model and event bus in a Pico container, with
 * the collection and recipe managers built as proxies. It indexes three recipes once in a temp
 * directory, then checks results through the search model and directly through the searcher.
 * Results come back on the event bus, where ResultRecorder keeps the latest result and sources
 * list in static fields. search() reads _lastResult right after changing the model, so it relies
 * on results being posted before the setter returns. All tests share the index and static state,
 * so the deletion test removes the recipe it adds.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.CallingThreadPlatform;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.IPlatformSpecificServices;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.ISearchClient;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.indexer.RecipeSearchModel;
import com.teltevio.clientcore.rcpbrowser.IRcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.clientcore.rcpbrowser.RcpBrowserEventBus;
import com.teltevio.clientcore.rcpbrowser.SearchClient;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.IngredientsListBuilder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipeSortFields;
import com.teltevio.commons.items.Tag;
import com.google.common.eventbus.Subscribe;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.behaviors.Caching;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The recipe index and search through the program's classes (Pico-built as DesktopServicesConfig
 * builds them); the open collection and the recipe list lookup are stand-ins over a temp folder
 * and a map.
 */
class RecipeSearchTest {

    /**
     * Static so one directory serves the whole class; the collection manager proxy returns it, so
     * the index is written there.
     */
    @TempDir
    static Path _collectionDir;

    /**
     * Id to recipe, read by the getRecipeForList proxy; the searcher looks up every hit here, so
     * each indexed recipe must be present.
     */
    private static final Map<Integer, Recipe> _recipes = new HashMap<>();
    private static ImmutableFoldersModel _folders;
    private static ImmutableTagsModel _tags;
    /**
     * Overwritten by every result posted on the event bus.
     */
    private static RecipeQueryResult _lastResult;
    /**
     * Changes only when a sources list is posted, which lets a test detect whether one was posted.
     */
    private static List<String> _lastSources;

    /**
     * Guava event bus subscriber; the sources are copied into an immutable list when received.
     */
    public static class ResultRecorder {
        @Subscribe
        public void on(SearchClient.OnSearchResultReceivedEvent e) { _lastResult = e._queryResult; }

        @Subscribe
        public void on(SearchClient.OnSourcesFilterLoaded e) { _lastSources = List.copyOf(e.getSources()); }
    }

    @BeforeAll
    static void wire() {
        // Caching makes each component a singleton, so the model, client and searcher share one
        // instance of each.
        DefaultPicoContainer container = new DefaultPicoContainer(new Caching());
        // Answers only getCurrentCollectionDir; any other call on it throws.
        container.addComponent(ICollectionManager.class, stub(ICollectionManager.class, "getCurrentCollectionDir", args -> _collectionDir.toString()));
        // args[0] is the recipe id; the list item gets only id and title.
        container.addComponent(IRecipeManager.class, stub(IRecipeManager.class, "getRecipeForList", args -> toListItem(_recipes.get(args[0]))));
        container.addComponent(IPlatformSpecificServices.class, new CallingThreadPlatform());
        container.addComponent(IRcpBrowserEventBus.class, RcpBrowserEventBus.class);
        container.addComponent(IRecipeIndexer.class, RecipeIndexer.class);
        container.addComponent(IRecipeSearcher.class, RecipeSearcher.class);
        container.addComponent(ISearchClient.class, SearchClient.class);
        container.addComponent(RecipeSearchModel.class, RecipeSearchModel.class);
        AppComponents.setContainer(container, new DefaultPicoContainer(container));
        // Registered before any search so the first result is recorded.
        AppComponents.getRcpBrowserEventBus().register(new ResultRecorder());

        // Folder ids 10 and 11 and tag ids 20 and 21 are the ones the recipes below refer to.
        _folders = new ImmutableFoldersModel(Arrays.asList(new Folder(10, -1, "Desserts", null), new Folder(11, -1, "Soups", null)));
        _tags = new ImmutableTagsModel(Arrays.asList(new Tag(20, -1, "Quick"), new Tag(21, -1, "Winter")));
        IRecipeIndexer indexer = AppComponents.getRecipeIndexer();
        // Creates an empty index in the temp directory before any recipe is added.
        indexer.createNewIndex();
        // Recipe 1: folder 10, Grandma, favorite, no picture, tried, rating 5, 2020, tag 20.
        save(recipe(1, "Tarte aux pommes", 10, "Grandma", true, false, true, 5, 2020, "pommes, pâte", 20));
        // Recipe 2: folder 11, Bistro, picture, not tried, rating 3, 2022, tag 21; "pommes" is
        // only in its ingredients.
        save(recipe(2, "Soupe à l'oignon", 11, "Bistro", false, true, false, 3, 2022, "oignons, bouillon, pommes", 21));
        // Recipe 3: folder 10, Grandma, tried, rating 4, 2021, tags 20 and 21.
        save(recipe(3, "Compote de pommes", 10, "Grandma", false, false, true, 4, 2021, "pommes, sucre", 20, 21));
    }

    private static Recipe recipe(int id, String title, int folder, String source, boolean fav, boolean pic, boolean tried,
                                 int rating, int year, String ingredients, Integer... tags) {
        Recipe recipe = new Recipe();
        recipe.setId(id);
        recipe.setTitle(title);
        recipe.setIdFolder(folder);
        recipe.getSourceLink().setName(source);
        recipe.setFavorite(fav);
        // A picture id is set only when pic is true, so only recipe 2 passes the with-pictures
        // filter.
        recipe.setIdMainPicture(pic ? "pic" + id : null);
        recipe.setHasBeenTried(tried);
        recipe.setRating(rating);
        // Month 0, day 1 gives 1 January of the year; only the year matters for the date sort.
        recipe.setCreationDate(new Date(year - 1900, 0, 1));
        IngredientsListBuilder builder = new IngredientsListBuilder();
        builder.appendIngredientLine(ingredients, false, false, null);
        recipe.getRecipeContent().setIngredients(builder.getIngredientsList());
        recipe.getRecipeContent().setTagIds(Arrays.asList(tags));
        return recipe;
    }

    /**
     * Keeps the map and the index in step, since search results are resolved through the map.
     */
    private static void save(Recipe recipe) {
        _recipes.put(recipe.getId(), recipe);
        AppComponents.getRecipeIndexer().addRecipe(recipe, _folders, _tags, true);
    }

    private static List<Integer> ids(RecipeQueryResult result) {
        return result.getRecipes().stream().map(RecipeForList::getId).collect(Collectors.toList());
    }

    /**
     * Each call first puts the model back to no keywords and title order, so every test case
     * starts from the same state; title order is 3, 2, 1.
     */
    private static List<Integer> search(java.util.function.Consumer<RecipeSearchModel> change) {
        RecipeSearchModel model = AppComponents.getRecipeSearchModel();
        model.reset(false);
        model.setKeywords(null);
        model.setSortField(RecipeSortFields.Title);
        change.accept(model);
        return ids(_lastResult);
    }

    @Test
    void searchModelFindsByKeywordFolderTagSourceAndToggles() {
        // No criteria matches everything, in title order.
        assertEquals(List.of(3, 2, 1), search(m -> { }));
        // Found by prefix: no title or ingredient word is exactly "pomme".
        assertEquals(List.of(3, 2, 1), search(m -> m.setKeywords("pomme")));
        assertEquals(List.of(2), search(m -> m.setKeywords("OIGNONS bouillon")));
        // Only recipe 2 has "soupe", in its title.
        assertEquals(List.of(2), search(m -> m.setKeywords("soupe")));
        // Folder 10 holds recipes 1 and 3.
        assertEquals(List.of(3, 1), search(m -> m.setFolderId(10)));
        assertEquals(List.of(3, 2), search(m -> m.setTags(List.of(21))));
        // Both tags are required, and only recipe 3 has both.
        assertEquals(List.of(3), search(m -> m.setTags(List.of(20, 21))));
        assertEquals(List.of(2), search(m -> m.setSource("Bistro")));
        assertEquals(List.of(1), search(m -> m.setFavorite(true)));
        assertEquals(List.of(2), search(m -> m.setWithPics(true)));
        // Going by the results, the fourth flag selects tried recipes (1 and 3) and the third
        // selects untried ones (2).
        assertEquals(List.of(3, 1), search(m -> m.setToggles(false, false, false, true)));
        assertEquals(List.of(2), search(m -> m.setToggles(false, false, true, false)));
        // Sorted, with each source still used by some recipe.
        assertEquals(List.of("Bistro", "Grandma"), _lastSources);
    }

    @Test
    void sourcesListIsPostedAgainOnlyWhenItChanges() {
        // Baseline search, so the current sources list has been posted before the check.
        search(m -> { });
        // Cleared so any reposting shows up as a non-null value.
        _lastSources = null;
        // reposting the same list would clear its selection, and so the source filter just set
        assertEquals(List.of(2), search(m -> m.setSource("Bistro")));
        assertEquals(null, _lastSources);
    }

    @Test
    void eachSortOrder() {
        // Titles sort Compote, Soupe, Tarte.
        assertEquals(List.of(3, 2, 1), search(m -> m.setSortField(RecipeSortFields.Title)));
        assertEquals(List.of(2, 3, 1), search(m -> m.setSortField(RecipeSortFields.CreationDate)));
        assertEquals(List.of(1, 3, 2), search(m -> m.setSortField(RecipeSortFields.Rating)));
        // a word in the title weighs more than in the ingredients alone
        List<Integer> byRelevance = search(m -> { m.setSortField(RecipeSortFields.Relevance); m.setKeywords("pommes"); });
        // All three contain "pommes"; only the set is checked because recipes 1 and 3 both have it
        // in the title.
        assertEquals(List.of(1, 2, 3), byRelevance.stream().sorted().collect(Collectors.toList()));
        // Recipe 2 ranks last because "pommes" is only in its ingredients.
        assertEquals(2, byRelevance.get(2));
    }

    @Test
    void facetCounts() {
        RecipeQuery query = new RecipeQuery();
        query.setKeywords("pommes");
        // Runs on the searcher directly, so the result is returned rather than posted.
        RecipeQueryResult result = AppComponents.getRecipeSearcher().executeRecipeQuery(query);
        // Three matches; the grand total of 3 is every recipe in the index.
        assertEquals(3, result.getTotalNbrRecipes());
        assertEquals(3, result.getGrandTotal());
        // Folder 10 has recipes 1 and 3, folder 11 has recipe 2, and folder 12 has none.
        assertEquals(2, result.getNbrRecipesInFolder(10));
        assertEquals(1, result.getNbrRecipesInFolder(11));
        assertEquals(0, result.getNbrRecipesInFolder(12));
        assertEquals(2, result.getNbrRecipesInTag(20));
        assertEquals(2, result.getNbrRecipesInTag(21));
        assertEquals(2, result.getNbrRecipesInSource("Grandma"));
        assertEquals(1, result.getNbrRecipesInSource("Bistro"));

        // Tag 21 narrows the matches to recipes 2 and 3, so folder 10 counts only recipe 3 and tag
        // 20 counts only recipe 3.
        query.setTags(List.of(21));
        result = AppComponents.getRecipeSearcher().executeRecipeQuery(query);
        assertEquals(1, result.getNbrRecipesInFolder(10));
        assertEquals(1, result.getNbrRecipesInTag(20));
        assertEquals(2, result.getNbrRecipesInTag(21));
    }

    @Test
    void deletedRecipeIsNoLongerFound() {
        // Recipe 4 in folder 10 with Bistro as source, used only by this test.
        Recipe extra = recipe(4, "Tarte au citron", 10, "Bistro", false, false, false, 1, 2019, "citrons", 20);
        save(extra);
        // "Tarte au citron" sorts before "Tarte aux pommes".
        assertEquals(List.of(4, 1), search(m -> m.setKeywords("tarte")));
        // Removed from both index and map so the result holds no lookup of the deleted id.
        AppComponents.getRecipeIndexer().deleteRecipe(4);
        _recipes.remove(4);
        // Reruns the "tarte" query; the searcher's openIfChanged picks up the deletion.
        AppComponents.getSearchClient().relaunchLastQuery();
        assertEquals(List.of(1), ids(_lastResult));
    }

    private static RecipeForList toListItem(Recipe recipe) {
        RecipeForList item = new RecipeForList();
        item.setId(recipe.getId());
        item.setTitle(recipe.getTitle());
        return item;
    }

    private interface Answer {
        Object answer(Object[] args);
    }

    /**
     * Dynamic proxy that answers a single method by name; every other method, Object ones
     * included, throws UnsupportedOperationException naming the method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, String method, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) {
                return answer.answer(args);
            }
            throw new UnsupportedOperationException(m.getName());
        });
    }
}
