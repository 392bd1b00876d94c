/*
 * Label/value string pair backed by JavaFX SimpleStringProperty fields, so controls can bind to
 * either side; the plain getters and setters go through those same properties, so bound views see
 * every change.
 */
package com.teltevio.commons.items;

import javafx.beans.property.SimpleStringProperty;

public class LabelValuePairProperty {
    private SimpleStringProperty _label;
    private SimpleStringProperty _value;

    public LabelValuePairProperty() {
        _label = new SimpleStringProperty();
        _value = new SimpleStringProperty();
    }

    public String getLabel() {
        return _label.get();
    }

    public SimpleStringProperty labelProperty() {
        return _label;
    }

    public void setLabel(String label) {
        _label.set(label);
    }

    public String getValue() {
        return _value.get();
    }

    public SimpleStringProperty valueProperty() {
        return _value;
    }

    public void setValue(String value) {
        _value.set(value);
    }
}
