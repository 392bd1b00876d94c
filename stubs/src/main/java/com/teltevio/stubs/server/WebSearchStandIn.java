/*
 * Part of the stand-in server (see StandInServer), which stands in for the program's server here.
 */
package com.teltevio.stubs.server;

import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.websearch.WebRecipe;
import com.teltevio.commons.websearch.WebSearchInitResponseData;
import com.teltevio.commons.websearch.Website;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the web module paths of the program's server: the web search home page, the web
 * search init data, the search of the web recipe index and the auto-import of a recipe page.
 * The web sites and recipes come from a JSON data file:
 * {"pageSize":20, "websites":[{"id","name","url","lang"}], "recipes":[{"id","idSite","title","url","hasPic","date":"yyyy-mm-dd"}]};
 * recipe pictures are served from "web_images/<idSite>/<id>.jpeg" beside it. Without the file
 * there are no sites and no recipes.
 */
public class WebSearchStandIn {

	private final Path _dataDir;
	private final int _pageSize;
	private final List<Website> _websites = new ArrayList<>();
	private final List<JsonNode> _recipes = new ArrayList<>();

	public WebSearchStandIn(Path dataFile) throws Exception {
		_dataDir = dataFile.toAbsolutePath().getParent();
		JsonNode data = Files.isRegularFile(dataFile) ? JSon.getMapper().readTree(dataFile.toFile()) : JSon.getMapper().createObjectNode();
		_pageSize = data.path("pageSize").asInt(20);
		for (JsonNode site : data.path("websites")) {
			Website website = new Website();
			website.setId(site.path("id").asInt());
			website.setName(site.path("name").asText());
			website.setSiteUrl(site.path("url").asText());
			website.setLanguage(site.path("lang").asText(null));
			website.setTotalNbrRecipes((int) data.path("recipes").findValues("idSite").stream().filter(id -> id.asInt() == website.getId()).count());
			_websites.add(website);
		}
		data.path("recipes").forEach(_recipes::add);
	}

	public static String contentType(String path) {
		if (path.endsWith(".html"))
			return "text/html; charset=UTF-8";
		if (path.endsWith(".jpeg"))
			return "image/jpeg";
		return "application/json; charset=UTF-8";
	}

	/**
	 * Answers one web module call; serverUrl is this server's own base URL. Returns null for a
	 * path not handled here.
	 */
	public byte[] handle(String path, Map<String, String> params, String serverUrl) throws Exception {
		switch (path) {
		case "/web_search/home.html":
			try (InputStream in = WebSearchStandIn.class.getResourceAsStream("/web_search/home.html")) {
				return in.readAllBytes();
			}
		case "/webapi/get_websearch_initial_data":
			return json(new WebSearchInitResponseData(serverUrl + "/web_images/", _pageSize, _websites, new short[0]));
		case "/webapi/search_web_recipes":
			return json(search(params));
		case "/webapi/auto_import_recipe_v2":
			return json(readRecipe(params.get("url")));
		default:
			if (path.startsWith("/web_images/") && !path.contains("..")) {
				Path file = _dataDir.resolve(path.substring(1));
				return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			}
			return null;
		}
	}

