/*
 * BorderPane with both standard constructors passed straight to the superclass, plus addCssClass,
 * which appends one style class.
 */
package com.teltevio.desktop.controls;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class QBorderPane extends BorderPane {

	public QBorderPane() {
		super();
	}

	public QBorderPane(Node center, Node top, Node right, Node bottom, Node left) {
		super(center, top, right, bottom, left);
	}

	public void addCssClass(final String cssClass) {
		getStyleClass().add(cssClass);
	}
}
