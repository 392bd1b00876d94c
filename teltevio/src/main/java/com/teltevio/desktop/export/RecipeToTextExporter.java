/*
 * Renders a recipe and its folder to plain text by passing a bundled Mustache template to a new
 * MustacheRecipeRenderer with TEXT output options. Any rendering failure propagates to the caller
 * as an exception.
 */
package com.teltevio.desktop.export;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;
import com.teltevio.desktop.printing.MustacheRecipeRenderer;
import com.teltevio.desktop.printing.PrintOptions;
import com.teltevio.desktop.printing.PrintTemplate;
import com.teltevio.desktop.printing.RecipePrintOptions;

public class RecipeToTextExporter implements IRecipeExporter<String> {

    @Override
    public String exportRecipe(Recipe recipe, Folder folder) throws Exception {
        MustacheRecipeRenderer renderer = new MustacheRecipeRenderer();
        PrintTemplate template = new PrintTemplate("", "/templates/recipe_to_string_1.mustache");
        RecipePrintOptions printOptions = new RecipePrintOptions(PrintOptions.OutputType.TEXT);
        return renderer.render(template, recipe, folder, printOptions);
    }
}
