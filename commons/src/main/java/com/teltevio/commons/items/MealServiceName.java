/*
 * Service name that is either a standard name or free text, persisted as one string and read back
 * into the same form.
 */
package com.teltevio.commons.items;

import org.apache.commons.lang3.StringUtils;

public class MealServiceName {
    private String _customName;
    private StandardMealServiceNames _standardName;

    public MealServiceName() {

    }

    public MealServiceName(StandardMealServiceNames standardName) {
        _standardName = standardName;
    }

    public MealServiceName(String customName) {
        _customName = customName;
    }

    /**
     * Clears both fields first. A single digit matching a standard code becomes that standard
     * name; anything else, including "12", "x" or null, becomes the custom name.
     */
    public void setPersistedValue(String value) {
        _standardName = null;
        _customName = null;

        if (value != null && value.length() == 1 &&
            StringUtils.isNumeric(value)) {
            int val = Integer.parseInt(value);
            StandardMealServiceNames standardName = StandardMealServiceNames.fromValue(val);
            if (standardName != null) {
                _standardName = standardName;
                return;
            }
        }
        if (_standardName == null) {
            _customName = value;
        }
    }

    /**
     * Writes a standard name as its numeric code, which setPersistedValue maps back to the same
     * standard name.
     */
    public String getPersistedValue() {
        if (_standardName != null) {
            return String.valueOf(_standardName.getValue());
        }
        return _customName;
    }

    public String getLocalizedValue() {
        if (_standardName != null) {
            return _standardName.getName();
        }
        return _customName;
    }
}
