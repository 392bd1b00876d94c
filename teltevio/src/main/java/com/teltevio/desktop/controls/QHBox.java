/*
 * An HBox with helpers for adding children and style classes, for stretchable or fixed-width
 * spacers, and for letting the box grow along one axis.
 */
package com.teltevio.desktop.controls;

import java.util.Collection;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class QHBox extends HBox {

	public QHBox() {
		super();
	}

	public QHBox(double spacing) {
		super(spacing);
	}
	public QHBox(Node ... children)
	{
		super(children);
	}

	public QHBox(double spacing, Node ... children) {
		super(spacing, children);
	}

	public static Region createHBoxSpacer() {
		Region region = new Region();
		// ALWAYS makes the spacer take all spare width, which pushes the nodes after it to the far
		// side of the box.
		HBox.setHgrow(region, Priority.ALWAYS);
		return region;
	}
	
	public static Region createHBoxSpacer(double fixedWidth) {
		final Region spacer = new Region();
		// Equal preferred, minimum and maximum widths, together with NEVER, keep the gap at
		// exactly fixedWidth whatever the box size.
		spacer.setPrefWidth(fixedWidth);
		spacer.setMinWidth(fixedWidth);
		spacer.setMaxWidth(fixedWidth);
		HBox.setHgrow(spacer, Priority.NEVER);
		return spacer;
	}
	
	public void addCssClass(final String cssClass) {
		getStyleClass().add(cssClass);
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
	
	public void addSpacer() {
		getChildren().add(createHBoxSpacer());
	}
	
	/**
	 * MAX_VALUE lifts the size cap so a parent can stretch the box; a null orientation changes
	 * nothing.
	 */
	public void setExpandable(final Orientation orientation) {
		if (orientation == Orientation.VERTICAL) {
			setMaxHeight(Double.MAX_VALUE);
		} else if (orientation == Orientation.HORIZONTAL) {
			setMaxWidth(Double.MAX_VALUE);
		}
	}	
}
