package com.teltevio.desktop.rcpbrowser;

import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.InstructionsList;

public class DefaultRecipeFormatter {

    private String m_ingredientsStyleNormal;
    private String m_stepsStyleNormal;
    private String m_ingredientsGroupStyleWithTitle;
    private String m_stepsStyleWithTitle;

    /**
     *
     * @param ingredientsStyleNormal Style de liste d'ingrédients (mode normal)
     * @param stepsStyleNormal Style de liste d'étapes (mode normal)
     * @param ingredientsGroupStyleWithTitle Style d'ingrédients (mode titre groupe)
     * @param stepsStyleWithTitle Style d'étape (mode titre groupe)
     */
    public DefaultRecipeFormatter(String ingredientsStyleNormal, String stepsStyleNormal, String ingredientsGroupStyleWithTitle, String stepsStyleWithTitle) {
        this.m_ingredientsStyleNormal = ingredientsStyleNormal;
        this.m_stepsStyleNormal = stepsStyleNormal;
        this.m_ingredientsGroupStyleWithTitle = ingredientsGroupStyleWithTitle;
        this.m_stepsStyleWithTitle = stepsStyleWithTitle;
    }

    public String formatIngredients(IngredientList ingredients) throws RecipeFormatterException {
        return "";
    }
    public String formatInstructions(InstructionsList instructions)  throws RecipeFormatterException {
        return "";
    }

    /**
     * Unchecked, so the throws clauses on the format methods do not force callers to catch it. As
     * a non-static inner class it can only be created with an enclosing formatter instance.
     */
    class RecipeFormatterException extends RuntimeException {
        public RecipeFormatterException() {
        }
    }
}
