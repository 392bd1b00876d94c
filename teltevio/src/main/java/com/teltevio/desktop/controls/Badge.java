/*
 * Label inside a "badge"-styled StackPane, whose text callers set or bind through valueProperty.
 */
package com.teltevio.desktop.controls;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;

/**
 * Text badge.
 */
public class Badge extends StackPane {
	private final Label _value;

	// __________________________________________________________________________
	public Badge() {
		this.getStyleClass().add("badge");
		// Mouse-transparent, so clicks reach the nodes underneath the badge.
		this.setMouseTransparent(true);

		_value = new Label();

		_value.setTextAlignment(TextAlignment.CENTER);
		this.getChildren().add(_value);
	}

	// __________________________________________________________________________
	public StringProperty valueProperty() { return _value.textProperty(); }
	
}
