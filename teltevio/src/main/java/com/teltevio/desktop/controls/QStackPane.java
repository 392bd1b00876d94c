/*
 * A StackPane with helpers to add, insert and remove children and to add a style class. Children
 * later in the list are drawn over earlier ones.
 */
package com.teltevio.desktop.controls;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class QStackPane extends StackPane {

	public QStackPane() {
		super();
	}

	public QStackPane(Node... children) {
		super(children);
	}
	
	public void addCssClass(final String cssClass) {
		getStyleClass().add(cssClass);
	}
	
	public void addNode(final Node node) {
		getChildren().add(node);
	}
	
	public void addNodes(final Node... nodes) {
		getChildren().addAll(nodes);
	}	

	public void addNodes(final Collection<Node> nodes) {
		getChildren().addAll(nodes);
	}

	/**
	 * ndx must be from 0 to the child count or List.add throws; 0 puts the node beneath all the
	 * others.
	 */
	public void insertNode(int ndx, final Node node) {
		getChildren().add(ndx, node);
	}

	public void removeNode(final Node node) {
		getChildren().remove(node);
	}	
	
}
