package com.teltevio.commons.items;

/**
 * Une liste d'ingrédients, dont les lignes peuvent être regroupées sous des groupes.
 */
public class IngredientList extends TextBlockList
{
    private static final long serialVersionUID = -2466040258544856150L;
}