	private static byte[] json(Object value) {
		return JSon.toJson(value).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Recipes whose title holds every keyword (accents and case ignored), from the sites asked
	 * ("sids", comma separated; none = all), sorted ("sort": Relevance, CreationDate), one page
	 * from "fromNdx". The per-site counts ignore the site filter, so every site with matches shows.
	 */
	private Map<String, Object> search(Map<String, String> params) {
		List<String> words = Arrays.stream(fold(params.getOrDefault("keywords", "")).split("\\W+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
		List<Integer> siteIds = Arrays.stream(params.getOrDefault("sids", "").split(",")).filter(s -> !s.isEmpty()).map(Integer::valueOf).collect(Collectors.toList());
		int fromNdx = Integer.parseInt(params.getOrDefault("fromNdx", "0"));

		List<JsonNode> matches = _recipes.stream().filter(r -> words.stream().allMatch(fold(r.path("title").asText())::contains)).collect(Collectors.toList());
		Map<Integer, Integer> countBySite = new TreeMap<>();
		matches.forEach(r -> countBySite.merge(r.path("idSite").asInt(), 1, Integer::sum));

		List<JsonNode> found = matches.stream().filter(r -> siteIds.isEmpty() || siteIds.contains(r.path("idSite").asInt())).collect(Collectors.toList());
		Comparator<JsonNode> byTitle = Comparator.comparing(r -> fold(r.path("title").asText()));
		if ("CreationDate".equals(params.get("sort"))) {
			found.sort(Comparator.comparing((JsonNode r) -> r.path("date").asText()).reversed().thenComparing(byTitle));
		} else {
			found.sort(Comparator.comparing((JsonNode r) -> fold(r.path("title").asText()).split("\\W+").length).thenComparing(byTitle));
		}

		List<WebRecipe> page = new ArrayList<>();
		for (JsonNode r : found.subList(Math.min(fromNdx, found.size()), Math.min(fromNdx + _pageSize, found.size()))) {
			WebRecipe recipe = new WebRecipe();
			recipe.setId(r.path("id").asInt());
			recipe.setIdSite(r.path("idSite").asInt());
			recipe.setTitle(r.path("title").asText());
			recipe.setUrl(r.path("url").asText());
			recipe.setHasPic(r.path("hasPic").asBoolean());
			if (r.hasNonNull("date"))
				recipe.setCreationDate(Date.from(LocalDate.parse(r.get("date").asText()).atStartOfDay(ZoneId.systemDefault()).toInstant()));
			page.add(recipe);
		}
		List<Map<String, Integer>> facets = new ArrayList<>();
		countBySite.forEach((siteId, count) -> {
			Map<String, Integer> facet = new LinkedHashMap<>();
			facet.put("_siteId", siteId);
			facet.put("_nbrRecipes", count);
			facets.add(facet);
		});
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("_fromNdx", fromNdx);
		result.put("_totalRecipesFound", found.size());
		result.put("_recipes", page);
		result.put("_websitesFacets", facets);
		return result;
	}

	private static String fold(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	private static final Pattern JSON_LD = Pattern.compile("<script[^>]*application/ld\\+json[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

	/**
	 * Fetches the page and reads the schema.org Recipe of its JSON-LD blocks; null when it has none.
	 */
	private static Map<String, Object> readRecipe(String url) throws Exception {
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher matcher = JSON_LD.matcher(html);
		while (matcher.find()) {
			JsonNode recipe = findRecipe(JSon.getMapper().readTree(matcher.group(1).trim()));
			if (recipe != null) {
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("_title", recipe.path("name").asText(null));
				result.put("_presentation", recipe.path("description").asText(null));
				JsonNode yield = recipe.path("recipeYield");
				result.put("_yield", yield.isArray() ? yield.path(0).asText(null) : yield.asText(null));
				result.put("_siteName", new URL(url).getHost());
				// image: a URL, an ImageObject {url} or a list of them; the first one, made absolute
				JsonNode image = recipe.path("image").isArray() ? recipe.path("image").path(0) : recipe.path("image");
				String picture = (image.isObject() ? image.path("url") : image).asText(null);
				result.put("_pictureUrl", picture == null ? null : new URL(new URL(url), picture).toString());
				result.put("_prepTime", recipe.path("prepTime").asText(null));
				result.put("_cookTime", recipe.path("cookTime").asText(null));
				List<String> ingredients = new ArrayList<>();
				recipe.path("recipeIngredient").forEach(i -> ingredients.add(i.asText()));
				result.put("_ingredients", ingredients);
				List<String> steps = new ArrayList<>();
				addSteps(recipe.path("recipeInstructions"), steps);
				result.put("_instructions", steps);
				return result;
			}
		}
		return null;
	}

	private static JsonNode findRecipe(JsonNode node) {
		if (node.isArray()) {
			for (JsonNode item : node) {
				JsonNode recipe = findRecipe(item);
				if (recipe != null)
					return recipe;
			}
			return null;
		}
		JsonNode type = node.path("@type");
		if (type.asText().equals("Recipe") || (type.isArray() && type.toString().contains("\"Recipe\"")))
			return node;
		return node.has("@graph") ? findRecipe(node.get("@graph")) : null;
	}

	/** Instructions: one text, a list of texts, HowToStep {text} or HowToSection {itemListElement}. */
	private static void addSteps(JsonNode node, List<String> steps) {
		if (node.isTextual()) {
			steps.add(node.asText());
		} else if (node.isArray()) {
			node.forEach(step -> addSteps(step, steps));
		} else if (node.has("itemListElement")) {
			addSteps(node.get("itemListElement"), steps);
		} else if (node.has("text")) {
			steps.add(node.get("text").asText());
		}
	}
}
