/*
 * A Label with constructors matching Label's, a factory that sets the text from
 * R.text(resourceKey), and helpers that add one or several CSS style classes.
 */
package com.teltevio.desktop.controls;

import com.teltevio.desktop.R;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class QLabel extends Label {

	public QLabel() {}

	public QLabel(String text) {
		super(text);
	}

	public QLabel(String text, Node graphic) {
		super(text, graphic);
	}
	
	public static QLabel withLabel(String resourceKey) {
		return new QLabel(R.text(resourceKey));
	}	
	
	public void addCssClass(final String cssClass) {
		getStyleClass().add(cssClass);
	}
	
	public void addCssClass(final String ... cssClasses) {
		getStyleClass().addAll(cssClasses);
	}
	
}
