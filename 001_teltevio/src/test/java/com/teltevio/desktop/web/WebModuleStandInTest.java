package com.teltevio.desktop.web;

import com.teltevio.clientcore.CallingThreadPlatform;
import com.teltevio.clientcore.utils.OKHttpClient;
import com.teltevio.clientcore.web.WebModuleEventBus;
import com.teltevio.clientcore.web.WebQueryResult;
import com.teltevio.clientcore.web.WebRecipeSearchModel;
import com.teltevio.clientcore.web.WebSearchClient;
import com.teltevio.commons.websearch.WebRecipe;
import com.teltevio.desktop.TestSupport;
import com.teltevio.stubs.server.StandInServer;
import com.google.common.eventbus.Subscribe;
import com.sun.webkit.PolicyClient;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The web module's search through its clientcore classes and the program's HTTP client, against
 * the server stand-in on this machine; and the browser's URL policy. The auto-import is in
 * WebImportJobsTest.
 */
class WebModuleStandInTest {

    @TempDir
    static Path _dir;

    private static StandInServer _server;
    private static OKHttpClient _httpClient;

    @BeforeAll
    static void startStandIn() throws Exception {
        Path data = _dir.resolve("web_recipes.json");
        Files.writeString(data, "{\"pageSize\":2,"
                + "\"websites\":[{\"id\":1,\"name\":\"Chez Paul\",\"url\":\"http://paul.example\"},{\"id\":2,\"name\":\"Marmite\",\"url\":\"http://marmite.example\"}],"
                + "\"recipes\":["
                + "{\"id\":1,\"idSite\":1,\"title\":\"Tarte aux pommes\",\"url\":\"http://paul.example/1\",\"date\":\"2021-01-01\"},"
                + "{\"id\":2,\"idSite\":2,\"title\":\"Tarte Tatin\",\"url\":\"http://marmite.example/2\",\"date\":\"2023-01-01\"},"
                + "{\"id\":3,\"idSite\":2,\"title\":\"Tarte au citron meringuée\",\"url\":\"http://marmite.example/3\",\"date\":\"2022-01-01\"},"
                + "{\"id\":4,\"idSite\":1,\"title\":\"Soupe de légumes\",\"url\":\"http://paul.example/4\",\"date\":\"2020-01-01\"}]}");
        _server = TestSupport.startServer(_dir);
        _httpClient = new OKHttpClient(new CallingThreadPlatform());
    }

    @AfterAll
    static void stopStandIn() {
        _server.stop();
    }

    public static class ResultRecorder {
        final BlockingQueue<WebQueryResult> _results = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(WebSearchClient.OnSearchResultReceivedEvent e) { _results.add(e._queryResult); }
    }

    @Test
    void webSearchByKeywordAndBySiteWithCounts() throws Exception {
        WebModuleEventBus bus = new WebModuleEventBus();
        WebRecipeSearchModel model = new WebRecipeSearchModel(bus);
        ResultRecorder recorder = new ResultRecorder();
        bus.register(recorder);
        new WebSearchClient(bus, _httpClient, model).init();
        assertEquals(4, next(recorder).getTotalRecipesFound());

        model.setKeywords("tarte");
        WebQueryResult result = next(recorder);
        assertEquals(3, result.getTotalRecipesFound());
        assertEquals(3, result.getRecipes().size());
        assertEquals(List.of("Tarte Tatin", "Tarte aux pommes"), titles(result.getRecipes().subList(0, 2)));
        assertEquals("2023-01-01", new SimpleDateFormat("yyyy-MM-dd").format(result.getRecipes().get(0).getCreationDate()));
        assertEquals(null, result.getRecipes().get(2));
        assertEquals(1, result.getWebSitesFacetsLookup().get(1));
        assertEquals(2, result.getWebSitesFacetsLookup().get(2));

        model.setFromNdx(2);
        WebQueryResult page = next(recorder);
        result.mergePartialResult(page);
        assertEquals("Tarte au citron meringuée", result.getRecipes().get(2).getTitle());

        model.setSiteIds(new int[]{2});
        result = next(recorder);
        assertEquals(2, result.getTotalRecipesFound());
        assertEquals(2, result.getWebsitesFacets().size());
        assertEquals(1, result.getWebSitesFacetsLookup().get(1));
    }

    @Test
    void urlPolicyBlocksAListedHostAndLetsAnImageThrough() throws Exception {
        Constructor<?> ctor = Class.forName(WebBrowserPane.class.getName() + "$UrlPolicyClient").getDeclaredConstructor();
        ctor.setAccessible(true);
        PolicyClient policy = (PolicyClient) ctor.newInstance();
        assertFalse(policy.permitNavigateAction(0, new URL("https://ad.doubleclick.net/click")));
        assertFalse(policy.permitAcceptResourceAction(0, new URL("https://ad.doubleclick.net/script.js")));
        assertFalse(policy.permitAcceptResourceAction(0, new URL("https://cdn.recipes.example/ads/banner.js")));
        assertTrue(policy.permitAcceptResourceAction(0, new URL("https://ad.doubleclick.net/photo.jpg")));
        assertTrue(policy.permitNavigateAction(0, new URL("https://www.recipes.example/tarte")));
    }

    private static WebQueryResult next(ResultRecorder recorder) throws InterruptedException {
        WebQueryResult result = recorder._results.poll(10, TimeUnit.SECONDS);
        assertTrue(result != null, "no search result received");
        return result;
    }

    private static List<String> titles(List<WebRecipe> recipes) {
        return recipes.stream().map(WebRecipe::getTitle).collect(Collectors.toList());
    }
}
