/*
 * Fixed set of nutrition facts held as free-form strings, one field per nutrient plus the serving
 * text. isEmpty and the has methods answer presence checks with different tests: isEmpty treats
 * whitespace-only values as absent, while the has methods count them as present.
 */
package com.teltevio.commons.items;

import org.apache.commons.lang3.StringUtils;

public class Nutrition {
    private String m_nutritionFor;
    private String m_nutritionCalories;
    private String m_nutritionLipides;
    private String m_nutritionGlucides;
    private String m_nutritionProtein;
    private String m_nutritionCholest;
    private String m_nutritionFibers;

    /**
     * Leaves every field null, which isEmpty counts as empty and each has method reports as
     * absent.
     */
    public Nutrition() {
    }

    /**
     * Parameters come in the order for, calories, lipids, glucides, protein, cholesterol, fibers;
     * all are String, so swapping two still compiles.
     */
    public Nutrition(String nutritionFor, String nutritionCalories, String nutritionLipides, String nutritionGlucides, String nutritionProtein,
                     String nutritionCholest, String nutritionFibers) {
        m_nutritionFor = nutritionFor;
        m_nutritionCalories = nutritionCalories;
        m_nutritionLipides = nutritionLipides;
        m_nutritionGlucides = nutritionGlucides;
        m_nutritionProtein = nutritionProtein;
        m_nutritionCholest = nutritionCholest;
        m_nutritionFibers = nutritionFibers;
    }

    /**
     * True only when all seven fields are null, empty or whitespace; a single non-blank value such
     * as calories "120" makes it false.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(m_nutritionFor) && StringUtils.isBlank(m_nutritionCalories) && StringUtils.isBlank(m_nutritionLipides) && StringUtils.isBlank(m_nutritionGlucides)
                   && StringUtils.isBlank(m_nutritionProtein) && StringUtils.isBlank(m_nutritionCholest) && StringUtils.isBlank(m_nutritionFibers);
    }

    public String getNutritionFor() {
        return m_nutritionFor;
    }

    public void setNutritionFor(String nutritionFor) {
        m_nutritionFor = nutritionFor;
    }

    public String getNutritionCalories() {
        return m_nutritionCalories;
    }

    public void setNutritionCalories(String nutritionCalories) {
        m_nutritionCalories = nutritionCalories;
    }

    public String getNutritionLipides() {
        return m_nutritionLipides;
    }

    public void setNutritionLipides(String nutritionLipides) {
        m_nutritionLipides = nutritionLipides;
    }

    public String getNutritionGlucides() {
        return m_nutritionGlucides;
    }

    public void setNutritionGlucides(String nutritionGlucides) {
        m_nutritionGlucides = nutritionGlucides;
    }

    public String getNutritionProtein() {
        return m_nutritionProtein;
    }

    public void setNutritionProtein(String nutritionProtein) {
        m_nutritionProtein = nutritionProtein;
    }

    public String getNutritionCholest() {
        return m_nutritionCholest;
    }

    public void setNutritionCholest(String nutritionCholest) {
        m_nutritionCholest = nutritionCholest;
    }

    public String getNutritionFibers() {
        return m_nutritionFibers;
    }

    public void setNutritionFibers(String nutritionFibers) {
        m_nutritionFibers = nutritionFibers;
    }


    /**
     * Uses isEmpty rather than isBlank, so a value of "  " reports true here even though isEmpty()
     * on the object can still be true.
     */
    public boolean hasNutritionFor() {
        return !StringUtils.isEmpty(m_nutritionFor);
    }

    public boolean hasNutritionCalories() {
        return !StringUtils.isEmpty(m_nutritionCalories);
    }

    public boolean hasNutritionLipides() {
        return !StringUtils.isEmpty(m_nutritionLipides);
    }

    public boolean hasNutritionGlucides() {
        return !StringUtils.isEmpty(m_nutritionGlucides);
    }

    public boolean hasNutritionProtein() {
        return !StringUtils.isEmpty(m_nutritionProtein);
    }

    public boolean hasNutritionCholest() {
        return !StringUtils.isEmpty(m_nutritionCholest);
    }

    public boolean hasNutritionFibers() {
        return !StringUtils.isEmpty(m_nutritionFibers);
    }

}
