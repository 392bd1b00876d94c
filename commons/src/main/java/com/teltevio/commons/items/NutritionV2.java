/*
 * Nutrition facts stored as an ordered list of label/value pairs plus the serving text. Standard
 * nutrients sit under bracketed codes; any other label is a custom entry. The typed getters and
 * setters all go through one lookup and one upsert keyed by code. getNutritionLabel and
 * createNutritionField convert between codes and localized labels, so stored codes do not depend
 * on the locale.
 */
package com.teltevio.commons.items;

import com.teltevio.commons.CommonsRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NutritionV2 {
    private String _for;

    /**
     * _values caches values(), so the lookups avoid copying the array on each call.
     */
    private enum StandardNutrition {
        CALORIES("[CL]"),
        FAT("[FT]"),
        PROTEINS("[PT]"),
        CHOLEST("[CH]"),
        FIBERS("[FB]"),
        GLUCIDES("[GL]"),
        SODIUM("[SO]"),
        SUGAR("[SU]");

        private String _code;
        public static final StandardNutrition[] _values = values();

        StandardNutrition(String code) {
            _code = code;
        }
    }

    private List<LabelValuePair> _nutritions = new ArrayList<>();

    public NutritionV2() {
    }

    /**
     * Adopts the given list without copying; with null, isEmpty is true but the typed getters and
     * setters throw NullPointerException.
     */
    public NutritionV2(String nutriFor, List<LabelValuePair> _nutritionFields) {
        _for = nutriFor;
        _nutritions = _nutritionFields;
    }

    /**
     * Yields _for "" and eight pairs with empty values, in the order calories, glucides, fat,
     * fibers, cholesterol, sugar, sodium, proteins. Because empty pairs still count, isEmpty
     * returns false.
     */
    public static NutritionV2 createWithDefaultFields() {
        NutritionV2 nutrition = new NutritionV2();
        nutrition.setNutritionFor("");
        nutrition.setNutritionCalories("");
        nutrition.setNutritionGlucides("");
        nutrition.setNutritionLipides("");
        nutrition.setNutritionFibers("");
        nutrition.setNutritionCholest("");
        nutrition.setNutritionSugar("");
        nutrition.setNutritionSodium("");
        nutrition.setNutritionProtein("");

        return nutrition;
    }


    public List<LabelValuePair> getNutritions() {
        return _nutritions;
    }

    /**
     * Gives localized text for a standard code: "[CL]" becomes the text under
     * "standardnutri.[CL]". Custom labels are returned unchanged, and a null pair or label gives
     * null.
     */
    public static String getNutritionLabel(LabelValuePair label) {
        if (label != null && label.getLabel() != null) {
            for (StandardNutrition sn : StandardNutrition._values) {
                if (sn._code.equals(label.getLabel())) {
                    return CommonsRes.text("standardnutri." + sn._code);
                }
            }

            return label.getLabel();
        }
        return null;
    }

    /**
     * Returns the value of the first pair whose label equals the code, or null when none matches;
     * a pair holding "" returns "".
     */
    private String getStandardtNutrition(StandardNutrition nutritions) {
        for (LabelValuePair val : _nutritions) {
            if (StringUtils.equals(val.getLabel(), nutritions._code)) {
                return val.getValue();
            }
        }

        return null;
    }

    /**
     * A non-blank value updates the first matching pair in place and returns. A blank value
     * removes every matching pair and then falls through, like a missing code, to append a new
     * pair with that value at the end.
     */
    private void setStandardNutrition(StandardNutrition nutritions, String value) {
        Iterator<LabelValuePair> iter = _nutritions.iterator();
        while (iter.hasNext()) {
            LabelValuePair valuePair = iter.next();
            if (StringUtils.equals(valuePair.getLabel(), nutritions._code)) {
                if (StringUtils.isBlank(value)) {
                    iter.remove();
                } else {
                    valuePair.setValue(value);
                    return;
                }
            }
        }
        _nutritions.add(new LabelValuePair(nutritions._code, value));
    }

    /**
     * Reverses getNutritionLabel: a label equal to a standard nutrient's localized text is
     * replaced by its code; other labels and null pass through.
     */
    public static LabelValuePair createNutritionField(String label, String value) {
        if (label != null) {
            // Localized standard labels are stored under their code
            for (StandardNutrition sn : StandardNutrition._values) {
                String standardLabel = CommonsRes.text("standardnutri." + sn._code);
                if (label.equals(standardLabel)) {
                    label = sn._code;
                    break;
                }
            }
        }
        return new LabelValuePair(label, value);
    }

    public boolean isEmpty() {
        if (_nutritions == null) {
            return true;
        }
        return _nutritions.isEmpty();
    }

    public String getNutritionFor() {
        return _for;
    }

    public void setNutritionFor(String nutritionFor) {
        _for = nutritionFor;
    }

    public String getNutritionCalories() {
        return getStandardtNutrition(StandardNutrition.CALORIES);
    }

    public void setNutritionCalories(String nutritionCalories) {
        setStandardNutrition(StandardNutrition.CALORIES, nutritionCalories);
    }

    public String getNutritionLipides() {
        return getStandardtNutrition(StandardNutrition.FAT);
    }

    public void setNutritionLipides(String nutritionLipides) {
        setStandardNutrition(StandardNutrition.FAT, nutritionLipides);
    }

    public String getNutritionGlucides() {
        return getStandardtNutrition(StandardNutrition.GLUCIDES);
    }

    public void setNutritionGlucides(String nutritionGlucides) {
        setStandardNutrition(StandardNutrition.GLUCIDES, nutritionGlucides);
    }

    public String getNutritionProtein() {
        return getStandardtNutrition(StandardNutrition.PROTEINS);
    }

    public void setNutritionProtein(String nutritionProtein) {
        setStandardNutrition(StandardNutrition.PROTEINS, nutritionProtein);
    }

    public String getNutritionCholest() {
        return getStandardtNutrition(StandardNutrition.CHOLEST);
    }

    public void setNutritionCholest(String nutritionCholest) {
        setStandardNutrition(StandardNutrition.CHOLEST, nutritionCholest);
    }

    public String getNutritionFibers() {
        return getStandardtNutrition(StandardNutrition.FIBERS);
    }

    public void setNutritionFibers(String nutritionFibers) {
        setStandardNutrition(StandardNutrition.FIBERS, nutritionFibers);
    }

    public String getNutritionSugar() {
        return getStandardtNutrition(StandardNutrition.SUGAR);
    }

    public void setNutritionSugar(String sugar) {
        setStandardNutrition(StandardNutrition.SUGAR, sugar);
    }

    public String getNutritionSodium() {
        return getStandardtNutrition(StandardNutrition.SODIUM);
    }

    public void setNutritionSodium(String sodium) {
        setStandardNutrition(StandardNutrition.SODIUM, sodium);
    }

    /**
     * These checks are true for any non-empty value, whitespace included; a missing pair and an
     * empty value both give false.
     */
    public boolean hasNutritionFor() {
        return !StringUtils.isEmpty(getNutritionFor());
    }

    public boolean hasNutritionCalories() {
        return !StringUtils.isEmpty(getNutritionCalories());
    }

    public boolean hasNutritionLipides() {
        return !StringUtils.isEmpty(getNutritionLipides());
    }

    public boolean hasNutritionGlucides() {
        return !StringUtils.isEmpty(getNutritionGlucides());
    }

    public boolean hasNutritionProtein() {
        return !StringUtils.isEmpty(getNutritionProtein());
    }

    public boolean hasNutritionCholest() {
        return !StringUtils.isEmpty(getNutritionCholest());
    }

    public boolean hasNutritionFibers() {
        return !StringUtils.isEmpty(getNutritionFibers());
    }

    public boolean hasNutritionSugar() {
        return !StringUtils.isEmpty(getNutritionSugar());
    }

    public boolean hasNutritionSodium() {
        return !StringUtils.isEmpty(getNutritionSodium());
    }

    /**
     * Appends bare values with no labels or separators for pairs whose hasValue is true, e.g.
     * "120" and "5 g" give "1205 g". It returns the caller's builder for chaining.
     */
    public StringBuilder asRawText(StringBuilder builder) {
        for (LabelValuePair lvp : _nutritions) {
            if (lvp.hasValue()) {
                builder.append(lvp.getValue());
            }
        }
        return builder;
    }

    /**
     * Null gives "". Otherwise it writes a header holding the serving text, which prints "null"
     * when unset. Then it writes one "label : value" line per pair with a value, using the stored
     * label, so standard entries show codes such as "[CL]".
     */
    public static String toFormattedText(NutritionV2 nutrition) {
        if (nutrition == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Nutrition Facts Per : ").append(nutrition.getNutritionFor()).append("\n");

        for (LabelValuePair lvp : nutrition.getNutritions()) {
            if (lvp.hasValue()) {
                sb.append(lvp.getLabel()).append(" : ").append(lvp.getValue()).append("\n");
            }
        }

        return sb.toString();
    }
}
