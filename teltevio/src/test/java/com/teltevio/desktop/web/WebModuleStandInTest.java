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
import java.util.Set;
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
        // Three titles contain "tarte" and the soup does not; with a page size of 2 the first page
        // cannot hold all three. Two are on site 2.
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

    /**
     * Queues each search result published on the bus, so the test thread can block on poll until
     * one arrives.
     */
    public static class ResultRecorder {
        final BlockingQueue<WebQueryResult> _results = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(WebSearchClient.OnSearchResultReceivedEvent e) { _results.add(e._queryResult); }
    }

    @Test
    void webSearchSendsTheKeywordsAndSitesAndFillsTheLaterPages() throws Exception {
        WebModuleEventBus bus = new WebModuleEventBus();
        WebRecipeSearchModel model = new WebRecipeSearchModel(bus);
        ResultRecorder recorder = new ResultRecorder();
        bus.register(recorder);
        new WebSearchClient(bus, _httpClient, model).init();
        // init publishes a first result; it is taken and dropped, so the next read belongs to the
        // keyword search.
        next(recorder);

        model.setKeywords("tarte");
        WebQueryResult result = next(recorder);
        // the first page holds two recipes, padded with an empty slot up to the three found
        assertEquals(3, result.getRecipes().size());
        assertEquals(null, result.getRecipes().get(2));

        // Asks for the page starting at index 2; merging it fills the empty third slot.
        model.setFromNdx(2);
        result.mergePartialResult(next(recorder));
        assertEquals(Set.of("Tarte aux pommes", "Tarte Tatin", "Tarte au citron meringuée"), titles(result.getRecipes()));
        WebRecipe tatin = result.getRecipes().stream().filter(r -> r.getTitle().equals("Tarte Tatin")).findFirst().get();
        // The creation date is parsed from "2023-01-01" in the data file.
        assertEquals("2023-01-01", new SimpleDateFormat("yyyy-MM-dd").format(tatin.getCreationDate()));

        // Limiting to site 2 starts a new query whose result, not merged, holds only the two tarts
        // from that site.
        model.setSiteIds(new int[]{2});
        assertEquals(Set.of("Tarte Tatin", "Tarte au citron meringuée"), titles(next(recorder).getRecipes()));
    }

    @Test
    void urlPolicyBlocksAListedHostAndLetsAnImageThrough() throws Exception {
        // The nested class is named with "$", and setAccessible lets the test call its no-argument
        // constructor whatever that constructor's access.
        Constructor<?> ctor = Class.forName(WebBrowserPane.class.getName() + "$UrlPolicyClient").getDeclaredConstructor();
        ctor.setAccessible(true);
        PolicyClient policy = (PolicyClient) ctor.newInstance();
        // The listed host is refused for navigation and for a script, and a path under /ads/ is
        // refused on another host.
        assertFalse(policy.permitNavigateAction(0, new URL("https://ad.doubleclick.net/click")));
        assertFalse(policy.permitAcceptResourceAction(0, new URL("https://ad.doubleclick.net/script.js")));
        assertFalse(policy.permitAcceptResourceAction(0, new URL("https://cdn.recipes.example/ads/banner.js")));
        // A .jpg is accepted even from the listed host, and an ordinary host is allowed to
        // navigate.
        assertTrue(policy.permitAcceptResourceAction(0, new URL("https://ad.doubleclick.net/photo.jpg")));
        assertTrue(policy.permitNavigateAction(0, new URL("https://www.recipes.example/tarte")));
    }

    private static WebQueryResult next(ResultRecorder recorder) throws InterruptedException {
        // poll returns null after 10 seconds, and the assert turns that into a failure with a
        // message.
        WebQueryResult result = recorder._results.poll(10, TimeUnit.SECONDS);
        assertTrue(result != null, "no search result received");
        return result;
    }

    private static Set<String> titles(List<WebRecipe> recipes) {
        // Collects into a Set, so the titles are compared regardless of order.
        return recipes.stream().map(WebRecipe::getTitle).collect(Collectors.toSet());
    }
}
