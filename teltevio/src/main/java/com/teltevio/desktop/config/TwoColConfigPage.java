/*
 * A two-column grid, 45% and 55% wide, that places a given pane in column 0 and wraps the right
 * pane in a styled StackPane that fills column 1 to full height.
 */
package com.teltevio.desktop.config;

import com.teltevio.desktop.utils.UIUtils;

import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class TwoColConfigPage extends GridPane {

	private StackPane _rightPaneContainer;

	public TwoColConfigPage() {
		setHgap(UIUtils.DEFAULT_PADDING * 2);

		ColumnConstraints column1 = new ColumnConstraints();
		// The two percentages add up to 100, so the columns share the full width.
		column1.setPercentWidth(45);
		ColumnConstraints column2 = new ColumnConstraints();
		column2.setPercentWidth(55);
		getColumnConstraints().addAll(column1, column2);

		_rightPaneContainer = new StackPane();
		_rightPaneContainer.getStyleClass().add("optionPane");
		_rightPaneContainer.setMaxHeight(Double.MAX_VALUE);
		GridPane.setVgrow(_rightPaneContainer, Priority.ALWAYS);
		GridPane.setFillHeight(_rightPaneContainer, true);
		// The container is not a child yet; setPanes adds it.
		GridPane.setConstraints(_rightPaneContainer, 1, 0);
	}

	public void setPanes(Pane left, Pane right) {
		GridPane.setConstraints(left, 0, 0);
		// setAll replaces any earlier right pane.
		_rightPaneContainer.getChildren().setAll(right);
		// Replaces all children, so the previous left pane is removed as well.
		getChildren().setAll(left, _rightPaneContainer);
	}

}
