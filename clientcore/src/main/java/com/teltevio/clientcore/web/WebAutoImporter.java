package com.teltevio.clientcore.web;

import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.items.IngredientsListBuilder;
import com.teltevio.commons.items.InstructionsListBuilder;
import com.teltevio.commons.items.Link;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.TimesList;
import com.teltevio.commons.utils.DurationFormatter;
import com.teltevio.commons.utils.ICallback;
import com.teltevio.commons.utils.JSon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks the server (/webapi/auto_import_recipe_v2) to read the recipe of a web page and turns its
 * answer into a new Recipe.
 */
public class WebAutoImporter {

    /** The server's answer (JSON of these fields); the times are ISO-8601 durations ("PT20M"). */
    static class ImportedRecipe {
        String _title;
        String _presentation;
        String _yield;
        String _siteName;
        String _pictureUrl;
        String _prepTime;
        String _cookTime;
        List<String> _ingredients = new ArrayList<>();
        List<String> _instructions = new ArrayList<>();
    }

    private final IHttpClient _httpClient;

    public WebAutoImporter(IHttpClient httpClient) {
        _httpClient = httpClient;
    }

    /**
     * @param onResult receives the Recipe, or null when the page holds no recipe the server can read
     */
    public void autoImport(String url, ICallback<Object> onResult) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        _httpClient.callWebApiAsync("/webapi/auto_import_recipe_v2", params, response -> {
            if (!response.isSuccess()) {
                Logger.error("Auto import of " + url + " failed: " + response.errorToString());
                onResult.call(null);
                return;
            }
            ImportedRecipe imported = JSon.fromJson(response.getJson(), ImportedRecipe.class);
            Recipe recipe = imported == null ? null : toRecipe(imported, url);
            if (recipe == null || imported._pictureUrl == null) {
                onResult.call(recipe);
                return;
            }
            // The page's picture is downloaded to a temp file and becomes the main picture, as the
            // web editor adds a picture from a URL; the recipe comes without it if that fails.
            _httpClient.downloadFileToTempFileAsynch(imported._pictureUrl, file -> {
                if (file != null) {
                    recipe.getMainPictures().addFile(file.getAbsolutePath());
                }
                onResult.call(recipe);
            });
        });
    }

    private static Recipe toRecipe(ImportedRecipe imported, String url) {
        Recipe recipe = new Recipe();
        recipe.setTitle(imported._title);
        recipe.setPresentation(imported._presentation);
        recipe.setCreationDate(new Date());
        Link source = new Link();
        source.setName(imported._siteName);
        source.setUrl(url);
        recipe.setSourceLink(source);
        recipe.getRecipeContent().setPortionName(imported._yield);
        recipe.getRecipeContent().setTimesList(TimesList.withStandardTimeFields(
                StringUtils.defaultString(DurationFormatter.format(imported._prepTime)),
                StringUtils.defaultString(DurationFormatter.format(imported._cookTime)), "", ""));

        IngredientsListBuilder ingredients = new IngredientsListBuilder();
        for (String line : imported._ingredients) {
            ingredients.appendIngredientLine(line, false, false, null);
        }
        recipe.getRecipeContent().setIngredients(ingredients.getIngredientsList());

        InstructionsListBuilder instructions = new InstructionsListBuilder();
        for (String step : imported._instructions) {
            instructions.appendInstructionsParagraph(step, false, false, null, null);
        }
        recipe.getRecipeContent().setInstructions(instructions.getInstructionsList());
        return recipe;
    }
}
