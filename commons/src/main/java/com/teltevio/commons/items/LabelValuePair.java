/*
 * Mutable label and value; both start as empty strings, but the two-argument constructor and the
 * setters accept null.
 */
package com.teltevio.commons.items;

import org.apache.commons.lang3.StringUtils;

/**
 * A label and its value, both empty by default.
 */
public class LabelValuePair {
    private String _label = "";
    private String _value = "";

    public LabelValuePair() {
    }

    public LabelValuePair(String label, String value) {
        _label = label;
        _value = value;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    /**
     * False for null or empty; whitespace such as " " counts as a value.
     */
    public boolean hasValue() {
        return !StringUtils.isEmpty(_value);
    }
}
