/*
 * A VBox with helpers for adding and removing children and style classes, and for letting the box
 * grow along one axis.
 */
package com.teltevio.desktop.controls;

import java.util.Collection;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class QVBox extends VBox {

	public QVBox() {
		super();
	}

	public QVBox(double spacing) {
		super(spacing);
	}
	
	public QVBox(Node ... children)
	{
		super(children);
	}

	public QVBox(double spacing, Node ... children) {
		super(spacing, children);
	}

	public void addCssClass(final String cssClass) {
		getStyleClass().add(cssClass);
	}
	
	public void addCssClass(final String ... cssClasses) {
		getStyleClass().addAll(cssClasses);
	}
	
	public void addNode(final Node node) {
		getChildren().add(node);
	}
	
	public void addNodes(final Node... node) {
		getChildren().addAll(node);
	}	

	public void addNodes(final Collection<Node> nodes) {
		getChildren().addAll(nodes);
	}

	/**
	 * Removing a node that is not a child leaves the children unchanged.
	 */
	public void removeNode(final Node node) {
		getChildren().remove(node);
	}
	
	/**
	 * Setting the maximum to MAX_VALUE lets a parent stretch the box along that axis; the other
	 * axis keeps its computed maximum, and null does nothing.
	 */
	public void setExpandable(final Orientation orientation) {
		if (orientation == Orientation.VERTICAL) {
			setMaxHeight(Double.MAX_VALUE);
		} else if (orientation == Orientation.HORIZONTAL) {
			setMaxWidth(Double.MAX_VALUE);
		}
	}	
}
