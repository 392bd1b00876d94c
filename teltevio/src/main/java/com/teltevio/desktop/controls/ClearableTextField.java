package com.teltevio.desktop.controls;

import javafx.scene.Cursor;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * Text field with a clear ("x") button on its right, drawn by the ControlsFX clearable-field style.
 * The button shows only while there is text, and a click on it empties the field. The left node
 * stays free for the caller.
 */
public class ClearableTextField extends CustomTextField {

	public ClearableTextField() {
		getStyleClass().add("clearable-field");

		Region clearGraphic = new Region();
		clearGraphic.getStyleClass().add("graphic");
		StackPane clearButton = new StackPane(clearGraphic);
		clearButton.getStyleClass().add("clear-button");
		clearButton.setCursor(Cursor.DEFAULT);
		clearButton.setOnMouseReleased(event -> clear());
		clearButton.visibleProperty().bind(textProperty().isNotEmpty());
		setRight(clearButton);
	}
}
