/*
 * Holds the body of a recipe: portion name, times, ingredients, instructions, nutrition, tag ids,
 * free tags and notes. The list parts and nutrition are created with defaults on first read.
 * hasTimes, hasNotes and the plain-text getters inspect the fields, so they create nothing. Tags
 * are kept as one space-separated string of numeric ids that getTagIds parses and setTags or
 * setTagIds build. toRawTextForHash flattens the body into one string for hashing.
 */
package com.teltevio.commons.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class RecipeContent {

    private String _portionName;
    private TimesList _timesList;
    private IngredientList _ingredientList;
    private InstructionsList _instructionsList;
    private NutritionV2 _nutrition;
    private String _tags;
    private String _freeTags;
    private String _notes;

    public String getPortionName() {
        return StringUtils.defaultString(_portionName);
    }

    public void setPortionName(String portionName) {
        this._portionName = portionName;
    }

    public NutritionV2 getNutrition() {
        if (_nutrition == null) {
            _nutrition = NutritionV2.createWithDefaultFields();
        }

        return _nutrition;
    }

    public void setNutrition(NutritionV2 nutrition) {
        _nutrition = nutrition;
    }

    public String getTags() {
        return StringUtils.defaultString(_tags);
    }

    public List<Integer> getTagIds() {
        List<Integer> tags = new ArrayList<>();
        // Splits on spaces and keeps only all-digit tokens; for "12 7 x 3 " the result is [12, 7,
        // 3].
        StringTokenizer token = new StringTokenizer(getTags(), " ");
        while (token.hasMoreTokens()) {
            String tagId = token.nextToken();
            if (StringUtils.isNumeric(tagId) && tagId.length() > 0) {
                tags.add(Integer.parseInt(tagId));
            }
        }
        return tags;
    }

    public void setTags(String tags) {
        this._tags = tags;
    }

    public void setTags(Collection<Tag> tags) {
        // Each id is followed by a space, so ids 12 and 7 become "12 7 "; getTagIds ignores the
        // trailing space when reading back.
        StringBuilder buffer = new StringBuilder();
        for (Tag tag : tags) {
            buffer.append(tag.getId()).append(" ");
        }

        this._tags = buffer.toString();
    }

    public void setTagIds(List<Integer> tagIds) {
        StringBuilder buffer = new StringBuilder();
        for (Integer tagId : tagIds) {
            buffer.append(tagId).append(" ");
        }

        this._tags = buffer.toString();
    }

    public String getFreeTags() {
        return StringUtils.defaultString(_freeTags);
    }

    public void setFreeTags(String freeTags) {
        this._freeTags = freeTags;
    }

    public boolean hasNotes() {
        return !StringUtils.isEmpty(_notes);
    }

    public String getNotes() {
        // Unlike the other text getters, this returns null when no notes were set.
        return _notes;
    }

    public void setNotes(String notes) {
        this._notes = notes;
    }

    public boolean hasTimes() {
        return _timesList != null && _timesList.hasTimes();
    }

    public boolean hasPortionName() {
        return !StringUtils.isEmpty(_portionName);
    }

    public TimesList getTimesList() {
        if (_timesList == null) {
            _timesList = TimesList.withStandardTimeFields();
        }

        return _timesList;
    }

    public void setTimesList(TimesList timesList) {
        _timesList = timesList;
    }

    public IngredientList getIngredientList() {
        if (_ingredientList == null) {
            _ingredientList = new IngredientList();
        }

        return _ingredientList;
    }

    /**
     * Passing null here makes the next getIngredientList call create an empty list.
     */
    public void setIngredients(IngredientList ingredientList) {
        _ingredientList = ingredientList;
    }

    public InstructionsList getInstructionsList() {
        if (_instructionsList == null) {
            _instructionsList = new InstructionsList();
        }

        return _instructionsList;
    }

    public void setInstructions(InstructionsList instructionsList) {
        _instructionsList = instructionsList;
    }

    public String getIngredientsAsPlainText() {
        // Returns "" without creating the list, so asking for text leaves an unset list unset.
        if (_ingredientList == null) {
            return "";
        }

        return _ingredientList.asPlainText();
    }

    public String getInstructionsAsPlainText() {
        if (_instructionsList == null) {
            return "";
        }

        return _instructionsList.asPlainText();
    }

    // Retourne le contenu brut de la recette, servant au calcul d'un hash.
    public String toRawTextForHash() {
        // The getters below create default times and nutrition objects on this instance if they
        // are absent. Parts are appended with no separator in a fixed order: ingredients,
        // instructions, times, nutrition, notes, portion name. Changing that order or adding a
        // part changes every resulting hash.
        StringBuilder builder = new StringBuilder();
        getIngredientList().asRawText(builder);
        getInstructionsList().asRawText(builder);
        getTimesList().asRawText(builder);
        getNutrition().asRawText(builder);
        if (hasNotes()) {
            builder.append(_notes);
        }
        if (hasPortionName()) {
            builder.append(_portionName);
        }

        return builder.toString();
    }

}
