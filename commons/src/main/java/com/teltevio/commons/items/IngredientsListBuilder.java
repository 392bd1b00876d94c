/*
 * Builds an IngredientList one line at a time through the inherited appendLine. Each line has a
 * leading "|" removed and carries the linked recipe id. reset starts a fresh empty list and clears
 * the current group, and the constructor calls it first.
 */
package com.teltevio.commons.items;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class IngredientsListBuilder extends TextBlockListBuilder
{
    public IngredientsListBuilder()
    {
        reset();
    }

    public void reset()
    {
        _recipeTextBlocks = new IngredientList();
        _currentGroup = null;
    }

    public void appendIngredientLine(String text, boolean isHeader, boolean isInGroup, UUID linkedRecipe)
    {
        // Only one leading "|" is removed, so "||x" becomes "|x".
        if (StringUtils.startsWith(text, "|")) text = StringUtils.substring(text, 1);
        RecipeParagraph line = new RecipeParagraph(text);
        line.setLnkRcp(linkedRecipe);
        appendLine(line, isHeader, isInGroup);
    }

    public IngredientList getIngredientsList()
    {
        // The cast holds because reset stores an IngredientList.
        return (IngredientList) _recipeTextBlocks;
    }
}
