/*
 * Renders one recipe, with its folder and print options, into text through a given print template.
 */
package com.teltevio.desktop.printing;

import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.Recipe;

public interface IRecipeHtmlRenderer {

    String render(IPrintTemplate template, Recipe recipe, Folder folder, RecipePrintOptions options) throws Exception;

}
